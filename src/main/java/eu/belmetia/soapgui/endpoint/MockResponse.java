/*
 * Represents one named mock response of a MockOperation, addressed in the preferences by the
 * operation's path extended with the response name. It keeps its settings object in memory and
 * stores the last call text separately, in a "calls" section at that path.
 */
package eu.belmetia.soapgui.endpoint;

import eu.belmetia.soapgui.conf.PreferencePath;
import eu.belmetia.soapgui.conf.ProjectPreferences;
import eu.belmetia.soapgui.conf.SoapGuiDialogSettings;
import eu.belmetia.soapgui.conf.WithSettings;

public class MockResponse implements WithSettings{
	private MockOperation operation;
	private SoapGuiDialogSettings settings;
	private String name;
	public MockResponse(String name, MockOperation operation, SoapGuiDialogSettings settings) {
		this.operation = operation;
		this.settings = settings;
		this.name = name;
	}
	 /**
	  * Creates the calls section if absent, writes the text under the key "call", then stores the
	  * section back at this response's path so it persists.
	  */
	 public void saveCalls(String text) {
		SoapGuiDialogSettings calls = ProjectPreferences.getInstance().getProjectSettings(getPath(), "calls");
		  if (calls == null){
			  calls = new SoapGuiDialogSettings("calls");
		  }
		  calls.put("call", text);
		  ProjectPreferences.getInstance().setProjectSettings(getPath(), calls);
	 }

	public String getCall() {
		SoapGuiDialogSettings calls = ProjectPreferences.getInstance().getProjectSettings(getPath(), "calls");
		// Null when saveCalls never ran for this response's path.
		if (calls == null) return null;
		return calls.get("call");
	}
	public MockOperation getOperation(){
		return operation;
	}
	@Override
	public String getSectionName(boolean response) {
		return "_"+getName();
	}

	@Override
	public SoapGuiDialogSettings getSettings() {
		return settings;
	}

	@Override
	public void setSettings(SoapGuiDialogSettings projectSettings) {
		// Only replaces the in-memory reference; nothing is written to ProjectPreferences.
		this.settings = projectSettings;
	}
	public String getName(){
		return name;
	}
	@Override
	public String toString() {
		return getName();
	}
	@Override
	public PreferencePath getPath() {
		PreferencePath path = operation.getPath();
		return path.add(getName());		
	}
}
