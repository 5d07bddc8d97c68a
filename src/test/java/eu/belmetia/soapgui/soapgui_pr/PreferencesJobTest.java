package eu.belmetia.soapgui.soapgui_pr;

import static org.junit.Assert.assertEquals;

import eu.belmetia.soapgui.TestEnvironment;
import eu.belmetia.soapgui.conf.InitialSettings;
import eu.belmetia.soapgui.conf.ProjectPreferences;
import eu.belmetia.soapgui.conf.SoapGuiDialogSettings;
import eu.belmetia.soapgui.soap.Projects;
import eu.belmetia.soapgui.tools.SOAPHelper;
import eu.belmetia.soapgui.wsdl.Operation;
import eu.belmetia.soapgui.wsdl.Request;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.Test;

/**
 * J5: "Preferences for this project" on a project selected in the tree, or "Global preferences" on
 * the root, opens SettingsDialog on the style settings (the defaults in a new store); after OK and
 * the save, the store holds them and the project's next request dialog is laid out and coloured
 * with them.
 */
public class PreferencesJobTest {

	@Test(timeout = 120000)
	public void projectPreferencesAreStoredAndShapeTheNextRequestDialog() throws Exception {
		// Each test owns its display and disposes it in finally, so the next test can create its
		// own.
		Display display = new Display();
		try {
			Projects.Project project = project("prefs");
			runPreferencesAction(display, project, "Preferences for this project");

			// The store is read back from its file, so this call has to have written it. A fresh
			// settings object then shows what was saved, not what is in memory.
			new ApplicationWorkbenchAdvisor().preShutdown();
			SoapGuiDialogSettings store = new SoapGuiDialogSettings(null);
			store.load(ProjectPreferences.getProjectStore("prefs"));
			assertEdited(store.getSection("prefs").getSection("styleSettings"));
			assertEdited(display, project);
		} finally {
			display.dispose();
		}
	}

	@Test(timeout = 120000)
	public void globalPreferencesOnTheRootAreStoredAndShapeRequestDialogsOfProjectsWithoutTheirOwn() throws Exception {
		Display display = new Display();
		try {
			Projects.Project project = project("global");
			runPreferencesAction(display, View.projectRoot, "Global preferences");
			// Checked before the save, so the request dialog must take the global settings from
			// memory, since this project has none of its own.
			assertEdited(display, project);

			ProjectPreferences.getInstance().save();
			SoapGuiDialogSettings store = new SoapGuiDialogSettings(null);
			// The global settings are in soamoa-store.xml, in the same folder as the project's
			// store.
			store.load(new File(new File(ProjectPreferences.getProjectStore("global")).getParentFile(), "soamoa-store.xml").getPath());
			assertEdited(store.getSection(ProjectPreferences.globalProjectSettingsTag).getSection("styleSettings"));
		} finally {
			display.dispose();
		}
	}

	/** The check boxes of an operation's optional parameters come back under their names, as checked or not. */
	@Test(timeout = 120000)
	public void optionalParametersKeepTheirCheckBoxes() throws Exception {
		Display display = new Display();
		try {
			Operation operation = project("optional").getOperation("BelmetiaTestWebServicesPortBinding", "shipmentInfo");
			SoapGuiDialogSettings settings = new SoapGuiDialogSettings("shipmentInfo");
			operation.addOptionalParameterSettings(settings);
			Map<String, String> expected = new HashMap<String, String>(settings.getSection("optionalParameters").getItems());
			// Any key will do. The same one is unchecked in the dialog and expected as "false",
			// and all others keep their values.
			String first = expected.keySet().iterator().next();
			expected.put(first, "false");
			// Queued before show(), which blocks until the dialog closes. Unlike editAndPressOk
			// there is no retry, so the first shell must already be the open dialog.
			display.asyncExec(() -> {
				for (Control group : display.getShells()[0].getChildren()) {
					for (Control c : ((Composite) group).getChildren()) {
						if (first.equals(c.getData("name"))) {
							((Button) c).setSelection(false);
						} else if (c instanceof Button && "OK".equals(((Button) c).getText())) {
							c.notifyListeners(SWT.Selection, new Event());
							return;
						}
					}
				}
			});
			SettingsDialog dialog = new SettingsDialog(display, "shipmentInfo", settings);
			dialog.show();
			assertEquals(expected, ((SoapGuiDialogSettings) dialog.getSettings()).getSection("optionalParameters").getItems());
		} finally {
			display.dispose();
		}
	}

