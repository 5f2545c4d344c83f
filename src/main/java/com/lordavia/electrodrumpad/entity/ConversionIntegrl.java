/*
 * Groups a count with one Conversion and one UserConversion, exposed through plain accessors that
 * store references as given. toString embeds the two objects' own toString output and prints null
 * for either one when unset.
 */
package com.lordavia.electrodrumpad.entity;

public class ConversionIntegrl {

	private int num;
	private Conversion conversion;
	private UserConversion user_conversion;

	public Conversion getConversion() {
		return this.conversion;
	}

	public int getNum() {
		return this.num;
	}

	public UserConversion getUser_conversion() {
		return this.user_conversion;
	}

	public void setConversion(Conversion conversion) {
		this.conversion = conversion;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setUser_conversion(UserConversion user_conversion) {
		this.user_conversion = user_conversion;
	}

	public String toString() {
		return "ConversionIntegrl{num=" + this.num + ", conversion="
				+ this.conversion + ", user_conversion=" + this.user_conversion
				+ '}';
	}
}
