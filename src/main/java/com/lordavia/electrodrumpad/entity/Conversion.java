/*
 * Plain record for one conversion entry: an id, a name, a course_score, creation and update
 * timestamps, and four count and integral pairs for sign_in, chare, transcribe and advertis.
 * Accessors store and return values unchanged with no validation, so zero or negative counts pass
 * through as given.
 */
package com.lordavia.electrodrumpad.entity;

import java.util.Date;

/**
 * Not Serializable, unlike Config and Artist in this package.
 */
public class Conversion {

	/**
	 * Each *_num field sits beside a matching *_integral field for the same activity; nothing in
	 * this class relates their values.
	 */
	private int advertis_integral;
	private int advertis_num;
	private int chare_integral;
	private int chare_num;
	private String conversion_name;
	private int course_score;
	private Date created_at;
	private int id;
	private int sign_in_integral;
	private int sign_in_num;
	private int transcribe_integral;
	private int transcribe_num;
	private Date updated_at;

	public int getAdvertis_integral() {
		return this.advertis_integral;
	}

	public int getAdvertis_num() {
		return this.advertis_num;
	}

	public int getChare_integral() {
		return this.chare_integral;
	}

	public int getChare_num() {
		return this.chare_num;
	}

	public String getConversion_name() {
		return this.conversion_name;
	}

	public int getCourse_score() {
		return this.course_score;
	}

	/**
	 * java.util.Date is mutable and this getter hands back the stored reference, so changing the
	 * returned Date changes this object; copy it first when edits should stay local.
	 */
	public Date getCreated_at() {
		return this.created_at;
	}

	public int getId() {
		return this.id;
	}

	public int getSign_in_integral() {
		return this.sign_in_integral;
	}

	public int getSign_in_num() {
		return this.sign_in_num;
	}

	public int getTranscribe_integral() {
		return this.transcribe_integral;
	}

	public int getTranscribe_num() {
		return this.transcribe_num;
	}

	public Date getUpdated_at() {
		return this.updated_at;
	}

	public void setAdvertis_integral(int advertis_integral) {
		this.advertis_integral = advertis_integral;
	}

	public void setAdvertis_num(int advertis_num) {
		this.advertis_num = advertis_num;
	}

	public void setChare_integral(int chare_integral) {
		this.chare_integral = chare_integral;
	}

	public void setChare_num(int chare_num) {
		this.chare_num = chare_num;
	}

	public void setConversion_name(String conversion_name) {
		this.conversion_name = conversion_name;
	}

	public void setCourse_score(int course_score) {
		this.course_score = course_score;
	}

	/**
	 * The setters keep the caller's Date instance too, so later changes made by the caller show up
	 * here.
	 */
	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSign_in_integral(int sign_in_integral) {
		this.sign_in_integral = sign_in_integral;
	}

	public void setSign_in_num(int sign_in_num) {
		this.sign_in_num = sign_in_num;
	}

	public void setTranscribe_integral(int transcribe_integral) {
		this.transcribe_integral = transcribe_integral;
	}

	public void setTranscribe_num(int transcribe_num) {
		this.transcribe_num = transcribe_num;
	}

	public void setUpdated_at(Date updated_at) {
		this.updated_at = updated_at;
	}

	/**
	 * String values are wrapped in single quotes and Dates print through Date.toString;
	 * advertis_num does not appear in the output.
	 */
	public String toString() {
		return "Conversion{id=" + this.id + ", conversion_name='"
				+ this.conversion_name + '\'' + ", sign_in_num="
				+ this.sign_in_num + ", chare_num=" + this.chare_num
				+ ", transcribe_num=" + this.transcribe_num
				+ ", sign_in_integral=" + this.sign_in_integral
				+ ", chare_integral=" + this.chare_integral
				+ ", transcribe_integral=" + this.transcribe_integral
				+ ", advertis_integral=" + this.advertis_integral
				+ ", course_score=" + this.course_score + ", created_at="
				+ this.created_at + ", updated_at=" + this.updated_at + '}';
	}
}
