/*
 * Holds an address as five independent String properties, all null until set; the setters store
 * values as given, with no checks.
 */
package eu.belmetia.soapgui.test.endpoint;

/**
 * Bean whose getter/setter pairs form the bound properties of an address.
 */
public class Address {

	private String city;
	private String country;
	/**
	 * House number and zip code are Strings, so values with letters or leading zeros are kept
	 * exactly as given.
	 */
	private String houseNumber;
	private String street;
	private String zipCode;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
}
