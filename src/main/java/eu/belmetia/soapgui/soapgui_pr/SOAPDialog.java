/*
 * Builds an SWT window that turns a WSDL operation's parameter tree into nested input widgets,
 * filled from a SOAP message or element when one is present. show() creates the shell with a "gui"
 * and an "xml" tab, finds the SOAP Body through getElement, and calls createOperationFields
 * recursively. For each schema node that method picks a widget (choice list, array table, or a
 * class named by the context and built by reflection) and pairs child WSDL nodes with child XML
 * elements. Subclasses supply the parameter tree, title, actions, settings and serialisation
 * through the abstract hooks, which show() calls in a fixed order once the fields exist. Minimised
 * optional widgets are stored by path in project preferences, and that list decides which optional
 * fields start hidden on the next build.
 */
package eu.belmetia.soapgui.soapgui_pr;

import eu.belmetia.soapgui.conf.PreferencePath;
import eu.belmetia.soapgui.conf.ProjectPreferences;
import eu.belmetia.soapgui.conf.SoapGuiDialogSettings;
import eu.belmetia.soapgui.graphics.Graphics;
import eu.belmetia.soapgui.soap.SoapGuiContext;
import eu.belmetia.soapgui.soap.SoapGuiLink;
import eu.belmetia.soapgui.tools.SOAPHelper;
import eu.belmetia.soapgui.ui.ActionChecker;
import eu.belmetia.soapgui.ui.DisposeListener;
import eu.belmetia.soapgui.ui.SoapGuiChoice;
import eu.belmetia.soapgui.ui.SoapGuiChoiceList;
import eu.belmetia.soapgui.ui.SoapGuiGroup;
import eu.belmetia.soapgui.ui.SoapGuiTable;
import eu.belmetia.soapgui.ui.SoapGuiWidgetI;
import eu.belmetia.soapgui.wsdl.InputParameter;
import eu.belmetia.soapgui.wsdl.Operation;
import eu.belmetia.soapgui.wsdl.OutputParameter;
import eu.belmetia.soapgui.wsdl.ParameterPart;
import eu.belmetia.soapgui.wsdl.WsdlObject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;

