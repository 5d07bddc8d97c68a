/*
 * Represents one named request of an operation, holding its dialog settings, and keeps the last
 * call text in the project preferences under a path made from the operation's path plus the
 * request name.
 */
package eu.belmetia.soapgui.wsdl;

import eu.belmetia.soapgui.conf.PreferencePath;
import eu.belmetia.soapgui.conf.ProjectPreferences;
import eu.belmetia.soapgui.conf.SoapGuiDialogSettings;
import eu.belmetia.soapgui.conf.WithSettings;

public class Request implements WithSettings {
	private String name;
	private Operation operation;
	private SoapGuiDialogSettings settings;

	public Request(String name, Operation operation, SoapGuiDialogSettings settings) {
		this.operation = operation;
		this.settings = settings;
		this.name = name;
	}

	/**
	 * Creates the calls section if it is missing and overwrites its single call entry, so only the
	 * latest text is kept.
	 */
	public void saveCalls(String text) {
		SoapGuiDialogSettings calls = ProjectPreferences.getInstance()
				.getProjectSettings(getPath(), "calls");
		if (calls == null) {
			calls = new SoapGuiDialogSettings("calls");
		}
		calls.put("call", text);
		ProjectPreferences.getInstance().setProjectSettings(getPath(), calls);
	}

	/**
	 * Returns null when no call has been saved for this path.
	 */
	public String getCall() {
		SoapGuiDialogSettings save = ProjectPreferences.getInstance()
				.getProjectSettings(getPath(), "calls");
		if (save == null) {
			return null;
		}
		return save.get("call");
	}

	public Operation getOperation() {
		return operation;
	}

	/**
	 * The argument is ignored; the name is prefixed with an underscore.
	 */
	public String getSectionName(boolean request) {
		return "_" + getName();
	}

	@Override
	public SoapGuiDialogSettings getSettings() {
		return settings;
	}

	public void setSettings(SoapGuiDialogSettings settings) {
		this.settings = settings;
	}

	public String getName() {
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
