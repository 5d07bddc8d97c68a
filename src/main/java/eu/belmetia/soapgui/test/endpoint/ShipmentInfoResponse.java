package eu.belmetia.soapgui.test.endpoint;

/**
 * Endpoint code in the package writes the fields directly, skipping the defensive copies in the
 * accessors.
 */
public class ShipmentInfoResponse {
	Address[] adresses;
	AllTypes[] types;

	/**
	 * @return the adresses
	 */
	public Address[] getAdresses() {
		// Shallow copy: the array is new but its Address elements are shared.
		return adresses != null ? adresses.clone() : null;
	}

	/**
	 * @param adresses
	 *            the adresses to set
	 */
	public void setAdresses(Address[] adresses) {
		// Null stays null; otherwise a shallow copy keeps later changes to the caller's array out.
		this.adresses = adresses != null ? adresses.clone() : null;
	}

	/**
	 * @return the types
	 */
	public AllTypes[] getTypes() {
		return types != null ? types.clone() : null;
	}

	/**
	 * @param types
	 *            the types to set
	 */
	public void setTypes(AllTypes[] types) {
		this.types = types != null ? types.clone() : null;
	}

}
