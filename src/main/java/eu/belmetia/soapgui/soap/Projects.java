/*
 * Loads a project from a settings section that holds its name and a URL, builds a SoapGuiContext
 * from that URL, and looks up the WSDL bindings, operations and mock operations through it.
 * getBindings re-initialises the context on every call, and both getOperation and
 * getMockOperations go through it, so each lookup repeats that step. The settings field stays null
 * until setSettings is called, and the static global preferences are only logged here.
 */
package eu.belmetia.soapgui.soap;

import eu.belmetia.soapgui.conf.PreferencePath;
import eu.belmetia.soapgui.conf.Preferences;
import eu.belmetia.soapgui.conf.SoapGuiDialogSettings;
import eu.belmetia.soapgui.conf.WithSettings;
import eu.belmetia.soapgui.endpoint.MockOperation;
import eu.belmetia.soapgui.wsdl.Binding;
import eu.belmetia.soapgui.wsdl.MockService;
import eu.belmetia.soapgui.wsdl.Operation;
import eu.belmetia.soapgui.wsdl.WsdlObject;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handle collection of project data.
 */
public class Projects {

	private static Logger LOG = LoggerFactory.getLogger(Projects.class);
	
	/**
	 * Initial path of every project, replaced by a path built from the project name once getPath
	 * is called.
	 */
	private static final String projectTag = "project";
	/**
	 * Key of the service URL inside a project's settings section.
	 */
	private static final String projectURL = "URL";
	public static final String globalProjectSettingsTag ="globalProjectSettings";
	public static final String projectSettingsTag ="projectSettings";
	private static SoapGuiDialogSettings globalProjectPreferences;
	
	public static class Project implements WithSettings {

	    private String name;
	    private String URL;
        private SoapGuiContext context;
        private PreferencePath path;
        private SoapGuiDialogSettings settings;

        private ArrayList<WsdlObject> mockServices = new ArrayList<WsdlObject>();
        
        public Project(SoapGuiDialogSettings setting) {
	        // The section's name becomes the project name, and its URL entry is what the context
	        // is built from.
	        name = setting.getName();
             URL = setting.get(projectURL);
	        context = new SoapGuiContext(URL);
	        path = new PreferencePath(projectTag);

	        LOG.debug("preferences :{}", globalProjectPreferences);
	    }

        public Project(Preferences preferences) {
            // Uses the root section of the preferences as the project's settings.
            this(preferences.getRoot()); 
        }

        public  Binding[] getBindings() throws Exception {
            // Runs before every lookup; with no services the result is null, and with several only
            // the first service's bindings are returned.
            context.init();

            if (context.getServices().length >= 1) {
                return context.getServices(this)[0].getBindings();
            }
            return null;

        }

        public Operation getOperation(String bindingName, String operationName) throws Exception {
            // Returns the first operation whose binding name and operation name both match, so
            // equal operation names in different bindings are told apart by bindingName; null if
            // nothing matches.
            for (Binding binding : getBindings()) {
                if (binding.getName().equals(bindingName)) {
                    for (Operation operation : binding.getOperations()) {
                        if (operation.getName().equals(operationName)) {
                            return operation;
                        }
                    }
                }
            }
            return null;
        }

        public String getName() {
            return name;
        }

        public String getTagName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getURL() {
            return URL;
        }

        public void setURL(String url) {
            this.URL = url;
        }

        @Override
        public String toString() {
            return getName();
        }

        public String getSectionName(boolean request) {
           // Gives the same section name for requests and responses.
           return this.getTagName();
        }

        public PreferencePath getPath() {
           // Rebuilt from the current name on each call, so a rename through setName shows up in
           // the next path.
           this.path = new PreferencePath(this.getName());
           return this.path;
        }

        public SoapGuiDialogSettings getSettings() {
            return this.settings;
        }

        public void setSettings(SoapGuiDialogSettings settings) {
            this.settings = settings;
        }
        
        public void addMockService(WsdlObject mockService) {
           this.mockServices.add(mockService);
        }

        /**
         * All mock operations of the whole project: one for each operation of its bindings.
         */
        public MockOperation[] getMockOperations() {
            ArrayList<MockOperation> mockOperations = new ArrayList<MockOperation>();
            // Any failure, including a null result from getBindings, is logged, and the operations
            // gathered so far are returned, possibly as an empty array.
            try {
                for (Binding binding : getBindings()) {
                    for (Operation operation : binding.getOperations()) {
                        mockOperations.add(new MockOperation(operation));
                    }
                }
            } catch (Exception e) {
                LOG.error("Error :", e);
            }
            return mockOperations.toArray(new MockOperation[mockOperations.size()]);
        }

    }
	
}
