import java.util.Collection;
import java.util.Map;

public interface StorageContainerInterface
{
    /**
     * The boolean results on the add and has methods report success or presence.
     */
    public boolean addDataFromFile(String origin, boolean shrink);

    public boolean addMFAAnnotations(String file_name);

    public void modelChanged();

    public boolean hasMFAFile(String mfa_file_name);

    public boolean hasNucleotideSequence(Object seqRef);

    public String getNucleotideSequence(Object seqRef);

    /**
     * Each query comes as a family of overloads: a plain one, one with a filter flag, and one with
     * a filter flag plus an int threshold. An implementation must keep the three consistent.
     */
    public Collection getSequenceNames();
    public Collection getSequenceNames(boolean filter);
    public Collection getSequenceNames(boolean filter, int threshold);

    public int getSequenceCount();
    public int getSequenceCount(boolean filter);
    public int getSequenceCount(boolean filter, int threshold);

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
    public Collection getDataSetNames(boolean filter, int threshold);
    public Collection getDataSetNames(Object seqRef, boolean filter);
    public Collection getDataSetNames(Object seqRef, boolean filter, int threshold);
    public Map getDataSetBySequence(Object seqRef, boolean filter);
    public Map getDataSetBySequence(Object seqRef, boolean filter, int threshold);
    public Collection getAllDataSets(boolean filter);
    public Collection getAllDataSets(boolean filter, int threshold);

    //Hits
    public Collection getHitIDs();
    public Collection getHits(Object dataSetRef, Object seqRef, Object hitRef);
    public Collection getHits(Object dataSetRef, Object seqRef);
    public Map getFlattenedData(int flag);
    public Map getHitMap(Object dataSetRef, Object seqRef);

    public Collection getHitIDs(boolean filter);
    public Collection getHitIDs(boolean filter, int threshold);
    public Collection getHits(Object dataSetRef, Object seqRef, Object hitRef, boolean filter);
    public Collection getHits(Object dataSetRef, Object seqRef, Object hitRef, boolean filter, int threshold);
    public Map getFlattenedData(boolean filter, int threshold);
    public Map getHitMap(Object dataSetRef, Object seqRef, boolean filter);
    public Map getHitMap(Object dataSetRef, Object seqRef, boolean filter, int threshold);
    public int getHitCount(boolean filter);
    public int getHitCount(boolean filter, int threshold);
    /**
     * The per-data-set threshold is a double, while the filter overloads take an int threshold;
     * the two are separate parameters.
     */
    public void setThresholdForDataSet(Object dataSetRef, double threshold);
    public double getThresholdForDataSet(Object dataSetRef);
    public double getMinScoreForDataSet(Object dataSetRef);
    public double getMaxScoreForDataSet(Object dataSetRef);


    //Container Methods
    public Collection getHitsOnSequence(Object hit_id);
    public Collection getHits();
    /**
     * This sets the given tag on every hit container at once.
     */
    public void resetAllHitContainerTags(int tag);
    public Collection getHitIDs(Object dataSetRef, Object seqRef);
    public Map getAllHitsForSequence(Object seqRef);

    /**
     * The flag and the filter and threshold overloads mirror the pattern used by the query methods
     * above.
     */
    public Map getData(boolean flag);
    public Map getData(boolean filter, int threshold);
}
