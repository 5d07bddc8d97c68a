/*
 * Wraps one settings tree tied to a file path: the constructor loads it from storePath, save
 * writes it back and remove deletes the file. A null storePath gives a tree held only in memory,
 * for which loading, saving and removing do nothing. Lookups by PreferencePath try the path's
 * prefixes from longest to shortest and return the first section found.
 */
package eu.belmetia.soapgui.conf;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Preferences {
	private static Logger logger=LoggerFactory.getLogger(Preferences.class);
	private String storePath;
	private SoapGuiDialogSettings settings;
	/**
	 * Set only by the constructor: true when loading failed, i.e. no readable store existed.
	 */
	private boolean isDirty;
	
	public Preferences(String storePath, String rootSection){
		this.storePath=storePath;
		settings=new SoapGuiDialogSettings(rootSection);
		if (storePath==null){
			return;
		}
		try {
			settings.load(storePath);
			isDirty=false;
			logger.info("loaded settings :"+storePath);
		} catch (IOException e) {
			isDirty=true;
			logger.info("No preferences found :"+storePath);
		}		
	}
	
	public SoapGuiDialogSettings getRoot(){
		return settings;
	}
	
	public boolean isDirty(){
		return isDirty;
	}
	
	/**
	 * Returns the section stored under the most specific '#'-joined path key present, or null.
	 */
	public SoapGuiDialogSettings getPreferences(PreferencePath path){
		for (String pathEntry:path.getPathLists()){
			SoapGuiDialogSettings s=settings.getSection(pathEntry);
			if (s!=null){
				return s;
			}
		}
		return null;
	}

	public void save(){
		if (storePath==null){
			return;
		}
		try {
			settings.save(storePath);
			logger.info("Saved to :"+storePath);
		} catch (IOException e) {
			// Save failures are logged, not thrown, so callers are not told the write failed.
			logger.error(e.getMessage());
			logger.trace("Can't save settings",e);
		}
	}
	
	public void remove(){
		if (storePath==null){
			return;
		}
		File file=new File(storePath);
		// The result of delete is ignored, and the tree in memory is left as it is.
		file.delete();
	}

	public void log(int indent) {
		getRoot().log(indent);		
	}

	public int getInt(String key) {
		return getRoot().getInt(key);
	}

	public String get(String key) {
		return getRoot().get(key);
	}

	public SoapGuiDialogSettings getSection(String sectionName) {
		return getRoot().getSection(sectionName);
	}

	/**
	 * For each path prefix, longest first, looks for sectionName inside that prefix's section.
	 */
	public SoapGuiDialogSettings getSection(PreferencePath path, String sectionName) {
		for (String pathEntry:path.getPathLists()){
			SoapGuiDialogSettings settings=getRoot().getSection(pathEntry);
			if (settings!=null){
				SoapGuiDialogSettings s=settings.getSection(sectionName);
				if (s!=null){
					return s;
				}
			}
		}
		return null;
	}

	public void setProjectSettings(PreferencePath path,
			SoapGuiDialogSettings section) {
		// Sections are keyed by the full '#'-joined path; one is created when absent, then the
		// given section is added under it.
		SoapGuiDialogSettings sec=getRoot().getSection(path.getMaxPath());
		if (sec==null) {
			sec=getRoot().addNewSection(path.getMaxPath());
		}
		sec.addSection(section);
	}
}
