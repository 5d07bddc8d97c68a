/*
 * Action that edits the "styleSettings" of the object selected in the viewer, or the global ones
 * when the root or nothing is selected, in a SettingsDialog and stores them only if the user
 * saves. run chooses project or global settings by the selection's type, and getNewSettings shows
 * the dialog and returns the edited settings or null.
 */
package eu.belmetia.soapgui.soapgui_pr;

import eu.belmetia.soapgui.conf.ProjectPreferences;
import eu.belmetia.soapgui.conf.SoapGuiDialogSettings;
import eu.belmetia.soapgui.conf.WithSettings;
import eu.belmetia.soapgui.graphics.Graphics;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IWorkbenchWindow;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferencesAction extends ContextAction{
	private static Logger logger = LoggerFactory.getLogger(PreferencesAction.class);
	
	private final IWorkbenchWindow window;
	
	PreferencesAction(String text, IWorkbenchWindow window) {
		super(text);
		this.window = window;
		setId(ICommandIds.CMD_PREFERENCES_MESSAGE);
        setActionDefinitionId(ICommandIds.CMD_PREFERENCES); //$NON-NLS-1$
	    ImageDescriptor imageDescriptor = 
	    		   ImageDescriptor.createFromFile(Graphics.class, "icons/preferences.gif");
	    setImageDescriptor(imageDescriptor); 
	}

	@Override
	public void run() {
		try {
			// Without a viewer the action does nothing; other selected types are also ignored.
			if (getViewer() != null) {
				Viewer viewer = getViewer();
				ISelection selection = viewer.getSelection();
				// Assumes a structured selection; any other kind throws ClassCastException, which
				// the catch below logs.
				Object obj = ((IStructuredSelection) selection).getFirstElement();

				if (obj instanceof WithSettings) {
					WithSettings wsdlObject = (WithSettings) obj;
					SoapGuiDialogSettings settings = ProjectPreferences.getInstance().getSettings(wsdlObject.getPath(), "styleSettings");
					// getNewSettings returns null if the user does not save: nothing is stored then.
					SoapGuiDialogSettings newSettings = getNewSettings(settings.getName(), settings);
					if (newSettings != null) {
						ProjectPreferences.getInstance().setProjectSettings(wsdlObject.getPath(), newSettings);
					}
				} else if (obj == null || obj instanceof String) {
					// The root (or nothing) is selected: the global settings, which every object
					// without settings of its own falls back to.
					SoapGuiDialogSettings settings = ProjectPreferences.getInstance().getGlobalSettings("styleSettings");
					SoapGuiDialogSettings newSettings = getNewSettings(settings.getName(), settings);
					if (newSettings != null) {
						ProjectPreferences.getInstance().setGlobalSettings(newSettings);
					}
				}
			}
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		}
	}

	public SoapGuiDialogSettings getNewSettings(String settingsName, IDialogSettings dialogSettings) {
		SettingsDialog settingsDialog = new SettingsDialog(
				window.getShell().getDisplay(), settingsName, dialogSettings);
		settingsDialog.show();
		// When the user does not save, null tells run to store nothing.
		if (settingsDialog.isSave()) {
			SoapGuiDialogSettings newSettings = (SoapGuiDialogSettings) settingsDialog.getSettings();
			// The name is set again so the stored settings keep the name they were loaded under.
			newSettings.setName(settingsName);
			logger.debug("new Settings");
			return newSettings;
		}
		return null;
	}
}
