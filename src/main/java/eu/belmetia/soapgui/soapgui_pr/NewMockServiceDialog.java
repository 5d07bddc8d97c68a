/*
 * A JFace title-area dialog that gathers a name, a context path and a port for a mock service
 * bound to a given WSDL Service. Every edit in any of the three text fields runs validate.
 * Validate stores the name and path, parses the port, shows the first problem it finds as the
 * error message, and enables OK only when all three inputs pass. OK and Cancel set the return code
 * and close the dialog. getMockService then builds a MockService from the values stored by the
 * last validation.
 */
package eu.belmetia.soapgui.soapgui_pr;

import eu.belmetia.soapgui.endpoint.MockService;
import eu.belmetia.soapgui.graphics.Graphics;
import eu.belmetia.soapgui.wsdl.Service;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NewMockServiceDialog extends TitleAreaDialog
{
	private Service service;
	/**
	 * The three text fields are created in createDialogArea and read by validate on every edit.
	 */
	Text serviceName, contextPath, port;
	/**
	 * These hold the values from the most recent validate call; intPort stays 0 until a port has
	 * been parsed in range.
	 */
	String serviceNameText, contextPathText;
	int intPort;
	
	private class InputListener implements ModifyListener
	{
		public void modifyText(ModifyEvent ev)
		{
			validate();
		}
	}
	public NewMockServiceDialog(Shell parentShell, Service wsdlService)
	{
		super(parentShell);
		this.service = wsdlService;
		this.setTitle("Create a new mock service");
	}
	
	public MockService getMockService() {
		// Uses whatever validate last stored: if no field was ever edited, both texts are null and
		// the port is 0.
		MockService mockService = new MockService(this.contextPathText, this.intPort,this.service, this.serviceNameText);
		return mockService;
	}
	
	@Override
	public void create()
	{
		super.create();
		// These calls come after super.create(), which builds the title area they write into, and
		// they replace the title set in the constructor.
		setTitle("New Mock Service");
		setMessage("Create a new Mock Service");
		setDefaultImage(Graphics.getIcon("icons/new_wiz.gif"));
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		InputListener inputListener = new InputListener();
		// Labels get a 120-pixel width hint and text fields 270, so the label column lines up
		// across the three rows.
		GridData LabelGridData = new GridData();
		LabelGridData.widthHint = 120;

		GridData textGridDate = new GridData();
		textGridDate.widthHint = 270;
		
		Group shell = new Group (parent, SWT.NONE);
		// Two columns of unequal width put each label and its text field on one row.
		GridLayout panelLayout = new GridLayout(2, false);
		shell.setLayout(panelLayout);
		
		Label serviceLabel = new Label(shell, SWT.NONE);
		serviceLabel.setLayoutData(LabelGridData);
		serviceLabel.setText("Mock service name :");
		serviceName = new Text(shell, SWT.BORDER);
		serviceName.setLayoutData(textGridDate);
		serviceName.addModifyListener(inputListener);

		Label contextPathlabel = new Label(shell, SWT.NONE);
		contextPathlabel.setLayoutData(LabelGridData);
		contextPathlabel.setText("Context path :");
		contextPath = new Text(shell, SWT.BORDER);
		contextPath.setLayoutData(textGridDate);
		contextPath.addModifyListener(inputListener);
		
		Label portLabel = new Label(shell, SWT.NONE);
		portLabel.setLayoutData(LabelGridData);
		portLabel.setText("port :");
		port = new Text(shell, SWT.BORDER);
		port.setLayoutData(textGridDate);
		port.addModifyListener(inputListener);
		
		// Resizes the parent to the preferred size of the new widgets.
		parent.pack();
		return shell;
	}
	
	 /**
	  * Checks run in the order name, context path, port, and only the first failure is shown. For
	  * example, name "orders", empty path and port "8080" gives "Enter a context path" with OK
	  * disabled, and intPort keeps its previous value.
	  */
	 private void validate() {
		 boolean inputsOK = true;
		 // The texts are copied before any check, so even failing input is stored in the fields
		 // getMockService reads.
		 serviceNameText = serviceName.getText();
		 contextPathText = contextPath.getText();
		 if( serviceName.getText().equals("") ) {
			 setErrorMessage("Enter a servicename");
			 inputsOK = false;
		 } else if( contextPath.getText().equals("")) {
			 setErrorMessage("Enter a context path");
			 inputsOK = false;
		 } else if( port.getText().equals("")) {
			 setErrorMessage("Enter a port");
			 inputsOK = false;
		 } else {
			 // A parse failure leaves intPort at 0, so "abc" and "0" both show the same error, as
			 // does a number outside 1-65535.
			 intPort = 0;
			 try	{
				 intPort = Integer.parseInt(port.getText());
			 } catch (Exception e) {
			 }
			 if( intPort <= 0 || intPort > 65535) {
				 setErrorMessage("Enter a valid port");
				 inputsOK = false;
			 }
		 }
		 // The error line is cleared only when every check passed; otherwise the message set above
		 // stays.
		 if( inputsOK == true) {
			 setErrorMessage(null);
		 }	 
		 Button OKButton = getButton(SWT.OK);
		 OKButton.setEnabled(inputsOK);
		 Button cancelButton = getButton(SWT.CANCEL);
		 cancelButton.setEnabled(true);
	}
	@Override 
	protected void createButtonsForButtonBar(Composite parent) {
		Button button = createButton(parent, SWT.OK, "OK", true);
		// OK starts disabled, so the dialog cannot be confirmed until an edit has passed
		// validation.
		button.setEnabled(false);
		button.addSelectionListener(new SelectionAdapter() {
	        @Override
	        public void widgetSelected(SelectionEvent event) {
	         // The SWT.OK id doubles as the return code, which the dialog's open() hands back to
	         // the caller.
	         setReturnCode(SWT.OK);
	         close();
	        }
	    });
		
		Button cancelButton = createButton(parent, SWT.CANCEL, "Cancel", false);
		cancelButton.addSelectionListener(new SelectionAdapter() {
	        @Override
	        public void widgetSelected(SelectionEvent event) {
	         setReturnCode(SWT.CANCEL);
	         close();
	        }
	    });
	 }
}
