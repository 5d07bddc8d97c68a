/*
 * Builds a blocking SWT window from an IDialogSettings tree and turns the edited widgets back into
 * a fresh settings tree. show() creates one Group per top-level section and fills it with color
 * buttons, text fields or check boxes depending on the section name. Each editor carries its key
 * in the "name" data slot. show() then runs its own event loop until the shell is disposed. OK
 * sets save and replaces settings with the tree that getSettingsInternal() rebuilds through the
 * recursive add(); Cancel only clears save. Callers therefore read isSave() and getSettings()
 * after show() returns.
 */
package eu.belmetia.soapgui.soapgui_pr;

import eu.belmetia.soapgui.conf.InitialSettings;
import eu.belmetia.soapgui.conf.SoapGuiDialogSettings;

import java.util.Formatter;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsDialog {
	private static Logger logger = LoggerFactory.getLogger(SettingsDialog.class);
	protected Display display;
	protected Shell shell;
	/**
	 * May be null when constructed; show() then loads defaults into it, and OK replaces it with a
	 * newly built tree.
	 */
	protected IDialogSettings settings;
	/**
	 * Used as the window title prefix, as the key for default settings and as the root name of the
	 * rebuilt tree.
	 */
	protected String name;
	/**
	 * Set true only by OK. It stays false after Cancel or when the window is closed any other way,
	 * so callers should treat the settings as edited only when it is true.
	 */
	boolean save;
	
	public SettingsDialog(Display display, String name, IDialogSettings settings){
		this.display=display;
		this.name=name;
		this.settings=settings;
		this.save = false;
		logger.debug("create new SettingsDialog...");
	}
	public void show() {
		shell = new Shell(display);
		shell.setText(name+" settings"); 
		shell.setLayout(new GridLayout(1,true));
	    // With no stored settings, the defaults from InitialSettings for this name are shown, so
	    // settings is non-null from here on.
	    if ( settings==null ){
	    	InitialSettings initialSettings = new InitialSettings(name);
	    	settings=initialSettings.getSettings();
	    }
	    // One layout object is shared by every group and the button bar, giving two columns: a
	    // label, then its editor.
	    GridLayout groupLayout = new GridLayout();
	    groupLayout.numColumns=2;
	    IDialogSettings sections[] = settings.getSections();
	    for ( IDialogSettings setting : sections ){
	    	Group settingGroup = new Group(shell, SWT.BORDER);
            // The group text is the section name, and getSettingsInternal() reuses it as the
            // section name, so names survive the round trip.
            settingGroup.setText(setting.getName());
            settingGroup.setLayout(groupLayout);
            if ( setting.getName().equals("colorSettings") ){
		    	// Only these three keys are shown; any other key in colorSettings is not displayed
		    	// and is not written back on OK.
		    	String elementNames[] = {"panelBackground","groupBackground","optionalElementSign"}; 
		    	for ( String elementName : elementNames ){
			    	String backgroundRGBName=setting.get(elementName) ;	
		            Label label = new Label(settingGroup, SWT.NONE);  
		            label.setText(elementName);
		            
		            final Button button = new Button(settingGroup, SWT.PUSH);
		            button.setText("Choice color...");
		            button.setData("name", elementName);
		            // The stored value must hold at least six hex digits, read in pairs as red,
		            // green and blue; "1A2B3C" gives RGB(26,43,60).
		            final Color currentColor = new Color(shell.getDisplay(),new RGB(Integer.parseInt(backgroundRGBName.substring(0,2),16),Integer.parseInt(backgroundRGBName.substring(2,4),16),Integer.parseInt(backgroundRGBName.substring(4,6),16)));
		            button.setBackground(currentColor);
		            button.addSelectionListener(new SelectionAdapter() {
		                public void widgetSelected(SelectionEvent event) {
		                    ColorDialog dlg = new ColorDialog(shell);
		                    dlg.setRGB(currentColor.getRGB());
		                    dlg.setText("Choose a Color");
		                    // open() blocks until the color dialog closes. The picked color is
		                    // kept only as the button background, which add() reads when OK is
		                    // pressed.
		                    RGB rgb = dlg.open();
		                    // rgb is null when the color dialog was cancelled
		                    if ( rgb!=null ){
		                    	button.setBackground(new Color(shell.getDisplay(),rgb));
		                    }
		                }
		              });
		            button.pack();
		    	}
            }else
            if ( setting.getName().equals("layoutSettings") ){
		    	// Exactly four keys are shown, columnCount[0] to columnCount[3]; a missing key is
		    	// shown empty, so OK writes "" for it.
		    	for ( int i =0; i <4;i++ ){
		        	String name = "columnCount["+i+"]";
			    	String value = setting.get(name);	
			    	if ( value==null ){value="";}
		            Label label = new Label(settingGroup, SWT.NONE);
		            label.setText(name+":");
			        Text text = new Text(settingGroup, SWT.NONE);
			        text.setData("name",name);
			        text.setText(value);
		    	}
	            logger.debug("panelBackground :{}", setting.getSection("panelBackground"));
            }else
            if ( setting.getName().equals("optionalParameters") ){
            	// This section must be a SoapGuiDialogSettings, or the cast throws; each item maps
            	// a name to a string value.
            	SoapGuiDialogSettings guiSetting = (SoapGuiDialogSettings) setting;
            	for ( String name : guiSetting.getItems().keySet() ){
				    String value = guiSetting.getItems().get(name);	
		            Label label = new Label(settingGroup, SWT.NONE);
		            label.setText(name+" :");
			        Button checkButton = new Button(settingGroup, SWT.CHECK);
			        checkButton.setData("name",name);
			        // Only the exact lowercase string "true" checks the box, so any other value is
			        // saved back as "false".
			        checkButton.setSelection(value.equals("true"));
            	}
	            
            }
            settingGroup.pack();
        }
	    Composite buttons = new Composite(shell, SWT.NONE);
	    buttons.setLayout(groupLayout);
	    Button ok = new Button(buttons, SWT.NONE);
	    ok.setText("OK");
	    ok.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
            	// The new tree is built before close() because the widgets it reads are disposed
            	// once the shell closes.
            	save=true;
            	settings = getSettingsInternal();
                shell.close();
            }
	    });
	    ok.pack();
	    Button cancel = new Button(buttons, SWT.NONE);
	    cancel.setText("Cancel");
	    cancel.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
            	save=false;
                shell.close();
            }
	    });
	    cancel.pack();
	    buttons.pack();
	    // pack() afterwards resizes the shell to its preferred size, so only the 50,50 position
	    // from setBounds is kept.
	    shell.setBounds(50, 50, 400, 600);
	    shell.pack();
	    shell.open();
	    // show() returns only after the shell is disposed, by OK, Cancel or the window's close
	    // control.
	    while (!shell.isDisposed()) {
	      if (!display.readAndDispatch())
	        display.sleep();
	    }
	}
	public boolean isSave() {
		return save;
	}
	
	/**
	 * Recursively copies widget state into section: nested groups become subsections, text fields,
	 * check boxes and color buttons become key/value pairs under their "name" data.
	 */
	protected void add(IDialogSettings section,Composite contain){
    	// Labels match no branch and are skipped. Check boxes are tested before the general Button
    	// case because both are Buttons.
    	for ( Control control : contain.getChildren() ){
    		if ( control instanceof Group){
    			Group group = (Group) control;
    			IDialogSettings subSection = section.addNewSection(group.getText());
    			add(subSection,group);
    		}else
    		if ( control instanceof Text){
    			Text text = (Text) control;
    			section.put((String) control.getData("name"), text.getText());;
    		}else
    		if ( control instanceof Button && (control.getStyle() & SWT.CHECK)!=0 ){
    			// Check boxes are stored as "true" or "false", the form show() reads.
    			section.put((String) control.getData("name"), String.valueOf(((Button) control).getSelection()));
    		}else
    		if ( control instanceof Button){
                // Color buttons are stored as six uppercase hex digits, the same form show() parses;
                // RGB(255,128,0) gives "FF8000".
                StringBuffer farbeBuffer = new StringBuffer();
                Formatter formatter = new Formatter(farbeBuffer);
    			Button button = (Button) control;
    			RGB rgb=button.getBackground().getRGB();
    			// %02X pads each channel to two digits, so a channel of 10 becomes "0A" and the
    			// result is always six characters.
    			formatter.format("%02X%02X%02X", new Integer(rgb.red),rgb.green,rgb.blue);
    			String farbe = farbeBuffer.toString();
    			section.put((String) control.getData("name"), farbe);
    		}
    	}    
	}
	/**
	 * Only Group children of the shell are visited, so the OK/Cancel composite never becomes a
	 * section. The root tree is created under this dialog's name.
	 */
	public IDialogSettings getSettingsInternal() {
    	IDialogSettings retSettings = new SoapGuiDialogSettings(name);
    	for ( Control control : shell.getChildren() ){
    		if ( control instanceof Group){
    			Group group = (Group) control;
    			IDialogSettings section = retSettings.addNewSection(group.getText());
    			add(section,group);
    		}
    	}
		return retSettings;
	}
	/**
	 * @return the settings
	 */
	public IDialogSettings getSettings() {
		// Returns the caller's object, the defaults loaded by show(), or the tree rebuilt by OK,
		// depending on what happened last.
		return settings;
	}

	
}
