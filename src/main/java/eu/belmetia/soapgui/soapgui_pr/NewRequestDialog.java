/*
 * Title-area dialog that proposes a free request name for an operation, checks the user's edits
 * against the operation's existing requests and keeps the accepted name. createDialogArea fills
 * the text field, each edit runs validate to toggle the OK button, and the OK listener copies the
 * text into requestName and sets the SWT.OK return code that the calling actions test after open
 * returns.
 */
package eu.belmetia.soapgui.soapgui_pr;

import eu.belmetia.soapgui.graphics.Graphics;
import eu.belmetia.soapgui.wsdl.Operation;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for operation request name
 */
public class NewRequestDialog extends TitleAreaDialog {

    private Operation operation;

    private class RequestListener implements ModifyListener {
	public void modifyText(ModifyEvent e) {
	    validate();
	}
    }

    /**
     * Fixed pixel position and size, independent of the parent shell.
     */
    protected Point getInitialLocation(Point initialSize) {
	return new Point(200, 150);
    }

    protected Point getInitialSize() {
	return new Point(250, 220);
    }

    public NewRequestDialog(Shell shell, Operation operation) {
	super(shell);
	this.operation = operation;
    }

    public void create() {
	super.create();
	setTitle("New request");
	setMessage("Give a name for a new request");
	setDefaultImage(Graphics.getIcon("icons/new_wiz.gif"));
    }

    /**
     * requestName stays null until OK is pressed, so getRequestName returns null after Cancel.
     */
    Text requestNameText;
    String requestName;

    protected Control createDialogArea(Composite parent) {
	GridData labelGridData = new GridData();
	GridData gridData = new GridData();
	gridData.grabExcessHorizontalSpace = true;
	gridData.horizontalAlignment = GridData.FILL;
	// Spans 4 of the group's 5 grid columns, so the text field fills the row beside the label.
	gridData.horizontalSpan = 4;

	Composite group = new Group(parent, SWT.NONE);
	group.setLayoutData(gridData);
	GridLayout panelLayout = new GridLayout(5, false);
	panelLayout.horizontalSpacing = 15;
	panelLayout.verticalSpacing = 15;
	group.setLayout(panelLayout);

	// Label request name
	Label requestLabel = new Label(group, SWT.BORDER);
	requestLabel.setLayoutData(labelGridData);
	requestLabel.setText("Request name:");
	gridData.verticalAlignment = SWT.TOP;
	requestNameText = new Text(group, SWT.BORDER);
	requestNameText.setLayoutData(gridData);
	// find a free name
	for (int i = 1; i < 1000; i++) {
	    String reqName = new StringBuilder(String.valueOf(operation.getName())).append(
		    "Request").append(i).toString();
	    if (!existRequest(reqName)) {
		requestNameText.setText(reqName);
		break;
	    }
	}
	// The listener is added after the suggestion is set, so the suggestion is not validated and OK
	// starts enabled.
	requestNameText.addModifyListener(new RequestListener());

	return group;
    }

    private void validate() {
	// OK is disabled first and re-enabled only when the name is non-empty and unused.
	getButton(SWT.OK).setEnabled(false);
	if (requestNameText.getText().equals("")) {
	    setErrorMessage("Give a name for a new request");
	} else if (existRequest(requestNameText.getText())) {
	    setErrorMessage("A request with this name exist already");
	} else {
	    setErrorMessage(null);
	    getButton(SWT.OK).setEnabled(true);
	}
	getButton(SWT.CANCEL).setEnabled(true);
    }

    public String getRequestName() {
	return requestName;
    }

    private boolean existRequest(String text) {
	return operation.existRequest(text);
    }

    protected void createButtonsForButtonBar(Composite parent) {
	Button okButton = createButton(parent, SWT.OK,
		"OK", true);
	okButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		requestName = requestNameText.getText();
		// The buttons use SWT.OK and SWT.CANCEL as their ids, and these handlers set the return
		// code and close the dialog themselves.
		NewRequestDialog.this.setReturnCode(SWT.OK);
		NewRequestDialog.this.close();
	    }
	});
	Button cancelButton = createButton(parent, SWT.CANCEL,
		"Cancel", false);
	cancelButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		NewRequestDialog.this.setReturnCode(SWT.CANCEL);
		NewRequestDialog.this.close();
	    }
	});
    }
}
