/*
 * Bean-style holder for persistent settings: a map linking GMM files to MFA files, three
 * recent-file lists for GMM, MFA and annotation files, and a count of recent files to keep. Every
 * getter hands out the stored collection itself, so callers change the held state directly, and
 * every setter replaces the field with the caller's object.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersistentPropperties
{
    private Map gmm2mfaFileAssoc = new HashMap();

    private List recentGMMFiles = new ArrayList();
    private List recentMFAFiles = new ArrayList();
    private List recentAnnoFiles = new ArrayList();

    /**
     * Defaults to 10; nothing in this class trims the recent-file lists to this count.
     */
    private int numRecentFilesStored = 10;


    public String toString()
    {
        return "Nemo: Persistent setting";
    }


    public Map getGmm2mfaFileAssoc()
    {
        return gmm2mfaFileAssoc;
    }

    public void setGmm2mfaFileAssoc(Map gmm2mfaFileAssoc)
    {
        this.gmm2mfaFileAssoc = gmm2mfaFileAssoc;
    }

    public int getNumRecentFilesStored()
    {
        return numRecentFilesStored;
    }

    public void setNumRecentFilesStored(int numRecentFilesStored)
    {
        this.numRecentFilesStored = numRecentFilesStored;
    }

    public List getRecentAnnoFiles()
    {
        return recentAnnoFiles;
    }

    public void setRecentAnnoFiles(List recentAnnoFiles)
    {
        this.recentAnnoFiles = recentAnnoFiles;
    }

    public List getRecentGMMFiles()
    {
        return recentGMMFiles;
    }

    public void setRecentGMMFiles(List recentGMMFiles)
    {
        this.recentGMMFiles = recentGMMFiles;
    }


    public List getRecentMFAFiles()
    {
        return recentMFAFiles;
    }

    public void setRecentMFAFiles(List recentMFAFiles)
    {
        this.recentMFAFiles = recentMFAFiles;
    }
}
