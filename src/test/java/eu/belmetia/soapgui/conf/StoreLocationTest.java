/*
 * Calls ProjectPreferences.getInstance on a fresh install folder while a timer keeps posting
 * Escape to the display. It then checks that a new project's file lands in that folder and that no
 * soamoaLocation.xml is written.
 */
package eu.belmetia.soapgui.conf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.belmetia.soapgui.TestEnvironment;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * J1, first start: no soamoaLocation.xml in the install folder, so ProjectPreferences asks for the
 * store folder with a directory dialog, here cancelled with Escape.
 */
public class StoreLocationTest {

	@Test(timeout = 30000)
	public void cancelledDialogKeepsTheStoreInTheInstallFolderAndAsksAgain() throws Exception {
		File home = Files.createTempDirectory("soamoa-home").toFile();
		System.setProperty("eclipse.home.location", "file:" + home.getPath());
		Display display = new Display();
		try {
			new Shell(display);
			boolean[] asked = { false };
			Runnable escape = new Runnable() {
				public void run() {
					if (!asked[0]) {
						for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
							Event key = new Event();
							key.type = type;
							key.keyCode = SWT.ESC;
							key.character = SWT.ESC;
							display.post(key);
						}
						// Re-arms itself every second until asked is set, so Escape is posted
						// again if the dialog was not open yet on an earlier tick.
						display.timerExec(1000, this);
					}
				}
			};
			display.timerExec(1000, escape);
			// Blocks while the dialog is open; the dialog's event loop is what runs the timer.
			ProjectPreferences.getInstance();
			// Set as soon as the dialog returns, so no more keys are posted into the rest of the
			// test.
			asked[0] = true;
			TestEnvironment.addProject("p", "http://127.0.0.1:1/services?wsdl");
			assertTrue(new File(home, "p-soamoa.xml").exists());
			assertFalse(new File(home, "soamoaLocation.xml").exists());
		} finally {
			display.dispose();
		}
	}
}
