package eu.belmetia.soapgui;

import eu.belmetia.soapgui.conf.ProjectPreferences;
import eu.belmetia.soapgui.soap.Projects;
import eu.belmetia.soapgui.soapgui_pr.NewWSDLDialog;
import eu.belmetia.soapgui.test.endpoint.MyWebServices;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.xml.ws.Endpoint;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * What the tests share: MyWebServices published on a free loopback port, an install folder whose
 * soamoaLocation.xml points ProjectPreferences at a temporary store folder, and a window for the
 * actions.
 */
public class TestEnvironment {

	/**
	 * Guarded by the class lock of publishMyWebServices.
	 */
	private static String servicesUrl;

	/** Publishes MyWebServices once per JVM and returns its address. */
	public static synchronized String publishMyWebServices() throws IOException {
		if (servicesUrl == null) {
			servicesUrl = "http://127.0.0.1:" + freePort() + "/services";
			// The endpoint is never stopped, so it serves for the rest of the JVM and later calls
			// reuse it.
			Endpoint.publish(servicesUrl, new MyWebServices());
		}
		return servicesUrl;
	}

	/** A loopback port that nothing listens on. */
	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Adds a project of the WSDL to the store, as NewWSDLAction does. */
	public static Projects.Project addProject(String name, String wsdlUrl) {
		NewWSDLDialog.NewWSDLParameter parameter = new NewWSDLDialog.NewWSDLParameter();
		parameter.projectName = name;
		parameter.wsdlURL = wsdlUrl;
		// Goes through the ProjectPreferences singleton, so the store location must be set before
		// its first use.
		return new Projects.Project(ProjectPreferences.getInstance().addProject(parameter));
	}

	/** Sets eclipse.home.location to a new folder whose soamoaLocation.xml names a new store folder. */
	public static File useTemporaryStore() throws IOException {
		File home = Files.createTempDirectory("soamoa-home").toFile();
		File store = Files.createTempDirectory("soamoa-store").toFile();
		// The same section and item format that SoapGuiDialogSettings reads.
		Files.writeString(new File(home, "soamoaLocation.xml").toPath(),
				"<section name=\"soamoaLocation\"><item key=\"soamoaLocation\" value=\"" + store.getPath() + "\"/></section>");
		System.setProperty("eclipse.home.location", "file:" + home.getPath());
		return store;
	}

	/** The workbench window the actions are given: it only has a shell. */
	public static IWorkbenchWindow windowOf(Shell shell) {
		// Every other method returns null. A method with a primitive result, such as equals or
		// hashCode, throws NullPointerException.
		return (IWorkbenchWindow) Proxy.newProxyInstance(TestEnvironment.class.getClassLoader(),
				new Class<?>[] { IWorkbenchWindow.class }, (proxy, method, args) -> method.getName().equals("getShell") ? shell : null);
	}
}
