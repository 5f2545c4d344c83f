/*
 * Holds a version and an array of CourseBar items; getData returns the stored array itself, and
 * toString prints it through Arrays.toString, which yields null for a null array.
 */
package com.lordavia.electrodrumpad.entity;

import java.util.Arrays;

public class Course {

	private CourseBar[] data;
	private int version;

	public CourseBar[] getData() {
		return this.data;
	}

	public int getVersion() {
		return this.version;
	}

	public void setData(CourseBar[] data) {
		this.data = data;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String toString() {
		return "Course{version=" + this.version + ", data="
				+ Arrays.toString(this.data) + '}';
	}
}
