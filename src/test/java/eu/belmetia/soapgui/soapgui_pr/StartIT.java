/*
 * The test writes a soamoaLocation.xml that points the store at a fresh temporary folder, then
 * starts soamoa.sh in a child process with stderr merged into stdout. It reads output until the
 * "No preferences found" line for that store appears or 90 seconds pass. The process is then
 * killed and the location file deleted, and the collected log must show the view being created and
 * given its input.
 */
package eu.belmetia.soapgui.soapgui_pr;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * J1: the README's start command opens the workbench, which creates the Projects view; the store
 * folder comes from soamoaLocation.xml in the install folder.
 */
public class StartIT {

	@Test
	public void workbenchCreatesTheProjectsView() throws Exception {
		File appDir = new File(System.getProperty("app.dir"));
		File store = Files.createTempDirectory("soamoa-store").toFile();
		File location = new File(appDir, "soamoaLocation.xml");
		Files.writeString(location.toPath(), "<section name=\"soamoaLocation\"><item key=\"soamoaLocation\" value=\""
				+ store.getPath() + "\"/></section>");
		ProcessBuilder builder = new ProcessBuilder(new File(appDir, "../../soamoa.sh").getCanonicalPath());
		// Debug logging for View makes its "create View" and "inputChanged" lines appear in the
		// output.
		builder.environment().put("SOAMOA_JAVA_OPTIONS", "-Dorg.slf4j.simpleLogger.log.eu.belmetia.soapgui.soapgui_pr.View=debug");
		builder.redirectErrorStream(true);
		Process process = builder.start();
		List<String> lines = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			long end = System.currentTimeMillis() + 90000;
			String line;
			// readLine blocks, so the deadline is checked only between lines; a silent process is
			// bounded by the test's own wait.
			while (System.currentTimeMillis() < end && (line = reader.readLine()) != null) {
				lines.add(line);
				if (line.contains("No preferences found :" + store.getPath() + "/soamoa-store.xml")) {
					break;
				}
			}
		} finally {
			// In finally, so the application is killed and the location file removed even when
			// reading fails.
			process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
			location.delete();
		}
		String output = String.join("\n", lines);
		assertTrue(output, output.contains("View - create View"));
		assertTrue(output, output.contains("inputChanged :PartSite(id=soapgui_pr.view"));
		assertTrue(output, output.contains("No preferences found :" + store.getPath() + "/soamoa-store.xml"));
	}
}
