/*
 * Modal dialog that asks for a request name for an operation and proposes a free default name. OK
 * stays enabled only while the typed name is non-empty and unused. The chosen name is copied into
 * requestName when OK is pressed, and the caller reads it through getRequestName after checking
 * for the return code SWT.OK. After a cancel it stays null.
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

public class NewMockOperationDialog extends TitleAreaDialog {

	private Operation operation;


	Text requestNameText;
	/**
	 * Set only by the OK handler; null until then.
	 */
	String requestName;

	private class RequestListener implements ModifyListener {
		public void modifyText(ModifyEvent e) {
			validate();
		}
	}

	protected Point getInitialLocation(Point initialSize) {
		return new Point(200, 150);
	}

	protected Point getInitialSize() {
		return new Point(250, 220);
	}

	public NewMockOperationDialog(Shell shell, Operation operation) {
		super(shell);
		this.operation = operation;
	}

	@Override
	public void create() {
		super.create();
		setTitle("New request");
		setMessage("Give a name for a new request");
		setDefaultImage(Graphics.getIcon("icons/new_wiz.gif"));
	}

	protected Control createDialogArea(Composite parent) {
		GridData labelGridData = new GridData();
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 4;
		Composite group = new Group(parent, SWT.NONE);
		group.setLayoutData(gridData);
		// Five columns: the label takes one, and the text field, spanning four, fills the rest of
		// the row.
		GridLayout panelLayout = new GridLayout(5, false);
		panelLayout.horizontalSpacing = 15;
		panelLayout.verticalSpacing = 15;
		group.setLayout(panelLayout);
		Label requestLabel = new Label(group, SWT.BORDER);
		requestLabel.setLayoutData(labelGridData);
		requestLabel.setText("Request name:");
		gridData.verticalAlignment = SWT.TOP;
		requestNameText = new Text(group, SWT.BORDER);
		requestNameText.setLayoutData(gridData);
		// propose the first free default name
		for (int i = 1; i < 1000; i++) {
			String reqName = operation.getName()+"Request"+i;
			if (!existRequest(reqName)){
				requestNameText.setText(reqName);
				break;
			}
		}
		// The listener is added after the default text is set, so validate first runs on the
		// user's first edit, not for the proposed name.
		requestNameText.addModifyListener(new RequestListener());
		return group;
	}

	private void validate() {
		// OK is disabled before the checks and re-enabled only in the valid branch, so each error
		// path leaves it off.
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
		Button okButton = createButton(parent, SWT.OK,"OK", true);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The text is read before close(), because the dialog's widgets are disposed once
				// it closes.
				requestName = requestNameText.getText();
				setReturnCode(SWT.OK);
				close();
			}
		});

		Button cancelButton = createButton(parent, SWT.CANCEL,"Cancel", false);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setReturnCode(SWT.CANCEL);
				close();
			}
		});
	}

}
