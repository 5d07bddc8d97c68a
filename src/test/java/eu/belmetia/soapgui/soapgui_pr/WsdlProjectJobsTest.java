/*
 * For each test, a TreeViewer is rebuilt on a new Display and Shell with the ViewTree content
 * provider and View's label provider, then handed to ContextAction.registerViewer. MyWebServices
 * and a temporary store are set up once for the class. ProjectPreferences is a singleton, so
 * projects added by earlier tests remain, and each test uses a project name of its own. Tests add
 * projects through ProjectPreferences or the actions, refresh the viewer, then check tree items,
 * preferences and the name-soamoa.xml files in the store.
 */
package eu.belmetia.soapgui.soapgui_pr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import eu.belmetia.soapgui.TestEnvironment;
import eu.belmetia.soapgui.conf.ProjectPreferences;
import eu.belmetia.soapgui.soap.Projects;
import eu.belmetia.soapgui.soap.SoapGuiContext;
import eu.belmetia.soapgui.wsdl.Binding;
import eu.belmetia.soapgui.wsdl.Operation;
import eu.belmetia.soapgui.wsdl.Request;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * J2 create, J3 browse, J4 remove and J12 keep a WSDL project, driven through the actions, dialog,
 * ProjectPreferences and the project tree the way the Projects view builds it.
 */
public class WsdlProjectJobsTest {

	/**
	 * The WSDL address, "?wsdl" included, used for every project created here.
	 */
	private static String url;
	/**
	 * The folder returned by useTemporaryStore, where project files are looked for.
	 */
	private static File store;
	private Display display;
	private Shell shell;
	private TreeViewer viewer;

	/** The calls of View.ViewContentProvider (an inner class of View, which cannot be built here). */
	static class ViewTree implements ITreeContentProvider {
		public Object[] getElements(Object input) {
			// A single root whose children are all projects; the input is ignored.
			return new String[] { View.projectRoot };
		}

		public Object[] getChildren(Object parent) {
			try {
				// Checked exceptions from the preferences and WSDL loading are rethrown unchecked,
				// since the interface method cannot declare them.
				if (parent instanceof String) return ProjectPreferences.getInstance().getProjects();
				if (parent instanceof Projects.Project) return ((Projects.Project) parent).getBindings();
				if (parent instanceof Binding) return ((Binding) parent).getOperations();
				if (parent instanceof Operation) return ((Operation) parent).getRequests();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// Any other element, such as a Request, has no children.
			return null;
		}

		public Object getParent(Object element) {
			// No upward lookup; the tests only expand from the root down.
			return null;
		}

		/** As View: projects and bindings claim children without loading them. */
		public boolean hasChildren(Object element) {
			// For other elements getChildren is called, so an operation counts as a parent only
			// with at least one request, and the root only when projects exist.
			return element instanceof Projects.Project || element instanceof Binding
					|| getChildren(element) != null && getChildren(element).length > 0;
		}
	}

	/** Each test runs, with its before and after, in a thread of its own: its Display is made there. */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	@BeforeClass
	public static void environment() throws Exception {
		url = TestEnvironment.publishMyWebServices() + "?wsdl";
		store = TestEnvironment.useTemporaryStore();
	}

	@Before
	public void createViewer() {
		display = new Display();
		shell = new Shell(display);
		// as View.createPartControl builds and registers its viewer
		viewer = new TreeViewer(shell, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ViewTree());
		viewer.setLabelProvider(new View.ViewLabelProvider());
		// The input only needs to be non-null; ViewTree always answers with projectRoot.
		viewer.setInput(shell);
		// Level 2 shows the root and its projects.
		viewer.expandToLevel(2);
		ContextAction.registerViewer(viewer);
	}

	@After
	public void dispose() {
		// Disposing the Display also disposes the shell, tree and any dialog shells left open.
		display.dispose();
	}

	private static List<String> texts(TreeItem[] items) {
		List<String> texts = new ArrayList<String>();
		for (TreeItem item : items) {
			texts.add(item.getText());
		}
		return texts;
	}

