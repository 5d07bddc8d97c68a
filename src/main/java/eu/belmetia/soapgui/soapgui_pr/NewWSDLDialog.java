/*
 * Asks for a project name and a WSDL location, which can be typed, taken from a sample in the
 * combo, or picked as a local file that is turned into a file URL. Every edit of either text field
 * runs validate, which shows an error in the title area and enables OK only when the WSDL text
 * parses as a URL. Pressing OK copies both texts into the caller's NewWSDLParameter, which is how
 * the result leaves the dialog.
 */
package eu.belmetia.soapgui.soapgui_pr;

import eu.belmetia.soapgui.graphics.Graphics;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NewWSDLDialog extends TitleAreaDialog{

	static class Sample {
		String description;
		String URL;
		Sample(String description, String URL) {
			this.description = description;
			this.URL = URL;
		}
	}
	
	/**
	 * Each entry becomes one combo item; selecting it fills both the WSDL field and the project
	 * name.
	 */
	private static final Sample[] samples = {
			new Sample("SoaMoa Samples", "http://samples.example:9292/artistRegistry?WSDL"),
			new Sample("BLZ", "http://banking.example/axis2/services/BLZService?wsdl"),
			new Sample("Terra Service", "http://terraserver-usa.com/TerraService.asmx?WSDL"),
			new Sample("Amazon Book & Music Service", "http://webservices.example/shared/webservice/Amazon.asmx?WSDL"),
			new Sample("Flick Service", "http://www.webservices.example/shared/webservice/Flickr.asmx?WSDL"),
			new Sample("Creditcard service", "http://secure.cdyne.com/creditcardverify/luhnchecker.asmx?wsdl"),
	};
	/**
	 * Owned by the caller and written only by the OK handler, so it stays unchanged after Cancel.
	 */
	NewWSDLParameter wsdlParameter;
	
	Text input;
	Text projectName;
	Button browseButton;
	Combo sampleCombo;

	/**
	 * One instance per field, so an edit in either field re-checks both values together.
	 */
	private class UrlListener implements ModifyListener {
		public void modifyText(ModifyEvent e) {
			validate();
		}
	}
	
	@Override
	protected Point getInitialLocation(Point initialSize) {
		// Fixed screen position that ignores initialSize and where the parent shell is.
		return new Point(200, 150);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(850, 370);
	}

	public static class NewWSDLParameter {
		public String wsdlURL;
		public String projectName;
	}
	
	public NewWSDLDialog(Shell shell, NewWSDLParameter wsdlParameter) {
		super(shell);

		this.wsdlParameter = wsdlParameter;
		setTitle("Create a new WSDL project");
	}
	
	@Override
	public void create(){
		// The title area exists only after super.create(), so the title, message and image are set
		// here, and this title replaces the one set in the constructor.
		super.create();
		setTitle("New WSDL");
		setMessage("Create a new WSDL project!");
		setDefaultImage(Graphics.getIcon("icons/execute.gif"));

	}
	
	protected Control createDialogArea(Composite parent) {
		GridData labelGridData = new GridData();
		
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;

		// Two-column grid: labels fill the first column and inputs the second, so the seventh
		// control, the browse button, starts a new row in the first column.
		Composite shell = new Group(parent, SWT.NONE);
		shell.setLayoutData(gridData);
		GridLayout panelLayout = new GridLayout(2, false);
		panelLayout.horizontalSpacing = 10;
		panelLayout.verticalSpacing = 10;
		shell.setLayout(panelLayout);
		
		Label addressLabel = new Label(shell, SWT.NONE);
		addressLabel.setLayoutData(labelGridData);
		addressLabel.setText("Projectname :");
		gridData.verticalAlignment = SWT.TOP;
		projectName = new Text(shell, SWT.BORDER);
		projectName.setLayoutData(gridData);
		projectName.addModifyListener(new UrlListener());
		
		Label nameLabel = new Label(shell, SWT.NONE);
		nameLabel.setLayoutData(labelGridData);
		nameLabel.setText("WSDL :");
		input = new Text(shell, SWT.BORDER);
		input.setLayoutData(gridData);
		input.addModifyListener(new UrlListener());
		
		Label samplesLabel= new Label(shell, SWT.NONE);
		samplesLabel.setLayoutData(labelGridData);
		samplesLabel.setText("Samples :");
		sampleCombo = new Combo(shell,  SWT.NONE);
		for(Sample sample : samples) {
			String key = sample.description + " : " + sample.URL;
			sampleCombo.add(key);
			sampleCombo.setData(key, sample);
		}
		sampleCombo.addSelectionListener(new SelectionListener() {
			public void selectFile(SelectionEvent e) {
				// The combo is editable, so typed text matching no key gives null and the fields
				// stay as they are; setText below fires the modify listeners and so validate.
				Object object = sampleCombo.getData(sampleCombo.getText());
				if(object instanceof Sample) {
					Sample sample = (Sample)object;
					input.setText(sample.URL);
					projectName.setText(sample.description);
				}
				
			}
			public void widgetSelected(SelectionEvent e) {
				selectFile(e);
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				selectFile(e);
			}

		});
		
		browseButton= new Button(shell, SWT.BORDER);
		browseButton.setText("Select WSDL file...");
		browseButton.addSelectionListener(new SelectionListener() {
			public void selectFile(SelectionEvent e) {
				FileDialog dialog = new FileDialog(shell.getShell(),SWT.OPEN);
			    dialog.setFilterNames(new String[] {"WSDL Files", "All Files (*.*)"});
			    dialog.setFilterExtensions(new String[] {"*.wsdl", "*.*"}); //Windows wild cards
	            String fileName = dialog.open();
	            // Null means the file dialog was cancelled; the WSDL field keeps its value.
	            if (fileName == null) {
	            	return;
	            }
	            File file = new File(fileName);
	            try {
					// A file: URL lets local files pass the same URL check in validate as remote
					// addresses; if conversion fails, only the stack trace is printed and the
					// field is unchanged.
					input.setText(file.toURL().toString());
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				}
			}
			public void widgetSelected(SelectionEvent e) {
				selectFile(e);
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				selectFile(e);
			}

		});
		
		return shell;
	}
	
	/**
	 * Only the URL syntax is checked, nothing is fetched: "abc" throws and its message is shown
	 * with OK disabled, while "file:/tmp/a.wsdl" with an empty project name shows "Enter a
	 * projectname" but still enables OK, because only correctURL drives the button.
	 */
	private void validate() {
		String text = input.getText();
		boolean correctURL = false;
		try {
			new URL(text);
			correctURL = true;
			if(projectName.getText().equals(""))
				setErrorMessage("Enter a projectname");
			else
				setErrorMessage(null);
		} catch (MalformedURLException e) {
			setErrorMessage(e.getMessage());
		}
		// The buttons exist by the time this runs, since JFace builds the button bar right after
		// the dialog area and validate runs only on text edits.
		getButton(SWT.OK).setEnabled(correctURL);
		getButton(SWT.CANCEL).setEnabled(true);
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		Button okButton = createButton(parent, SWT.OK,
				"OK", true);
		// Stays disabled until the first edit yields a parsable URL.
		okButton.setEnabled(false);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The texts are read before close(), which disposes the widgets.
				wsdlParameter.wsdlURL = input.getText();
				wsdlParameter.projectName = projectName.getText();
				setReturnCode(SWT.OK);
				close();
			}
		});
		Button cancelButton = createButton(parent, SWT.CANCEL,
				"Cancel", false);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setReturnCode(SWT.CANCEL);
				close();
			}
		});
	}

}
