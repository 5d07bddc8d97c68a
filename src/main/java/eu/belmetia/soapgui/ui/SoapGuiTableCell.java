package eu.belmetia.soapgui.ui;

import org.w3c.dom.Element;

/**
 * One table cell: the shown text, the full text or XML for the tooltip (may be null) and the
 * source element. Every value may be null.
 */
public class SoapGuiTableCell {
	private String content;
	private String description;
	private Element element;

	public SoapGuiTableCell(String content, String description, Element element) {
		this.content = content;
		this.description = description;
		this.element = element;
	}

	public String getContent() {
		return content;
	}

	public String getDescription() {
		return description;
	}

	public Element getElement() {
		return element;
	}

	@Override
	public String toString() {
		// A null content gives "null", so toString never returns null. All fields are set once and
		// have no setters.
		return String.valueOf(content);
	}
}