	/** The projects under the opened root, as the view shows them. */
	private TreeItem projectItem(String name) {
		// Expanding again creates items for projects added since the last expansion; item 0 is the
		// root.
		viewer.expandToLevel(2);
		for (TreeItem item : viewer.getTree().getItem(0).getItems()) {
			if (item.getText().equals(name)) return item;
		}
		// Null when the project is not shown, which the removal and shutdown tests rely on.
		return null;
	}

	private static NewWSDLDialog.NewWSDLParameter parameter(String name) {
		NewWSDLDialog.NewWSDLParameter parameter = new NewWSDLDialog.NewWSDLParameter();
		parameter.projectName = name;
		parameter.wsdlURL = url;
		return parameter;
	}

	/** Fills the dialog that NewWSDLAction opens, once its shell is up, and presses OK. */
	private void fillNewWsdlDialog(String name, String wsdl) {
		// run() blocks in the dialog's event loop, where this runnable executes; if no shell yet
		// holds a NewWSDLDialog as data, it queues itself again.
		display.asyncExec(() -> {
			for (Shell s : display.getShells()) {
				if (s.getData() instanceof NewWSDLDialog) {
					NewWSDLDialog dialog = (NewWSDLDialog) s.getData();
					dialog.projectName.setText(name);
					dialog.input.setText(wsdl);
					// A Selection event on the default button stands for pressing OK.
					s.getDefaultButton().notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			fillNewWsdlDialog(name, wsdl);
		});
	}

	/** With projects shown, the new one joins them and is selected (open projects stay open). */
	@Test
	public void newWsdlActionCreatesProject() throws Exception {
		// An existing project gives the root children, so the new one joins a shown list.
		ProjectPreferences.getInstance().addProject(parameter("shown"));
		viewer.refresh();
		viewer.expandToLevel(2);
		fillNewWsdlDialog("created", url);
		// The dialog filler is queued before run(), which opens the dialog and returns only after
		// it closes.
		new NewWSDLAction("New WSDL", TestEnvironment.windowOf(shell)).run();
		assertEquals(url, ProjectPreferences.getInstance().getProjectPreferences("created").get("URL"));
		assertTrue(new File(store, "created-soamoa.xml").isFile());
		// The selected element must equal the data of the new project's tree item.
		assertEquals(projectItem("created").getData(), viewer.getStructuredSelection().getFirstElement());
	}

	@Test
	public void dialogChecksUrlAndName() {
		NewWSDLDialog dialog = new NewWSDLDialog(shell, new NewWSDLDialog.NewWSDLParameter());
		dialog.create();
		dialog.input.setText("no url");
		// The message is the one java.net.URL gives for text without a protocol; OK stays disabled
		// while the URL is invalid.
		assertEquals("no protocol: no url", dialog.getErrorMessage());
		assertFalse(dialog.getShell().getDefaultButton().isEnabled());
		dialog.input.setText(url);
		// A valid URL with no name shows an error yet enables OK.
		assertEquals("Enter a projectname", dialog.getErrorMessage());
		assertTrue(dialog.getShell().getDefaultButton().isEnabled());
		dialog.projectName.setText("named");
		assertNull(dialog.getErrorMessage());
		dialog.close();
	}

	@Test
	public void takenNameGetsSuffix() {
		ProjectPreferences preferences = ProjectPreferences.getInstance();
		assertEquals("taken", preferences.addProject(parameter("taken")).getName());
		// The second project with the same name gets the "-2" suffix, and each keeps its own file
		// under its final name.
		assertEquals("taken-2", preferences.addProject(parameter("taken")).getName());
		assertTrue(new File(store, "taken-soamoa.xml").isFile());
		assertTrue(new File(store, "taken-2-soamoa.xml").isFile());
	}

	@Test
	public void treeShowsBindingsOperationsRequests() throws Exception {
		// Wrapping the added project in Projects.Project reads its WSDL, so the add operation
		// exists to receive the request "sum".
		new Projects.Project(ProjectPreferences.getInstance().addProject(parameter("browse")))
				.getOperation("BelmetiaTestWebServicesPortBinding", "add").addRequest("sum");
		viewer.refresh();
		// expandAll makes the tree load bindings, operations and requests.
		viewer.expandAll();
		TreeItem binding = projectItem("browse").getItem(0);
		assertEquals("BelmetiaTestWebServicesPortBinding", binding.getText());
		List<String> operations = texts(binding.getItems());
		assertTrue(operations.toString(), operations.containsAll(Arrays.asList("Hello", "add", "shipmentInfo")));
		// The position of "add" among the operation items selects its item, which must show only
		// "sum".
		assertEquals(Arrays.asList("sum"), texts(binding.getItem(operations.indexOf("add")).getItems()));
	}

	/** Each refresh asks the label provider again: the tree keeps showing the same icon. */
	@Test
	public void refreshedTreeShowsTheSameIcon() {
		// Compared by identity: the label provider must hand back the same Image after a refresh.
		Image icon = viewer.getTree().getItem(0).getImage();
		viewer.refresh();
		assertSame(icon, viewer.getTree().getItem(0).getImage());
	}

	/** An inline schema with a targetNamespace under definitions that declare tns. */
	@Test
	public void schemaWithTargetNamespaceUnderTnsIsRead() throws Exception {
		// init reads the WSDL's schemas before the lookup; the file comes from the test class
		// path.
		SoapGuiContext context = new SoapGuiContext(getClass().getResource("/eu/belmetia/soapgui/soap/tns.wsdl").toString());
		context.init();
		assertNotNull(context.getSchemaCollector().getElementByQName(new QName("urn:soamoa:echo", "echo")));
	}

	/** An inline schema of a WSDL in ISO-8859-1 that names an element "größe". */
	@Test
	public void schemaOfALatin1WsdlKeepsItsNonAsciiNames() throws Exception {
		SoapGuiContext context = new SoapGuiContext(getClass().getResource("/eu/belmetia/soapgui/soap/latin1.wsdl").toString());
		context.init();
		// The Unicode escapes spell the element name so this source stays ASCII.
		assertNotNull(context.getSchemaCollector().getElementByQName(new QName("urn:soamoa:mass", "gr\u00f6\u00dfe")));
	}

	@Test
	public void deleteWsdlActionRemovesProject() {
		ProjectPreferences.getInstance().addProject(parameter("removed"));
		viewer.refresh();
		// DeleteWSDLAction acts on the viewer's selection, so the project object from the tree
		// item is selected first.
		viewer.setSelection(new StructuredSelection(projectItem("removed").getData()));
		new DeleteWSDLAction("Remove WSDL project", TestEnvironment.windowOf(shell)).run();
		assertNull(projectItem("removed"));
		assertNull(ProjectPreferences.getInstance().getProjectPreferences("removed"));
		// Removal also deletes the project's file in the store.
		assertFalse(new File(store, "removed-soamoa.xml").exists());
	}

	@Test
	public void shutdownSavesProjectsAndRequests() throws Exception {
		new Projects.Project(ProjectPreferences.getInstance().addProject(parameter("kept")))
				.getOperation("BelmetiaTestWebServicesPortBinding", "Hello").addRequest("greeting");
		ProjectPreferences.getInstance().addProject(parameter("dropped"));
		ProjectPreferences.getInstance().deleteProject("dropped");
		// preShutdown must allow shutdown, returning true.
		assertTrue(new ApplicationWorkbenchAdvisor().preShutdown());
		// Clearing the singleton by reflection makes the next getInstance read the store again, so
		// what follows sees only what preShutdown left in the store.
		Field instance = ProjectPreferences.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The viewer asks the new instance for projects.
		viewer.refresh();
		assertNull(projectItem("dropped"));
		Projects.Project project = (Projects.Project) projectItem("kept").getData();
		assertEquals(url, project.getURL());
		Operation hello = project.getOperation("BelmetiaTestWebServicesPortBinding", "Hello");
		Request request = hello.getRequests()[0];
		assertEquals("greeting", request.getName());
		// The saved request's defaultURL is the service address, the WSDL URL without "?wsdl".
		assertEquals(url.replace("?wsdl", ""),
				ProjectPreferences.getInstance().getProjectSettings(request.getPath(), "greeting").get("defaultURL"));
	}
}