import org.apache.ws.commons.schema.XmlSchemaAnnotation;
import org.apache.ws.commons.schema.XmlSchemaDocumentation;
import org.apache.ws.commons.schema.XmlSchemaObjectCollection;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class SOAPDialog implements ActionChecker {
	private static Logger LOG = LoggerFactory.getLogger(SOAPDialog.class);
	protected Action actionAllVisible;
	protected Action requiredAction;
	/**
	 * resize reserves one actionHeight above the tab folder and takes two off its height, e.g. a
	 * 600-pixel-high shell gives a tab folder at y=30 that is 540 high.
	 */
	protected final int actionHeight = 30;
	protected Display display;
	protected SoapGuiContext context;
	protected Operation operation;
	protected ScrolledComposite scrolledPanel;
	protected SoapGuiGroup requestPanel;
	protected String endpointURL;

	/**
	 * Parsed from soapMessage by setMessage(SOAPMessage) and replaced by setMessage() when the
	 * "gui" tab is reselected.
	 */
	protected Document soapDocument;
	/**
	 * Set only by the element constructor or setSoapElement; when non-null, getElement returns it
	 * in preference to the document's Body.
	 */
	protected Element soapElement;

	protected Shell shell;

	// GUI & XML
	protected TabFolder tabFolder;
	protected TabItem guiItem;
	protected TabItem xmlItem;
	protected StyledText xmlText;

	// Data
	protected SOAPMessage soapMessage;
	protected PreferencePath preferencePath;
	protected SameDialogAction sameDialogAction;
	/**
	 * Each dialog registered through addChildDialog has its shell disposed when this shell closes.
	 */
	protected ArrayList<SOAPDialog> childDialogs = new ArrayList<SOAPDialog>();
	protected HashMap<String, String> messageNamespaces;

	// remember last close location / position to store in next dialog
	private Point lastLocation;

	/**
	 * Copies the inputs, pushes the operation's style into the shared context and parses the
	 * message; no widget exists until show() is called.
	 */
	public SOAPDialog(Display display, SoapGuiContext context, Operation operation, PreferencePath preferencePath, SOAPMessage soapMessage) {
		LOG.debug("create new SOAPDialog...");
		this.display = display;
		this.context = context;
		this.operation = operation;
		this.soapMessage = soapMessage; // can be null
		this.preferencePath = preferencePath;
		// The context is shared with the nested dialogs built by the other constructor, so they
		// see this style too.
		context.setStyle(operation.getStyle());
		setMessage(soapMessage);
	}

	/**
	 * A null message leaves the previous soapDocument in place, so getElement may still return the
	 * earlier Body.
	 */
	public void setMessage(SOAPMessage newSoapMessage) {
		this.soapMessage = newSoapMessage;
		if (soapMessage != null) {
			soapDocument = SOAPHelper.getDocument(soapMessage);
			if (LOG.isDebugEnabled()) {
				SOAPHelper.logFormatted(soapDocument);
				LOG.debug("document :{}", soapDocument.getTextContent());
			}
		}
	}

	/**
	 * The frame's shell must carry a SOAPDialog as its data, as show() sets through shell.setData;
	 * anything else makes the cast or the field reads throw. No message is set here, so getElement
	 * returns the given element.
	 */
	public SOAPDialog(Composite frame, Element soapElement) {
		LOG.debug("create new SOAPDialog...");
		SOAPDialog parent = (SOAPDialog)frame.getShell().getData();
		this.display = parent.display;
		this.context = parent.context;
		this.operation = parent.operation;
		this.preferencePath = parent.preferencePath;
		this.soapElement = soapElement;
	}

	/**
	 * show() calls getTitle, getParameter, createActions, postCreateElements and readSettings in
	 * that order; the rebuild in setMessage() calls postCreateElements before createActions.
	 */
	protected abstract boolean isEditable();

	protected abstract void createActions();

	/**
	 * Called from the shellClosed handler, before the shell's widgets are disposed.
	 */
	protected abstract void saveSettings();

	protected abstract void readSettings();

	protected abstract void postCreateElements();

	/**
	 * Supplies the text shown in the "xml" tab each time that tab is selected.
	 */
	protected abstract String getXmlText();

	/**
	 * Read when the "gui" tab is selected; a null result keeps the current form unchanged.
	 */
	protected abstract SOAPMessage getSOAPMessage();

	public abstract Object getSOAPResonseObject();

	protected abstract WsdlObject getParameter();

	protected abstract String getTitle();

	/**
	 * Recursive: tab is the depth in the tree, used for the debug indentation and, in
	 * createGuiClass, for the background colour of each level.
	 */
	protected void createOperationFields(WsdlObject wsdlObject, int tab, SoapGuiWidgetI parent, Element soapElement) {
		String tabs = "";

		// Two spaces per level, used only in the debug line below.
		for (int i = 0; i < tab; i++) {
			tabs += "  ";
		}

		try {

			if (LOG.isDebugEnabled()) {
				LOG.debug(
						"{} {}",
						tabs,
						wsdlObject.getClass().getCanonicalName() + " :" + wsdlObject.getName() + ", type :"
								+ wsdlObject.getTypeQName());
			}

			SoapGuiWidgetI currentGuiClass;
			// Input and output parameters get no widget of their own, so their children attach
			// directly to the parent widget.
			if ((wsdlObject instanceof InputParameter) || (wsdlObject instanceof OutputParameter)) {
				// Parameter contains no GUI
				currentGuiClass = parent;
			} else {
				if (wsdlObject instanceof ParameterPart) {
					ParameterPart part = (ParameterPart) wsdlObject;
					// A part with a choice list returns on both branches below, so its children
					// are never walked here.
					if (part.hasChoiceList()) {
						SoapGuiWidgetI choiceList = new SoapGuiChoiceList(parent, tab, soapElement, part.getChoiceList(),
								0, preferencePath, wsdlObject.getName(), null);
						choiceList.setLabel(wsdlObject.getName());
						choiceList.setData(new SoapGuiLink(choiceList, wsdlObject));
						String content = getSOAPContent(wsdlObject, soapElement);
						if (content != null) {
							choiceList.setText(content);
						}

						// A required part (minOccurs not 0 and not nillable) stays permanently
						// expanded; only optional or nillable ones become minimisable and may
						// start hidden.
						if (part.getMinOccurs() != 0 && !part.isNillable()) {
							return;
						}
						choiceList.setMinimize(true, this.shell, preferencePath);
						if (!isVisible(wsdlObject.getPath().getMaxPath())) {
							DisposeListener.setUnvisible(choiceList.getComposite(), shell, choiceList, preferencePath);
						}
						return;
					} else if (part.getMaxOccurs() > 0) {
						if (SOAPHelper.isArrayEelemen(soapElement)) {
							LOG.debug("ARRAY found:");
							new SoapGuiTable(parent, wsdlObject, tab, soapElement, 0, preferencePath).setSoapDialog(this);
							return;
						}
					}
				}

				// Concatenating with "" turns a null type QName into the lookup key "null" instead
				// of throwing.
				String guiClass = context.getGuiType(wsdlObject.getTypeQName() + "");
				currentGuiClass = createGuiClass(guiClass, parent, wsdlObject, tab);

				String content = getSOAPContent(wsdlObject, soapElement);
				if (content != null) {
					currentGuiClass.setText(content);
				}

				// With no SOAP element no tab is activated here, so the choice keeps whatever tab
				// it already has.
				if (parent instanceof SoapGuiChoice) {
					// only activate one tab
					if (soapElement != null) {
						// activate tab
						SoapGuiChoice choice = (SoapGuiChoice) parent;
						choice.setTabActive(wsdlObject);
					}
				}

				if (wsdlObject instanceof ParameterPart) {
					ParameterPart part = (ParameterPart) wsdlObject;

					// Content is also null for any non-built-in type (see getSOAPContent), so such
					// parts take the schema default when they declare one.
					if (content == null) {
						// fall back to the schema default value
						if (part.getDefaultValue() != null) {
							currentGuiClass.setText(part.getDefaultValue());
						}
					}

					// isVisible checks the stored "optionalElements" list, so a path minimised in
					// an earlier session starts hidden.
					if (part.getMinOccurs() == 0 || part.isNillable()) {
						currentGuiClass.setMinimize(true, this.shell, preferencePath);
						if (!isVisible(wsdlObject.getPath().getMaxPath())) {
							DisposeListener.setUnvisible(currentGuiClass.getComposite(), shell, currentGuiClass,
									preferencePath);
						}
					}

					if (part.getUnhandledAttributes() != null) {
						if (LOG.isDebugEnabled()) {
							for (Attr attr : part.getUnhandledAttributes()) {
								LOG.debug("UnUsed attr :"
										+ attr.getName() + ", value :"
										+ attr.getNodeName() + ", " + attr.getNodeValue());
							}
						}
					}
				}
			}

			// Leaf node: its widget is complete.
			if (wsdlObject.getChildren() == null) {
				return;
			}
			for (WsdlObject child : wsdlObject.getChildren()) {
				// An xs:choice has no XML element of its own, so its branches are matched against
				// the same SOAP element and nest under the current widget.
				if (new QName("http://www.w3.org/2001/XMLSchema", "choice").equals(child.getQName())) {
					createOperationFields(child, tab + 1, currentGuiClass, soapElement);
				} else {
					// The matching child element is looked up in order: namespace and local part
					// of the original schema element, then of the child QName, then "prefix:name"
					// with the prefix of the parent's namespace, then the bare name, then the
					// QName local part; the first hit wins. E.g. for "amount" under prefix "ns1",
					// a failed namespaced search tries "ns1:amount" and then "amount".
					String currentPrefix = operation.getPrefix(wsdlObject.getQName().getNamespaceURI());
					String childName;
					// <prefix>:<name>
					Element childSOAPElement = null;
					childName = currentPrefix + ":";
					childName += child.getName();
					if (child instanceof ParameterPart) {
						ParameterPart part = (ParameterPart) child;
						if (part.getOriginalSchemaElement() != null) {
							QName qname = part.getOriginalSchemaElement().getQName();
							childSOAPElement = SOAPHelper.getChildElementNS(soapElement, qname.getNamespaceURI(), qname.getLocalPart());
						}
					}
					if (childSOAPElement == null && child.getQName() != null) {
						childSOAPElement = SOAPHelper.getChildElementNS(soapElement, child.getQName().getNamespaceURI(), child.getQName().getLocalPart());
					}
					if (childSOAPElement == null) {
						childSOAPElement = SOAPHelper.getChildElement(soapElement, childName);
					}
					if (childSOAPElement == null) {
						childSOAPElement = SOAPHelper.getChildElement(soapElement, child.getName());
					}
					if (childSOAPElement == null && child.getQName() != null) {
						childSOAPElement = SOAPHelper.getChildElement(soapElement, child.getQName().getLocalPart());
					}
					// Any other dialog builds the field even with a null element, so a request
					// form shows every schema child, empty.
					if (!(this instanceof ResponseDialog) || childSOAPElement != null) {
						// in a response, children missing from the SOAP element are skipped
						createOperationFields(child, tab + 1, currentGuiClass, childSOAPElement);
					}
				}
			}
		} catch (Throwable e) {
			// A failure ends only this node's subtree; the caller's loop carries on with the next
			// sibling, leaving the form partly built.
			LOG.error(e.getMessage());
			e.printStackTrace();
		}
	}

	public SameDialogAction getSameDialogAction() {
		return sameDialogAction;
	}

	public void setSameDialogAction(SameDialogAction sameDialogAction) {
		this.sameDialogAction = sameDialogAction;
	}

	/**
	 * Only built-in XML Schema types take the element's text; complex types and nodes without a
	 * type name return null and get their content from their children.
	 */
	protected String getSOAPContent(WsdlObject wsdlObject, Element soapElement) {
		if ((soapElement != null) && (wsdlObject.getTypeQName() != null)
				&& wsdlObject.getTypeQName().getNamespaceURI().equals("http://www.w3.org/2001/XMLSchema")) {
			return soapElement.getTextContent();
		}
		return null;
	}

	/**
	 * Builds one widget by reflection, with a tooltip gathered from the schema annotation and a
	 * background chosen by depth.
	 */
	protected SoapGuiWidgetI createGuiClass(String guiClassName, final SoapGuiWidgetI parent, WsdlObject wsdlObject, int tab) {
		try {
			String toolTip = "";
			if (wsdlObject instanceof ParameterPart) {
				ParameterPart parameterPart = (ParameterPart) wsdlObject;
				// A ParameterPart reaching this line must have a schema element, or the call
				// throws and is caught below.
				XmlSchemaAnnotation anootation = parameterPart.getSchemaElement().getAnnotation();
				if (anootation != null) {
					XmlSchemaObjectCollection items = anootation.getItems();
					for (int i = 0; i < items.getCount(); i++) {
						if (items.getItem(i) instanceof XmlSchemaDocumentation) {
							XmlSchemaDocumentation documentation = (XmlSchemaDocumentation) items.getItem(i);

							// Markup texts are trimmed and joined with no separator, e.g. "Amount"
							// and "in cents" become "Amountin cents".
							for (int j = 0; j < documentation.getMarkup().getLength(); j++) {
								if (documentation.getMarkup().item(j) != null) {
									toolTip += documentation.getMarkup().item(j).getTextContent().trim();
								}
							}
						}
					}
				}
			}

			// The name from the context must be a fully qualified class on the classpath; an
			// unknown name lands in the ClassNotFoundException handler and the fallback group.
			Class<?> guiClassObject = Class.forName(guiClassName);
			Constructor<?> constructor = null;
			// Takes the first public constructor with more than four parameters; it is invoked
			// with six arguments (parent, SWT.BORDER, tab, preferencePath, name, tooltip), so a
			// constructor of another shape makes newInstance throw into the handler below.
			for (Constructor<?> c : guiClassObject.getConstructors()) {
				if (c.getParameterTypes().length > 4) {
					constructor = c;
					break;
				}
			}

			try {
				if ((toolTip != null) && !toolTip.equals("")) {
					LOG.debug("ToolTip for {} :{}", guiClassName, toolTip);
				}
				// Checked only with assertions enabled; without them a null constructor throws a
				// NullPointerException, which the handler below catches.
				assert constructor != null;
				SoapGuiWidgetI soapGuiWidget = (SoapGuiWidgetI) constructor.newInstance(parent, SWT.BORDER, tab, preferencePath, wsdlObject.getName(), toolTip);
				soapGuiWidget.setData(new SoapGuiLink(soapGuiWidget, wsdlObject));

				// The colour for each depth comes from the "colorSettings" section inside
				// "styleSettings".
				SoapGuiDialogSettings styleSettings = ProjectPreferences.getInstance().getSettings(preferencePath, "styleSettings");
				SoapGuiDialogSettings colorSettings = styleSettings.getSection("colorSettings");

				soapGuiWidget.getComposite().setBackground(Graphics.getGroupBackground(colorSettings, tab));
				return soapGuiWidget;
			} catch (Exception e) {
				e.printStackTrace();
				LOG.error(e.getMessage());
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			LOG.error(e.getMessage());
		}

		// Reached only after a caught failure: with assertions enabled it throws AssertionError,
		// otherwise a plain group stands in so the subtree still renders.
		assert (false);

		return new SoapGuiGroup(parent, SWT.BORDER, tab, preferencePath, null, null);
	}

	/**
	 * May be called again on an open dialog: the old shell is disposed and a fresh one reopens at
	 * the same spot.
	 */
	public void show() {

		// The location is read before disposing, because pack() places the new shell at
		// lastLocation.
		if ((shell != null) && !shell.isDisposed()) {
			lastLocation = shell.getLocation();
			shell.dispose();
		}
		shell = new Shell(display);

		// closing this dialog also closes all of its child dialogs; the shell itself is disposed
		// after the close listeners, so saveSettings still finds its widgets
		shell.addListener(SWT.Close, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Closing is never vetoed; child shells are disposed before this one.
				event.doit = true;
				for (SOAPDialog soapDialog : childDialogs) {
					if ((soapDialog != null) && (soapDialog.shell != null) && !soapDialog.shell.isDisposed()) {
						soapDialog.shell.dispose();
					}
				}
			}
		});

		// store this Dialog holder for generic access
		shell.setData(this);
		shell.setImage(Graphics.getMoaIcon());
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent paramShellEvent) {
				// Runs while the widgets still exist, so settings can be read from them.
				saveSettings();
				LOG.debug("Close");
			}
		});

		// getTitle is a subclass hook; setText needs the shell created above.
		setText(getTitle());
		shell.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				resize();
			}
		});

		// Item order fixes the indices setMessage() switches on: "gui" is 0 and "xml" is 1.
		tabFolder = new TabFolder(shell, SWT.BORDER);
		guiItem = new TabItem(tabFolder, SWT.NONE);
		guiItem.setText("gui");
		xmlItem = new TabItem(tabFolder, SWT.NONE);
		xmlItem.setText("xml");
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setMessage();
			}
		});

		scrolledPanel = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
		guiItem.setControl(scrolledPanel);
		requestPanel = new SoapGuiGroup(scrolledPanel, preferencePath);
		// Either the element passed to this dialog or the first SOAP Body of the parsed message;
		// may be null, which leaves every field empty.
		final Element soapElement = getElement();

		// Depth starts at 1 under the root group.
		createOperationFields(getParameter(), 1, requestPanel, soapElement);

		createActions();
		postCreateElements();

		readSettings();

		// Packing, then clamping to the display, happens before open so the first frame already
		// has its final size.
		tabFolder.pack();
		pack();
		fitToDisplay();
		shell.open();
	}

	/**
	 * Tab switch handler: index 0 rebuilds the form from the subclass's message, index 1 recreates
	 * the XML view from getXmlText.
	 */
	protected void setMessage() {

		switch (tabFolder.getSelectionIndex()) {
		case 0: {
			LOG.debug("gui");

			SOAPMessage message = getSOAPMessage();
			if (message != null) {
				// If soapElement is set, getElement still returns it, so the rebuild below uses
				// that element and not this new document.
				soapDocument = SOAPHelper.getDocument(message);

				// the new form replaces the old one, which goes with its widgets
				scrolledPanel.dispose();
				scrolledPanel = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
				guiItem.setControl(scrolledPanel);
				requestPanel = new SoapGuiGroup(scrolledPanel, preferencePath);
				final Element soapElement = getElement();

				createOperationFields(getParameter(), 1, requestPanel, soapElement);
				postCreateElements();
				createActions();
				readSettings();

				packGui();
				LOG.debug("Switched to gui");
			}
			break;
		}

		case 1:
			LOG.debug("xml");
			// The previous text widget is disposed so repeated selections do not stack controls in
			// the folder.
			if (xmlText != null) {
				xmlText.dispose();
			}
			xmlText = new StyledText(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
			xmlText.setText(getXmlText());
			xmlItem.setControl(xmlText);
			xmlText.pack();
			tabFolder.pack();
			packXml();
			break;
		default:
		}
	}

	/**
	 * Tries the SOAP 1.1 envelope namespace, then SOAP 1.2, and returns the first Body found; null
	 * when there is neither an element nor a document, or no Body.
	 */
	protected Element getElement() {
		if (soapElement != null) {
			return soapElement;
		}
		if (soapDocument != null) {
			NodeList bodies = soapDocument.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body");

			if ((bodies == null) || (bodies.getLength() == 0)) {
				bodies = soapDocument.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Body");
			}

			if ((bodies == null) || (bodies.getLength() == 0)) {
				return null;
			} else {
				return (Element) bodies.item(0);
			}
		}
		return null;
	}

	public Element getSoapElement() {
		return soapElement;
	}

	public void setSoapElement(Element soapElement) {
		this.soapElement = soapElement;
	}

	protected void setText(String name) {
		shell.setText(name);
	}

	/**
	 * Pads the form size, e.g. a 400x300 form gives a 427x395 shell, which is the size resize()
	 * sees before shell.pack() recomputes it.
	 */
	protected void pack() {
		scrolledPanel.setContent(requestPanel.getComposite());
		requestPanel.getComposite().pack();
		Point size = requestPanel.getComposite().getSize();
		size.y = size.y + 95;
		size.x = size.x + 27;
		shell.setSize(size);

		if (lastLocation != null) {
			shell.setLocation(lastLocation);
		} else {
			// With no earlier location the window opens with its top-left corner at the mouse
			// cursor.
			shell.setLocation(display.getCursorLocation());
		}
		resize();

		shell.pack();
	}

	/**
	 * Same sizing as pack(), but keeps the current location and then clamps to the display.
	 */
	protected void packGui() {
		scrolledPanel.setContent(requestPanel.getComposite());
		requestPanel.getComposite().pack();
		Point size = requestPanel.getComposite().getSize();
		size.y = size.y + 95;
		size.x = size.x + 27;
		shell.setSize(size);
		shell.pack();
		fitToDisplay();
	}

	/**
	 * Enforces a minimum of 580x320, e.g. a 300x500 text widget gives a 580x500 request before
	 * packing.
	 */
	protected void packXml() {
		Point size = xmlText.getSize();
		if (size.x < 580) {
			size.x = 580;
		}
		if (size.y < 320) {
			size.y = 320;
		}
		shell.setSize(size);
		shell.pack();
		fitToDisplay();
	}

	/**
	 * Does nothing until show() has created the scroll panel; afterwards the tab folder fills the
	 * shell minus the action strip, e.g. bounds 800x600 give 792x540 at (0,30).
	 */
	protected void resize() {
		if (scrolledPanel != null) {
			Rectangle r = shell.getBounds();
			r.x = 0;
			r.y = actionHeight;
			r.height -= actionHeight * 2;
			r.width -= 8;
			tabFolder.setBounds(r);
			scrolledPanel.setContent(requestPanel.getComposite());
			requestPanel.getComposite().pack();

			if (LOG.isDebugEnabled()) {
				LOG.debug("r.x :" + r.x + ", r.y :" + r.y + ", r.height :" + r.height + ", r.width :" + r.width);
				LOG.debug("getMinWidth :" + scrolledPanel.getMinWidth());
				LOG.debug("minHeight :" + scrolledPanel.getMinHeight());
			}
		}
	}

	/**
	 * Caps height at display height minus 40 and width at display width, then shifts back inside;
	 * e.g. on a 1920x1080 display a 400-high shell at y=900 ends at 1300, so y becomes
	 * 1080-400-40=640.
	 */
	protected void fitToDisplay() {
		Rectangle displayBounds = display.getBounds();
		Rectangle shellBounds = shell.getBounds();
		shellBounds.height = Math.min(shellBounds.height, displayBounds.height - 40);
		shellBounds.width = Math.min(shellBounds.width, displayBounds.width);
		if ((shellBounds.x + shellBounds.width) > displayBounds.width) {
			shellBounds.x = displayBounds.width - shellBounds.width;
		}
		if ((shellBounds.y + shellBounds.height) > displayBounds.height) {
			shellBounds.y = displayBounds.height - shellBounds.height - 40;
		}
		shell.setBounds(shellBounds);
	}

	/**
	 * True minimizes and excludes every minimizable widget, and false restores them. The parent is
	 * laid out again at each step of the walk down the tree.
	 */
	protected void makeAllOptionaleExclude(Composite comp, boolean exclude) {
		// Layout data must be a GridData or null; any other type throws ClassCastException.
		GridData gridData = (GridData) comp.getLayoutData();
		if (comp.getData() instanceof SoapGuiLink) {
			SoapGuiLink soapGuiLink = (SoapGuiLink) comp.getData();
			if (soapGuiLink.getSoapGuiWidget().isMinimalizebar()) {
				soapGuiLink.getSoapGuiWidget().setMinimalized(exclude);
				if (gridData != null) {
					gridData.exclude = exclude;
					comp.setVisible(!exclude);
				}
			}
		}
		// Every visited composite must have a parent; from requestPanel's composite down, the
		// scroll panel is the top one.
		Composite p = comp.getParent();
		p.layout(true);
		p.pack();

		for (Control control : comp.getChildren()) {
			if (control instanceof Composite) {
				Composite c = (Composite) control;
				makeAllOptionaleExclude(c, exclude);
			}
		}
	}

	/**
	 * Minimises only minimisable widgets whose text is empty, so optional fields that already hold
	 * a value stay visible; getText must not return null.
	 */
	protected void makeAllOptionalNotExistentExclude(Composite comp) {
		GridData gridData = (GridData) comp.getLayoutData();
		if (comp.getData() instanceof SoapGuiLink) {
			SoapGuiLink soapGuiLink = (SoapGuiLink) comp.getData();
			if (soapGuiLink.getSoapGuiWidget().isMinimalizebar() && soapGuiLink.getSoapGuiWidget().getText().equals("")) {
				soapGuiLink.getSoapGuiWidget().setMinimalized(true);
				if (gridData != null) {
					gridData.exclude = true;
					comp.setVisible(false);
				}
			}
		}
		Composite p = comp.getParent();
		p.layout(true);
		p.pack();

		for (Control control : comp.getChildren()) {
			if (control instanceof Composite) {
				Composite c = (Composite) control;
				makeAllOptionalNotExistentExclude(c);
			}
		}
	}

	/**
	 * Walks the composite tree and lays out and packs each node's parent, touching no widget data.
	 */
	protected void setRandoms(Composite comp) {
		// refresh
		Composite p = comp.getParent();
		p.layout(true);
		p.pack();

		for (Control control : comp.getChildren()) {
			if (control instanceof Composite) {
				Composite c = (Composite) control;
				setRandoms(c);
			}
		}
	}

	/**
	 * @param comp
	 * @param ret
	 *            [0] = isOptional, [1] = isRequired
	 */
	protected boolean[] getMinRequired(Composite comp, boolean[] ret) {
		// Flags are only ever set to true, never reset, so each result reflects whatever the array
		// held before the call as well as this tree.
		if (comp.getData() instanceof SoapGuiLink) {
			SoapGuiLink soapGuiLink = (SoapGuiLink) comp.getData();

			if (soapGuiLink.getSoapGuiWidget().isMinimalizebar()) {
				if (soapGuiLink.getSoapGuiWidget().isMinimalized()) {
					ret[0] = true;
				}
				if (!soapGuiLink.getSoapGuiWidget().isMinimalized()) {
					ret[1] = true;
				}
			}
		}

		for (Control control : comp.getChildren()) {
			if (control instanceof Composite) {
				Composite c = (Composite) control;
				getMinRequired(c, ret);
			}
		}
		return ret;
	}

	@Override
	public void checkActions() {
		boolean[] enables = new boolean[2];

		// Both calls fill the same array over the same tree, so the second returns the same flags;
		// e.g. one hidden and one shown optional field enable both actions.
		actionAllVisible.setEnabled(getMinRequired(requestPanel.getComposite(), enables)[0]);
		requiredAction.setEnabled(getMinRequired(requestPanel.getComposite(), enables)[1]);

		for (String opt : getNotVisibleOptionals()) {
			LOG.debug("not Visible :" + opt);
		}

		// The stored list is overwritten with the current minimised paths; isVisible reads it on
		// the next build to start those fields hidden.
		SoapGuiDialogSettings settings = ProjectPreferences.getInstance().getProjectSettings(preferencePath, preferencePath.getMaxPath());
		if (settings == null) {
			settings = new SoapGuiDialogSettings(preferencePath.getMaxPath());
		}

		settings.put("optionalElements", getNotVisibleOptionals());
		ProjectPreferences.getInstance().setProjectSettings(preferencePath, settings);
	}

	/**
	 * Returns false only when the name exactly equals a stored entry; with no stored settings
	 * every field counts as visible.
	 */
	protected boolean isVisible(String name) {
		SoapGuiDialogSettings settings = ProjectPreferences.getInstance().getProjectSettings(preferencePath, preferencePath.getMaxPath());
		if (settings != null) {
			for (String optionalElement : settings.getArray("optionalElements")) {
				if (optionalElement.equals(name)) {
					return false;
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Collects the path of each minimised, minimisable widget in depth-first order.
	 */
	public String[] getNotVisibleOptionals() {
		List<String> list = new ArrayList<String>();
		getNotVisibleOptionals(list, requestPanel.getComposite());
		return list.toArray(new String[list.size()]);
	}

	public void getNotVisibleOptionals(List<String> list, Composite comp) {
		if (comp.getData() instanceof SoapGuiLink) {
			SoapGuiLink soapGuiLink = (SoapGuiLink) comp.getData();
			if (soapGuiLink.getSoapGuiWidget().isMinimalizebar() && soapGuiLink.getSoapGuiWidget().isMinimalized()) {
				String path = soapGuiLink.getWsdlObject().getPath().getMaxPath();
				list.add(path);
			}
		}
		for (Control control : comp.getChildren()) {
			if (control instanceof Composite) {
				Composite c = (Composite) control;
				getNotVisibleOptionals(list, c);
			}
		}
	}

	/**
	 * No duplicate check; a child added twice is disposed on the first pass of the close loop and
	 * skipped on the second, as it is already disposed.
	 */
	public void addChildDialog(SOAPDialog child) {
		this.childDialogs.add(child);
	}

}
