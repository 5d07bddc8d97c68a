package eu.belmetia.soapgui.test.endpoint;

import eu.belmetia.soapgui.test.Person;

import java.util.Date;

/**
 * Bean whose getter/setter pairs form the bound properties of the request.
 */
public class ShipmentInfoRequest {

	private String custNo;
	private int custOrderId;
	private Date entryDateFrom;
	private Date entryDateTo;

	private int startingCustOrderId;
	private int startingOrderDetailId;
	private Date startingEntryDate;

	private Address addressEmbedded;

	private Person person;
	/**
	 * Nonstandard field name; the bound property name follows the getter and setter below, not the
	 * field.
	 */
	private Person BIG_PERSON_KEINE_KONVENTION;

	/**
	 * @return the bIG_PERSON_KEINE_KONVENTION
	 */
	public Person getBIG_PERSON_KEINE_KONVENTION() {
		return BIG_PERSON_KEINE_KONVENTION;
	}

	/**
	 * @param bIGPERSONKEINEKONVENTION
	 *            the bIG_PERSON_KEINE_KONVENTION to set
	 */
	public void setBIG_PERSON_KEINE_KONVENTION(Person bIGPERSONKEINEKONVENTION) {
		// Stores the reference as given, with no copy.
		BIG_PERSON_KEINE_KONVENTION = bIGPERSONKEINEKONVENTION;
	}

	/**
	 * @return the person
	 */
	public Person getPerson() {
		return person;
	}

	/**
	 * @param person
	 *            the person to set
	 */
	public void setPerson(Person person) {
		this.person = person;
	}

	/**
	 * @return the custNo
	 */
	public String getCustNo() {
		return custNo;
	}

	/**
	 * @param custNo
	 *            the custNo to set
	 */
	public void setCustNo(String custNo) {
		this.custNo = custNo;
	}

	/**
	 * @return the custOrderId
	 */
	public int getCustOrderId() {
		return custOrderId;
	}

	/**
	 * @param custOrderId
	 *            the custOrderId to set
	 */
	public void setCustOrderId(int custOrderId) {
		this.custOrderId = custOrderId;
	}

	/**
	 * @return the entryDateFrom
	 */
	public Date getEntryDateFrom() {
		return entryDateFrom;
	}

	/**
	 * @param entryDateFrom
	 *            the entryDateFrom to set
	 */
	public void setEntryDateFrom(Date entryDateFrom) {
		this.entryDateFrom = entryDateFrom;
	}

	/**
	 * @return the entryDateTo
	 */
	public Date getEntryDateTo() {
		// Returns the stored Date reference itself, so callers can change it.
		return entryDateTo;
	}

	/**
	 * @param entryDateTo
	 *            the entryDateTo to set
	 */
	public void setEntryDateTo(Date entryDateTo) {
		this.entryDateTo = entryDateTo;
	}

	/**
	 * @return the startingCustOrderId
	 */
	public int getStartingCustOrderId() {
		return startingCustOrderId;
	}

	/**
	 * @param startingCustOrderId
	 *            the startingCustOrderId to set
	 */
	public void setStartingCustOrderId(int startingCustOrderId) {
		this.startingCustOrderId = startingCustOrderId;
	}

	/**
	 * @return the startingOrderDetailId
	 */
	public int getStartingOrderDetailId() {
		return startingOrderDetailId;
	}

	/**
	 * @param startingOrderDetailId
	 *            the startingOrderDetailId to set
	 */
	public void setStartingOrderDetailId(int startingOrderDetailId) {
		this.startingOrderDetailId = startingOrderDetailId;
	}

	/**
	 * @return the startingEntryDate
	 */
	public Date getStartingEntryDate() {
		return startingEntryDate;
	}

	/**
	 * @param startingEntryDate
	 *            the startingEntryDate to set
	 */
	public void setStartingEntryDate(Date startingEntryDate) {
		this.startingEntryDate = startingEntryDate;
	}

	/**
	 * @return the addressEmbedded
	 */
	public Address getAddressEmbedded() {
		// May be null; shipmentInfo checks for this before reading the city.
		return addressEmbedded;
	}

	/**
	 * @param addressEmbedded
	 *            the addressEmbedded to set
	 */
	public void setAddressEmbedded(Address addressEmbedded) {
		this.addressEmbedded = addressEmbedded;
	}

}
