import java.util.Collection;
import java.util.Map;

public interface StorageContainerInterface
{
    /**
     * The boolean results on the add and has methods report success or presence.
     */
    public boolean addDataFromFile(String filename, boolean loadAsAnnotations);

    public boolean addMFAAnnotations(String file_name);

    public void modelChanged();

    public boolean hasMFAFile(String mfa_file_name);

    public boolean hasNucleotideSequence(Object seqRef);

    public String getNucleotideSequence(Object seqRef);

    /**
     * Each query comes as a family of overloads: a plain one, one with a filter flag, and one with
     * a filter flag plus an int tag flag. An implementation must keep the three consistent.
     */
    public Collection getSequenceNames();
    public Collection getSequenceNames(boolean filter);
    public Collection getSequenceNames(boolean filter, int flag);

    public int getSequenceCount();
    public int getSequenceCount(boolean filter);
    public int getSequenceCount(boolean filter, int flag);

    public int getSequenceLength(Object seqRef);
    public int getMaxSequenceLength();
    public int getMinSequenceLength();

    public Collection getAnnotationsForSequence(Object seq);

    //Data
    public Collection getDataSetNames();
    public Collection getDataSetNames(Object seqRef);
    public Map getDataSetBySequence(Object seqRef);
    public Collection getAllDataSets();

    public Collection getDataSetNames(boolean filter);
    public Collection getDataSetNames(boolean filter, int flag);
    public Collection getDataSetNames(Object seqRef, boolean filter);
    public Collection getDataSetNames(Object seqRef, boolean filter, int flag);
    public Map getDataSetBySequence(Object seqRef, boolean filter);
    public Map getDataSetBySequence(Object seqRef, boolean filter, int flag);
    public Collection getAllDataSets(boolean filter);
    public Collection getAllDataSets(boolean filter, int flag);

    //Hits
    public Collection getHitIDs();
    public Collection getHits(Object seqRef, Object dataSetRef, Object hitRef);
    public Collection getHits(Object seqRef, Object hitRef);
    public Map getFlattenedData(int flag);
    public Map getHitMap(Object seqRef, Object dataSetRef);

    public Collection getHitIDs(boolean filter);
    public Collection getHitIDs(boolean filter, int flag);
    public Collection getHits(Object seqRef, Object dataSetRef, Object hitRef, boolean filter);
    public Collection getHits(Object seqRef, Object dataSetRef, Object hitRef, boolean filter, int flag);
    public Map getFlattenedData(boolean filter, int flag);
    public Map getHitMap(Object seqRef, Object dataSetRef, boolean filter);
    public Map getHitMap(Object seqRef, Object dataSetRef, boolean filter, int flag);
    public int getHitCount(boolean filter);
    public int getHitCount(boolean filter, int flag);
    /**
     * The per-data-set threshold is a double; the int of the filter overloads is a tag flag, not a
     * threshold.
     */
    public void setThresholdForDataSet(Object dataSetRef, double threshold);
    public double getThresholdForDataSet(Object dataSetRef);
    public double getMinScoreForDataSet(Object dataSetRef);
    public double getMaxScoreForDataSet(Object dataSetRef);


    //Container Methods
    public Collection getHitsOnSequence(Object seqRef);
    public Collection getHits();
    /**
     * This sets the given tag on every hit container at once.
     */
    public void resetAllHitContainerTags(int tag);
    public Collection getHitIDs(Object seqRef, Object dataSetRef);
    public Map getAllHitsForSequence(Object seqRef);

    /**
     * The filter and the filter and flag overloads mirror the pattern used by the query methods
     * above.
     */
    public Map getData(boolean filter);
    public Map getData(boolean filter, int flag);
}
