package eu.belmetia.soapgui.conf;

import static org.junit.Assert.assertEquals;

import eu.belmetia.soapgui.TestEnvironment;

import java.io.File;

import org.junit.Test;

/**
 * The lookup the style settings rest on: the most specific path holding a styleSettings section
 * wins, then the project level, then the global settings of soamoa-store.xml (the defaults when
 * there are none: see PreferencesJobTest), which a project that is not registered gets too.
 */
public class PreferencesLookupTest {

	private static SoapGuiDialogSettings style(int panelColumns) {
		// Starts from the initial settings so every other key exists. Only the first panel column
		// count differs per level, which shows where a result came from.
		SoapGuiDialogSettings style = new InitialSettings("styleSettings").getSettings();
		style.getSection(InitialSettings.layoutSettings).put("columnCount[0]", panelColumns);
		return style;
	}

	private static int panelColumns(PreferencePath path) {
		SoapGuiDialogSettings style = ProjectPreferences.getInstance().getSettings(path, "styleSettings");
		return style.getSection(InitialSettings.layoutSettings).getInt("columnCount[0]");
	}

	@Test(timeout = 30000)
	public void mostSpecificPathFirstThenProjectThenGlobal() throws Exception {
		File store = TestEnvironment.useTemporaryStore();
		SoapGuiDialogSettings global = new SoapGuiDialogSettings("soamoa");
		// The global style sits in the globalProjectSettingsTag section of the store file's root.
		global.addNewSection(ProjectPreferences.globalProjectSettingsTag).addSection(style(5));
		global.save(new File(store, "soamoa-store.xml").getPath());
		TestEnvironment.addProject("p", "http://127.0.0.1:1/services?wsdl");
		ProjectPreferences preferences = ProjectPreferences.getInstance();
		PreferencePath request = new PreferencePath("p").add("s").add("b").add("op").add("r");
		PreferencePath operation = new PreferencePath("p").add("s").add("b").add("op");

		// With no project or path settings yet, the global 5 applies.
		assertEquals(5, panelColumns(request));
		preferences.setProjectSettings(new PreferencePath("p"), style(2));
		assertEquals(2, panelColumns(request));
		preferences.setProjectSettings(operation, style(3));
		assertEquals(3, panelColumns(request));
		// The sibling operation op2 has no settings of its own, so it falls back to the project's
		// 2 and not op's 3.
		assertEquals(2, panelColumns(new PreferencePath("p").add("s").add("b").add("op2")));
		// a project that is not registered (e.g. removed while its dialog is open) gets the global settings
		assertEquals(5, panelColumns(new PreferencePath("gone").add("s").add("b").add("op")));
	}
}