	private static Projects.Project project(String name) throws Exception {
		// A new store per project keeps one test's saved preferences out of the next.
		TestEnvironment.useTemporaryStore();
		return TestEnvironment.addProject(name, TestEnvironment.publishMyWebServices() + "?wsdl");
	}

	/** Selects the object in a tree that the actions know, runs the action, and edits and saves the settings dialog it opens. */
	private static void runPreferencesAction(Display display, Object selected, String text) {
		Shell shell = new Shell(display);
		ListViewer tree = new ListViewer(shell);
		tree.setContentProvider(ArrayContentProvider.getInstance());
		tree.setInput(new Object[] { selected });
		tree.setSelection(new StructuredSelection(selected));
		// The actions take their selection from the registered viewer.
		ContextAction.registerViewer(tree);
		IWorkbenchWindow window = TestEnvironment.windowOf(shell);
		// Queued before run(), because the action opens the settings dialog modally and run() only
		// returns once that dialog is closed. The queued edit runs inside the dialog's own event
		// loop.
		display.asyncExec(() -> editAndPressOk(display));
		new PreferencesAction(text, window).run();
	}

	/** The stored style settings hold the edited values, and the others stay as they were. */
	private static void assertEdited(SoapGuiDialogSettings style) {
		assertEquals("3", style.getSection("layoutSettings").get("columnCount[0]"));
		// Only columnCount[0] was edited, so columnCount[1] must still equal the default that a
		// new InitialSettings gives.
		assertEquals(new InitialSettings("x").getSettings().getSection("layoutSettings").get("columnCount[1]"),
				style.getSection("layoutSettings").get("columnCount[1]"));
		assertEquals("0A141E", style.getSection("colorSettings").get("panelBackground"));
		assertEquals("0A141E", style.getSection("colorSettings").get("groupBackground"));
	}

	/** The project's next request dialog is laid out and coloured with the edited settings. */
	private static void assertEdited(Display display, Projects.Project project) throws Exception {
		Operation operation = project.getBindings()[0].getOperations()[0];
		Request request = operation.addRequest("r");
		RequestDialog dialog = new RequestDialog(display, operation.getContext(), request,
				SOAPHelper.getSOAPMessage(operation.getContext(), request.getCall(), operation, true));
		dialog.show();
		Composite panel = dialog.requestPanel.getComposite();
		assertEquals(3, ((GridLayout) panel.getLayout()).numColumns);
		assertEquals(new RGB(10, 20, 30), panel.getBackground().getRGB());
		assertEquals(new RGB(10, 20, 30), panel.getChildren()[0].getBackground().getRGB());
	}

	/** In the open SettingsDialog: columnCount[0] 3, panel and group colours 0A141E, then OK. */
	private static void editAndPressOk(Display display) {
		for (Shell s : display.getShells()) {
			if ("styleSettings settings".equals(s.getText())) {
				for (Control group : s.getChildren()) {
					for (Control c : ((Composite) group).getChildren()) {
						if ("columnCount[0]".equals(c.getData("name"))) {
							((Text) c).setText("3");
						} else if (String.valueOf(c.getData("name")).endsWith("Background")) {
							// Colour 10, 20, 30 is 0A141E in hex (0x0A, 0x14, 0x1E), the value the
							// stored settings are checked against.
							c.setBackground(new Color(display, 10, 20, 30));
						} else if (c instanceof Button && "OK".equals(((Button) c).getText())) {
							c.notifyListeners(SWT.Selection, new Event());
							return;
						}
					}
				}
			}
		}
		// The dialog's shell may not be open yet when this first runs, so it retries every 100 ms
		// until a shell titled "styleSettings settings" appears. Only pressing OK ends the
		// retries; otherwise the test timeout does.
		display.timerExec(100, () -> editAndPressOk(display));
	}
}
