/*
 * Holds one value of each of five simple types; each is read and written only through its getter
 * and setter, with no checks.
 */
package eu.belmetia.soapgui.test.endpoint;

import java.util.Date;

/**
 * Bean with one property per simple type, so the generated schema covers boolean, byte, date,
 * double and float.
 */
public class AllTypes {

	/**
	 * The boolean getter is named isBooleanValue, the JavaBeans form for a primitive boolean,
	 * while the other four use get.
	 */
	private boolean booleanValue;
	private byte byteValue;
	/**
	 * Only dateValue can be null; the primitive properties start at false or zero.
	 */
	private Date dateValue;
	private double doubleValue;
	private float floatValue;

	public boolean isBooleanValue() {
		return booleanValue;
	}

	public void setBooleanValue(boolean booleanValue) {
		this.booleanValue = booleanValue;
	}

	public byte getByteValue() {
		return byteValue;
	}

	public void setByteValue(byte byteValue) {
		this.byteValue = byteValue;
	}

	public Date getDateValue() {
		return dateValue;
	}

	public void setDateValue(Date dateValue) {
		this.dateValue = dateValue;
	}

	public double getDoubleValue() {
		return doubleValue;
	}

	public void setDoubleValue(double doubleValue) {
		this.doubleValue = doubleValue;
	}

	public float getFloatValue() {
		return floatValue;
	}

	public void setFloatValue(float floatValue) {
		this.floatValue = floatValue;
	}
}
