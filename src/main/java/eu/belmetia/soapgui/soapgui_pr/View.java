/*
 * Shows an Eclipse view with a tree of projects and their service elements, with actions on double
 * click and in a context menu. ViewContentProvider expands one fixed root label into the projects
 * from ProjectPreferences, each project into its bindings, bindings into operations and operations
 * into requests. ViewLabelProvider picks an icon for each element type. Double-clicking an
 * operation runs NewRequestAction; double-clicking a request builds its SOAP message and opens a
 * RequestDialog. The context menu is rebuilt each time it opens, based on the type of the first
 * selected tree item.
 */
package eu.belmetia.soapgui.soapgui_pr;

import eu.belmetia.soapgui.conf.ProjectPreferences;
import eu.belmetia.soapgui.graphics.Graphics;
import eu.belmetia.soapgui.soap.Projects;
import eu.belmetia.soapgui.tools.DateUtil;
import eu.belmetia.soapgui.tools.SOAPHelper;
import eu.belmetia.soapgui.wsdl.Binding;
import eu.belmetia.soapgui.wsdl.Operation;
import eu.belmetia.soapgui.wsdl.Request;
import eu.belmetia.soapgui.wsdl.Service;
import eu.belmetia.tools.Tools;

import java.util.Date;

import javax.xml.soap.SOAPMessage;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class View extends ViewPart {
	private static Logger LOG = LoggerFactory.getLogger(View.class);
	private Action doubleClickAction;
	public static final String ID = "soapgui_pr.view";
	/**
	 * This is the single root element. The providers recognise it only by being a String, so any
	 * String element is treated as the root.
	 */
	public static final String projectRoot = "Projects";
	private TreeViewer viewer;
	/**
	 * Adds nothing to ViewerSorter, so siblings are ordered by comparing their label text.
	 */
	public static class Sorter extends ViewerSorter {
		public Sorter() {
			super();
		}
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			return super.compare(viewer, e1, e2);
		}
	}
	class ViewContentProvider implements IStructuredContentProvider, ITreeContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			LOG.debug("inputChanged :{}", newInput);
		}

		public void dispose() {
			
		}

		/**
		 * The viewer input is ignored, so the tree always starts from the one root label.
		 */
		public Object[] getElements(Object parent) {
			return new String[] { projectRoot };
		}
		/**
		 * Unknown types, including Request, get null and act as leaves. A Service also expands
		 * into bindings.
		 */
		public Object[] getChildren(Object parentElement) {
			if ( parentElement instanceof String){
				return ProjectPreferences.getInstance().getProjects();
			}else 
			if ( parentElement instanceof eu.belmetia.soapgui.soap.Projects.Project){
				eu.belmetia.soapgui.soap.Projects.Project project=(eu.belmetia.soapgui.soap.Projects.Project) parentElement;
				try{
					// If loading the bindings fails, an error box with the stack trace is shown
					// and the method falls through to return null, so the project shows no
					// children.
					return project.getBindings();
				}catch(Exception ex){
					LOG.debug("Error :",ex);
					MessageBox mb = new MessageBox (viewer.getControl().getShell(), SWT.ICON_ERROR | SWT.CANCEL | SWT.ABORT);
					mb.setText("Webservice Exception!");
					mb.setMessage(ex.getMessage()+"\n\n"+Tools.getStackTrace(ex));
					mb.open();
				}
			}else
			if ( parentElement instanceof Service){
				Service service=(Service) parentElement;
				return service.getBindings();
			}else
			if ( parentElement instanceof eu.belmetia.soapgui.wsdl.Binding){
				eu.belmetia.soapgui.wsdl.Binding binding=(eu.belmetia.soapgui.wsdl.Binding) parentElement;
				return binding.getOperations();
			}else
			if ( parentElement instanceof Operation){
				Operation operation=(Operation) parentElement;
				return operation.getRequests() ;
			}
			return null;
		}

		public Object getParent(Object element) {
			return null;
		}

		/**
		 * The root reports children only when at least one project exists. Projects, services and
		 * bindings always report children, even if they turn out empty. For an operation, any
		 * Throwable from getRequests() is logged and counts as having no children.
		 */
		public boolean hasChildren(Object parentElement) {
			if ( parentElement instanceof String){
				if ( (ProjectPreferences.getInstance().getProjects()!=null)&&(ProjectPreferences.getInstance().getProjects().length>0)){
					return true;
				}
			}else
			if ( (parentElement instanceof eu.belmetia.soapgui.soap.Projects.Project)||
					(parentElement instanceof Service)||
					(parentElement instanceof eu.belmetia.soapgui.wsdl.Binding)){
				return true;
			}else
			if ( parentElement instanceof eu.belmetia.soapgui.wsdl.Operation){
				try {
					if ( ((Operation)parentElement).getRequests().length>0 ){
						return true;
					}
				}catch (Throwable t){
					LOG.error("Error :",t);
				}
			}
			return false;
		}
	}
	/**
	 * Text comes from the inherited LabelProvider.getText, which uses the element's toString().
	 */
	static class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		public String getColumnText(Object obj, int index) {
			return getText(obj);
		}
		public Image getColumnImage(Object obj, int index) {
			return getImage(obj);
		}
		/**
		 * The bundled icons are shared (Graphics.getIcon): the label provider must not dispose them.
		 */
		public Image getImage(Object obj) {
			if ( obj instanceof String){
				return Graphics.getIcon("icons/projects.gif");
			}else
			if ( obj instanceof eu.belmetia.soapgui.soap.Projects.Project){
				return Graphics.getIcon("icons/wsdl.gif");
			}else
			if ( obj instanceof Service){
				return Graphics.getIcon("icons/service.gif");
			}else
			if ( obj instanceof eu.belmetia.soapgui.wsdl.Binding){
				return Graphics.getIcon("icons/binding.gif");
			}else
			if ( obj instanceof Operation){
				return Graphics.getIcon("icons/operation.gif");
			}else
			if ( obj instanceof Request){
				return Graphics.getIcon("icons/request.gif");
			}
			// The fallback for any other element type is the workbench's generic element image.
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
		}
	}
    public View() {
		LOG.debug("create View");
    }
	public void createPartControl(Composite parent) {
		// The content and label providers must be set before setInput, since the input triggers
		// the first content query. The view site serves only as a non-null input.
		viewer = new TreeViewer(parent, SWT.MULTI| SWT.H_SCROLL | SWT.V_SCROLL );
		viewer.setSorter(new Sorter());
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		viewer.setInput(getViewSite());
		viewer.setAutoExpandLevel(1);
		// Level 2 shows the root together with its projects.
		viewer.expandToLevel(2);
		viewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				LOG.debug("SelectionChangedEvent :{}",event.toString());
				// The remove action is first disabled and is re-enabled only when the first
				// selected element is a project, so it never stays enabled from an earlier
				// selection.
				ApplicationActionBarAdvisor.getRemoveWsdlAction().setEnabled(false);
				ISelection selection = viewer.getSelection();
				Object obj = ((IStructuredSelection)selection).getFirstElement();
				if ( obj instanceof Projects.Project){
					ApplicationActionBarAdvisor.getRemoveWsdlAction().setEnabled(true);
				}
			}
		});
		hookDoubleClickAction();
		ContextAction.registerViewer(viewer);
		setTitleImage(Graphics.getMoaIcon());
		// Once the current time is after the end date from DateUtil, an error box is shown and the
		// whole process exits with status 1.
		Date endDate=DateUtil.getDate(2010,3,3,1,1,1);
		if ( (new Date()).after(endDate)){
			MessageBox mb = new MessageBox (viewer.getControl().getShell(), SWT.ICON_ERROR | SWT.CANCEL | SWT.ABORT);
			mb.setText("Trial version is tired!\n please download the new version");
			mb.setMessage("Trial version is tired!\n please download the new version");
			mb.open();
			System.exit(1);
		}
	}
	protected void fillContextMenu(IMenuManager manager) {
	}
	private void hookDoubleClickAction() {
		doubleClickAction = new Action() {
			public void run() {
				ISelection selection = viewer.getSelection();
				Object obj = ((IStructuredSelection)selection).getFirstElement();
				// The two checks are independent; an Operation starts a new request, while a
				// Request reopens its dialog with a message built from its call and operation.
				if ( obj instanceof Operation){
					Operation operation = (Operation) obj;
			        NewRequestAction newRequestAction = 
			        	new NewRequestAction("New request", 
			        			getViewSite().getWorkbenchWindow(),
			        			operation);
			        newRequestAction.run();
				}
				if ( obj instanceof Request){
					Request request = (Request) obj;
					// The message is built from the request's own operation and that operation's
					// context, and the same context is passed to the dialog.
					SOAPMessage message = SOAPHelper.getSOAPMessage(request.getOperation().getContext(),request.getCall(), request.getOperation(), true);
					RequestDialog requestDialog = new RequestDialog(Display.getCurrent(),
							request.getOperation().getContext(),
							request,
							message);
					requestDialog.show();
				}
		}
	};
	viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
		
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = viewer.getSelection();
				Object selectedObject = ((IStructuredSelection)selection).getFirstElement();
			}
		});
		// Called once from createPartControl, after the viewer exists, because the menu is
		// attached to its tree.
		createContextMenu(viewer.getTree());
	}
	public void setFocus() {
		viewer.getControl().setFocus();
	}
    
	/**
	 * Adds an Execute tool-bar action with Ctrl+X as accelerator, logs the ids of the tool-bar
	 * items and refreshes the tool bar.
	 */
	protected void createActions(){
		LOG.debug("createActions...");
		IActionBars bars = getViewSite().getActionBars();
		IToolBarManager manager = bars.getToolBarManager();
		
		// The image is loaded from a resource next to Graphics on the default display.
		Image executeImage = new Image(Display.getDefault(),Graphics.class.getResourceAsStream("icons/execute.gif"));
		Action executer = new Action("&Execute",ImageDescriptor.createFromImage(executeImage)) {
			public void run() {
				MessageDialog.openInformation(getSite().getShell(),"kkk","kjkjj"); 
			}
		};
		executer.setAccelerator(SWT.CTRL+'X');
		manager.add(executer);
		LOG.debug("getWorkbenchWindowCount :{}",PlatformUI.getWorkbench().getWorkbenchWindowCount()); 
		for ( IContributionItem item : manager.getItems() ){
			LOG.debug("IContributionItem :{}",item.getId()); 
		}
		manager.update(true);
		
	}
    private void createContextMenu(final Tree parentComp) {
    	// Create menu manager.
    	final MenuManager menuMgr = new MenuManager();
    	// The menu is emptied before every show, so fillContextMenu rebuilds it to match the
    	// current selection.
    	menuMgr.setRemoveAllWhenShown(true);
    	menuMgr.addMenuListener(new IMenuListener(){
			public void menuAboutToShow(IMenuManager mgr) {
				fillContextMenu(menuMgr, parentComp);
			}
    	});
    	Menu menu = menuMgr.createContextMenu(parentComp);
    	parentComp.setMenu(menu);
    }
	/**
	 * Only the first selected item decides the entries. An empty selection, a service or a binding
	 * leaves the menu empty.
	 */
	private void fillContextMenu(MenuManager menuMgr, Tree parentComp) {
		TreeItem sel[]=parentComp.getSelection();
		LOG.debug("item :{}",sel); 
		if ( sel.length==0){
			return ;
		}
		Object data = sel[0].getData();
		if (data instanceof String ){
			menuMgr.add(new NewWSDLAction("Create a new project", getViewSite().getWorkbenchWindow()));
			menuMgr.add(new PreferencesAction("Global preferences", getViewSite().getWorkbenchWindow()));
		}else
		if ( data instanceof Projects.Project ){
			menuMgr.add(new DeleteWSDLAction("Remove this project", getViewSite().getWorkbenchWindow()));
			menuMgr.add(new PreferencesAction("Preferences for this project", getViewSite().getWorkbenchWindow()));
		}else
		if ( data instanceof eu.belmetia.soapgui.wsdl.Operation ){
			menuMgr.add(new NewRequestAction("New request", getViewSite().getWorkbenchWindow(),(eu.belmetia.soapgui.wsdl.Operation) data));
			menuMgr.add(new PreferencesAction("Preferences for this operation", getViewSite().getWorkbenchWindow()));
		}else
		if ( data instanceof eu.belmetia.soapgui.wsdl.Request ){
			menuMgr.add(new DeleteRequestAction("Remove this request", getViewSite().getWorkbenchWindow()));
			menuMgr.add(new PreferencesAction("Preferences for this request", getViewSite().getWorkbenchWindow()));
		}
	}
}
