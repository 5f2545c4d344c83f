/*
 * Serializable record of one artist: id, name, type and three URL strings, each read and written
 * through unchecked accessors.
 */
package com.lordavia.electrodrumpad.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class structure, and
 * edits to its members can make previously serialized Artist objects unreadable.
 */
public class Artist implements Serializable {

	private String artist_name;
	private int artist_type;
	private String banner_url;
	private String frame_url;
	private String icon_url;
	private int id;

	public String getArtist_name() {
		return this.artist_name;
	}

	public int getArtist_type() {
		return this.artist_type;
	}

	public String getBanner_url() {
		return this.banner_url;
	}

	public String getFrame_url() {
		return this.frame_url;
	}

	public String getIcon_url() {
		return this.icon_url;
	}

	public int getId() {
		return this.id;
	}

	public void setArtist_name(String artist_name) {
		this.artist_name = artist_name;
	}

	public void setArtist_type(int artist_type) {
		this.artist_type = artist_type;
	}

	public void setBanner_url(String banner_url) {
		this.banner_url = banner_url;
	}

	public void setFrame_url(String frame_url) {
		this.frame_url = frame_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * String fields are wrapped in single quotes, so a null name prints as artist_name='null'.
	 */
	public String toString() {
		return "Artist{id=" + this.id + ", artist_name='" + this.artist_name
				+ '\'' + ", icon_url='" + this.icon_url + '\''
				+ ", banner_url='" + this.banner_url + '\'' + ", frame_url='"
				+ this.frame_url + '\'' + ", artist_type=" + this.artist_type
				+ '}';
	}
}
