import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** SOME SETTINGS USED FOR CONFIGURATION */
/** persistent config manager */
public class ConfigContainer {
	
	/**
	 * Stored in the user's home directory.
	 */
	private final String _persist_option__file_name = ".nemo_settings.cfg";
	private File _my_xml_file;
	
	static ConfigContainer _instance = new ConfigContainer();
	private List _current_gmm_files = new ArrayList(); 
	private String _current_mfa_filename;
	
	private PersistentPropperties _persistentProps = new PersistentPropperties();
	
	/**
	 * Loading runs during construction, so a missing or bad file leaves the default properties in
	 * place.
	 */
	public ConfigContainer(){
		String home = System.getProperty("user.home");
		_my_xml_file = new File(new StringBuffer().append(home).append(File.separator).append(_persist_option__file_name).toString());
		persistentLoad();
	}
	
	public static ConfigContainer getInstance(){
		return _instance;
	}
	
	/**
	 * Only a missing file is caught; other failures while writing are not handled here.
	 */
	private void persistentSave(){
		try {
			FileOutputStream fos = new FileOutputStream(_my_xml_file);

			XMLEncoder xenc = new XMLEncoder(fos);
			xenc.writeObject(_persistentProps);
			xenc.flush();
			xenc.close();
		} 
		catch (FileNotFoundException e1) { e1.printStackTrace();}
	}

	private void persistentLoad(){
		try {
			FileInputStream fis = new FileInputStream(_my_xml_file);
			XMLDecoder xdec = new XMLDecoder(fis);
			// Any error, including a file of another type, keeps the earlier defaults.
			_persistentProps = (PersistentPropperties) xdec.readObject();			
			xdec.close();
		} catch(Throwable e) {
			 System.out.println("Problems reading persistent xml file");
		}
	}
	
	public String getMFAAssociatedWithGMM(String gmm){
		return (String)_persistentProps.getGmm2mfaFileAssoc().get(gmm);
	}
	public int getNumRecentFilesStored() {
		return _persistentProps.getNumRecentFilesStored();
	}
	/**
	 * Each call returns a new array, so callers' edits do not reach the stored list.
	 */
	public String[] getRecentAnnoFiles() {
		return (String[])_persistentProps.getRecentAnnoFiles().toArray(new String[_persistentProps.getRecentAnnoFiles().size()]);
	}
	public String[] getRecentGMMFiles() {
		return (String[])_persistentProps.getRecentGMMFiles().toArray(new String[_persistentProps.getRecentGMMFiles().size()]);
	}
	public String[] getRecentMFAFiles() {
		return (String[])_persistentProps.getRecentMFAFiles().toArray(new String[_persistentProps.getRecentMFAFiles().size()]);	
	}
	public void setGmm2mfaFileAssoc(Map gmm2mfaFileAssoc) {
		_persistentProps.setGmm2mfaFileAssoc(gmm2mfaFileAssoc);
	}
	public void setNumRecentFilesStored(int numRecentFilesStored) {
		_persistentProps.setNumRecentFilesStored(numRecentFilesStored);
	}
	/**
	 * Removing first keeps one entry per name and moves a reopened file to the front.
	 */
	public void addAnnotFile(String filename) {
		// remove to be sure that there is only one
		_persistentProps.getRecentAnnoFiles().remove(filename);
		// put the reference in front
		_persistentProps.getRecentAnnoFiles().add(0, filename);
		// clean up if necessary
		if (_persistentProps.getRecentAnnoFiles().size() > _persistentProps.getNumRecentFilesStored())
			_persistentProps.getRecentAnnoFiles().remove(_persistentProps.getRecentAnnoFiles().size()-1);
		// save to XML
		persistentSave();
	}
	/**
	 * Same most-recent-first list as for annotation files.
	 */
	public void addGMMFile(String filename) {
		// remove to be sure that there is only one
		_persistentProps.getRecentGMMFiles().remove(filename);
		// put the reference in front
		_persistentProps.getRecentGMMFiles().add(0, filename);
		// clean up if necessary
		if (_persistentProps.getRecentGMMFiles().size() > _persistentProps.getNumRecentFilesStored())
			_persistentProps.getRecentGMMFiles().remove(_persistentProps.getRecentGMMFiles().size()-1);
		// remember gmm and associate it with the current mfa, if any
		_current_gmm_files.add(filename);
		// An empty or unset current mfa leaves the association unchanged.
		if (_current_mfa_filename != null && _current_mfa_filename.length() > 0)
			_persistentProps.getGmm2mfaFileAssoc().put(filename, _current_mfa_filename);		
		persistentSave();
	}
	/**
	 * Every gmm opened this session is linked to this mfa, overwriting earlier links.
	 */
	public void addMFAFile(String filename) {
		// remove to be sure that there is only one
		_persistentProps.getRecentMFAFiles().remove(filename);
		// put the reference in front
		_persistentProps.getRecentMFAFiles().add(0, filename);
		// clean up if necessary
		if (_persistentProps.getRecentMFAFiles().size() > _persistentProps.getNumRecentFilesStored())
			_persistentProps.getRecentMFAFiles().remove(_persistentProps.getRecentMFAFiles().size()-1);
		// remember last mfa
		_current_mfa_filename = filename;
		// for all gmm that were given before, map these to the mfa
		Iterator it = _current_gmm_files.iterator();
		while (it.hasNext()){
			_persistentProps.getGmm2mfaFileAssoc().put(it.next(), filename);	
		}
		persistentSave();
	}
}
