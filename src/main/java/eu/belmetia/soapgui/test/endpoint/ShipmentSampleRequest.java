package eu.belmetia.soapgui.test.endpoint;

import java.util.Date;

/**
 * Bean whose getter/setter pair forms the bound property of the sample request.
 */
public class ShipmentSampleRequest {

	/**
	 * Stays null until set; the Date is stored as given, not copied.
	 */
	private Date entryDateTo;

	public Date getEntryDateTo() {
		return entryDateTo;
	}

	public void setEntryDateTo(Date entryDateTo) {
		this.entryDateTo = entryDateTo;
	}
}
