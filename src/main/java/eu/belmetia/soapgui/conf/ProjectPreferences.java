/*
 * Keeps a single shared registry of projects and their settings. The first getInstance call finds
 * the store folder: it reads it from soamoaLocation.xml in the install folder, or asks the user
 * with a directory dialog and saves the answer. It then loads soamoa-store.xml, which holds a
 * "projects" registry and the global settings, and loads one Preferences per registered project
 * from the file named by that project's "store" key. Settings lookups try the project's store
 * first, then the global settings, then fresh defaults. Changes reach disk only through save().
 */
package eu.belmetia.soapgui.conf;

import eu.belmetia.soapgui.soap.Projects;
import eu.belmetia.soapgui.soapgui_pr.NewWSDLDialog;
import eu.belmetia.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectPreferences {
	private static Logger LOG =LoggerFactory.getLogger(ProjectPreferences.class);
	
	private static String projectStoreName="soamoa-store.xml";
	private static String projectStore;
	private final static String projectsRoot="projects"; 
	private final static String soamoaTag="soamoa"; 
	private final static String projectURL="URL"; 
	public final static String globalProjectSettingsTag="globalProjectSettings"; 
	private static String soamoaStoreDir;
	private static ProjectPreferences instance;
	
	private static String soamoaLocation;
	
	private Preferences soamoaPreferences; 
	private SoapGuiDialogSettings projectRegistry;
	private Map<String,Preferences> projects;
	private SoapGuiDialogSettings globalProjectSettings;
    
	private ProjectPreferences(){
		LOG.debug("Instantiate ProjectPreferences");
		// The property is taken as a file: URL; stripping the scheme leaves a file-system path.
		soamoaLocation = System.getProperty("eclipse.home.location").replace("file:", "");
		String locationStore=soamoaLocation+"/soamoaLocation.xml";
		soamoaStoreDir = "";
			LOG.info("soamoaLocation :{}",soamoaLocation);		
			SoapGuiDialogSettings guiDialogSettings=new SoapGuiDialogSettings("soamoaLocation");
			try {
				guiDialogSettings.load(locationStore);
				soamoaStoreDir = guiDialogSettings.get("soamoaLocation");
			} catch (IOException e) {
				// no stored location yet: ask the user and remember the choice
				soamoaStoreDir=getLocation(soamoaLocation);
				if (soamoaStoreDir==null){
					// cancelled: this run keeps its store in the install folder, and the next start asks again
					soamoaStoreDir=soamoaLocation;
				} else {
					try {
						guiDialogSettings.put("soamoaLocation", soamoaStoreDir);
						guiDialogSettings.save(locationStore);
						LOG.info("soamoaLocation saved under :{}",locationStore);			
					} catch (IOException e1) {
						LOG.error("Error :",e1);
					}
				}
			}
		
		// E.g. a store folder /work gives /work/soamoa-store.xml.
		projectStore=soamoaStoreDir+"/"+projectStoreName;
		soamoaPreferences=new Preferences(projectStore, soamoaTag);
		projectRegistry=soamoaPreferences.getSection(projectsRoot);
		globalProjectSettings=soamoaPreferences.getSection(globalProjectSettingsTag);
		// Defaults built here are not attached to the root, so they are written only after
		// setGlobalSettings adds them.
		if (globalProjectSettings==null){
			InitialSettings initialProjectSettings=new InitialSettings(globalProjectSettingsTag);
			globalProjectSettings=initialProjectSettings.getSettings();
		}
		projects=new TreeMap<String,Preferences>();
		if (projectRegistry==null){
			projectRegistry=soamoaPreferences.getRoot().addNewSection(projectsRoot);
		}
		
		// Every registered project gets its own Preferences, loaded eagerly from the file named by
		// its store key.
		for (IDialogSettings projectSetting:projectRegistry.getSections()){
			LOG.debug("project :{}",projectSetting.getName());
			SoapGuiDialogSettings projectSettings=projectRegistry.getSection(projectSetting.getName());
			Preferences preferences=new Preferences(projectSettings.get("store"),"project");
			projects.put(projectSetting.getName(), preferences);
		}
	}
	
	public String getLocation(String location) {
		// With no display on this thread no dialog opens; the empty string comes back and is saved
		// as the location, so the store becomes /soamoa-store.xml.
		if (Display.getCurrent() == null) return "";
		Shell shell = Display.getCurrent().getShells()[0];
		DirectoryDialog dlg = new DirectoryDialog(shell);
		// Set the initial filter path according to anything they've selected or typed in
		dlg.setFilterPath(location);
		// Change the title bar text
		dlg.setText("Select SoaMoa worspace directory");
		// Customizable message displayed in the dialog
		dlg.setMessage("Select a directory");
		// Calling open() will open and run the dialog. It will return the selected directory, or null if user cancels
		return dlg.open();
	}
	
	/**
	 * Retrieve the singleton instance of class ProjectPreferences
	 * @return ProjectPreferences
	 */
	public static ProjectPreferences getInstance(){
		// The first call runs the constructor, which may block on the directory dialog.
		if (instance==null){
			instance=new ProjectPreferences();
		}
		return instance;
	}
	public Preferences getProjectPreferences(String projectName){
		// Cached Preferences come first; otherwise a registered project is loaded from its store
		// file and cached, and an unregistered name gives null.
		if (projects.containsKey(projectName)){
			return projects.get(projectName);
		} else {
			SoapGuiDialogSettings projectSettings=projectRegistry.getSection(projectName);
			if (projectSettings==null){
				return null;
			}
			Preferences preferences=new Preferences(projectSettings.get("store"),"project");
			projects.put(projectName, preferences);
			return preferences;
		}
	}
	public Preferences getProjectPreferences(PreferencePath path){
		return getProjectPreferences(path.getProjectName());
	}
	
	/**
	 * Search order: path prefixes inside the project store, then the project root if its name
	 * equals sectionName, then the top-level path lookup in the same store. A project that is not
	 * registered has no settings: null.
	 */
	public SoapGuiDialogSettings getProjectSettings(PreferencePath path,String sectionName){
		Preferences preferences=getProjectPreferences(path.getProjectName());
		if (preferences==null){
			return null;
		}
		for (String pathEntry:path.getPathLists()){
			SoapGuiDialogSettings settings=preferences.getSection(pathEntry);
			if (settings!=null){
				SoapGuiDialogSettings section=settings.getSection(sectionName);
				if (section!=null){
					return section;
				}
			}
		}
		// Lets a request for the root's own name, e.g. "project", return the whole project store.
		if (preferences.getRoot().getName().equals(sectionName)){
			return preferences.getRoot();
		}
		return getProjectPreferences(path.getProjectName()).getSection(path, sectionName);
	}

	public SoapGuiDialogSettings getSettings(PreferencePath path, String sectionName) {
		SoapGuiDialogSettings projectSettings=getProjectSettings(path,sectionName);
		if (projectSettings!=null){
			return projectSettings;
		}
		// Project settings win; otherwise the global section, or defaults.
		return getGlobalSettings(sectionName);
	}

	/**
	 * The global settings' section, else fresh defaults.
	 */
	public SoapGuiDialogSettings getGlobalSettings(String sectionName) {
		SoapGuiDialogSettings globalSettings=globalProjectSettings.getSection(sectionName);
		if (globalSettings!=null){
			return globalSettings;
		}
		// A miss returns a fresh root named styleSettings rather than the requested section; it is
		// not stored, so each miss builds a new tree.
		return (new InitialSettings("styleSettings")).getSettings();
	}

	/**
	 * Stores the section in the global settings, which join the store here, so that save()
	 * writes them.
	 */
	public void setGlobalSettings(SoapGuiDialogSettings section) {
		globalProjectSettings.addSection(section);
		soamoaPreferences.getRoot().addSection(globalProjectSettings);
	}
	
	public SoapGuiDialogSettings getSettings(PreferencePath path) {
		return getProjectPreferences(path.getProjectName()).getRoot();
	}
	public SoapGuiDialogSettings getSettings(PreferencePath path, boolean onlyProject) {
		Preferences projectPreferences=getProjectPreferences(path);
		// onlyProject picks between the project's most specific path section (null when there is
		// none or the project is unregistered) and the whole global tree; the project lookup runs
		// either way.
		SoapGuiDialogSettings projectSettings=projectPreferences==null ? null : projectPreferences.getPreferences(path);
		if (onlyProject){
			return projectSettings;
		}
		return globalProjectSettings;
	}

	public void setProjectSettings(PreferencePath path, SoapGuiDialogSettings section) {
		Preferences projectPreferences=getProjectPreferences(path);
		if (projectPreferences!=null){
			projectPreferences.setProjectSettings(path, section);
		} else {
			// The section of an unregistered project goes into the main store under the full path
			// key.
			soamoaPreferences.setProjectSettings(path, section);
		}
	}

	public SoapGuiDialogSettings addProjectSettings(PreferencePath path,String sectionName) {
		Preferences projectPreferences=getProjectPreferences(path.getProjectName());
		// Creates a section under the full path key in the project's own store and returns a new
		// child named sectionName inside it.
		SoapGuiDialogSettings settings=projectPreferences.getRoot().addNewSection(path.getMaxPath());
		return settings.addNewSection(sectionName);
	}

	public SoapGuiDialogSettings[] getProjectDescriptions() {
		ArrayList<SoapGuiDialogSettings> preferencesList=new ArrayList<SoapGuiDialogSettings>();
		for (IDialogSettings projectSection:projectRegistry.getSections()){
			// The cast relies on the registry's children being SoapGuiDialogSettings.
			preferencesList.add((SoapGuiDialogSettings)projectSection);
		}
		return preferencesList.toArray(new SoapGuiDialogSettings[preferencesList.size()]);
	}
	
	public static String getProjectStore(String projectName){
		// Each project's store sits in the same folder as the main store, named from the project
		// name plus -soamoa.xml.
		return soamoaStoreDir+"/"+Tools.getPathString(projectName)+"-soamoa.xml";
	}
	
	public String getUniqueProjectName(NewWSDLDialog.NewWSDLParameter wsdlParameter){
        // Appends -2 for each clash, so "a" with "a" and "a-2" taken becomes "a-2-2"; the
        // parameter object is changed in place.
        while (projectRegistry.getSection(wsdlParameter.projectName)!=null){
        	wsdlParameter.projectName=wsdlParameter.projectName+"-2";
        }
        return wsdlParameter.projectName;
	}
	
	/**
	 * Registers the name, store path and URL in the main registry and writes the same keys plus
	 * the name into the new project's own store, which is saved at once; the registry itself is
	 * written only by save().
	 */
	public SoapGuiDialogSettings addProject(NewWSDLDialog.NewWSDLParameter wsdlParameter){
		String projectName = getUniqueProjectName(wsdlParameter);
		LOG.info("adding project :"+projectName);
		Preferences projectPreferences = new Preferences(getProjectStore(projectName), "project"); //$NON-NLS-1$
        SoapGuiDialogSettings projectPreferencesRoot=projectRegistry.addNewSection(projectName);
		projectPreferencesRoot.put("store",getProjectStore(projectName));
		projectPreferencesRoot.put(projectURL,wsdlParameter.wsdlURL);
	    projects.put(projectName, projectPreferences);
	    
	    projectPreferences.getRoot().put("store",getProjectStore(projectName));
	    projectPreferences.getRoot().put(projectURL,wsdlParameter.wsdlURL);
	    projectPreferences.getRoot().put("name",projectName);
	    projectPreferences.save();
	    
        return projectPreferencesRoot;
	}

	public Projects.Project[] getProjects() {
		ArrayList<Projects.Project> projects=new ArrayList<Projects.Project>();
		for(SoapGuiDialogSettings preferences:getInstance().getProjectDescriptions()){
			Projects.Project project=new Projects.Project(preferences);
			projects.add(project);
		}
		return projects.toArray(new Projects.Project[projects.size()]);
	}

	public void save() {
		soamoaPreferences.save();
		// Every registered project is saved, and any project not yet cached is loaded first.
		for (SoapGuiDialogSettings p:getProjectDescriptions()){
			Preferences preferences=getProjectPreferences(p.getName());
			preferences.save();
		}
	}
	
	public void deleteProject(String projectName){
		LOG.info("deleting project :"+projectName);
		if (projectName==null){
			return;
		}
		if (getProjectPreferences(projectName)!=null){
			getProjectPreferences(projectName).remove();
		}
		// Deletes the project's file, then drops it from the cache and the registry; the registry
		// change reaches disk only on the next save().
		projects.remove(projectName);
		projectRegistry.deleteSection(projectName);
	}
}
