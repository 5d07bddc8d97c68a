package eu.belmetia.soapgui.test;

import java.util.Date;

/**
 * Bean whose getter/setter pairs form the bound properties of a person.
 */
public class Person {

	private Date birthDay;
	private String name;
	/**
	 * Held as a float, so values beyond about seven significant digits are rounded.
	 */
	private float salary;

	public Date getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(Date birthDay) {
		this.birthDay = birthDay;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getSalary() {
		return salary;
	}

	public void setSalary(float salary) {
		this.salary = salary;
	}
}
