/*
 * Holds one carousel banner: an id, a ResponseUrl image, a detail type and detail string, a banner
 * type, a weight and an attached SoundPacketBean. Every field is set by the single constructor and
 * can be replaced later through setters, with no checks on any value.
 */
package com.lordavia.electrodrumpad.entity;

import com.lordavia.electrodrumpad.entity.http.ResponseUrl;

/**
 * 封装轮播图数据
 */
public class BannerBean {
	public static final int FREE_TYPE = 0;
	public static final int LEVER_TYPE = 1;
	private int id;
	private ResponseUrl banner_url;
	private int details_type;
	private String details;
	private int banner_type;
	private SoundPacketBean bean;
	private int weight;

	/**
	 * The only constructor takes all seven values, with weight before the SoundPacketBean, the
	 * reverse of the field order, so positional calls must follow this order.
	 */
	public BannerBean(int id, ResponseUrl banner_url, int details_type,
			String details, int banner_type, int weight, SoundPacketBean bean) {
		this.id = id;
		this.banner_url = banner_url;
		this.details_type = details_type;
		this.details = details;
		this.banner_type = banner_type;
		this.bean = bean;
		this.weight = weight;
	}

	public int getBanner_type() {
		return this.banner_type;
	}

	public ResponseUrl getBanner_url() {
		return this.banner_url;
	}

	public String getDetails() {
		return this.details;
	}

	public int getDetails_type() {
		return this.details_type;
	}

	public int getId() {
		return this.id;
	}

	/**
	 * The bean field is exposed as music through getMusic and setMusic.
	 */
	public SoundPacketBean getMusic() {
		return this.bean;
	}

	public int getWeight() {
		return this.weight;
	}

	public void setBanner_type(int banner_type) {
		this.banner_type = banner_type;
	}

	public void setBanner_url(ResponseUrl banner_url) {
		this.banner_url = banner_url;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setDetails_type(int details_type) {
		this.details_type = details_type;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMusic(SoundPacketBean bean) {
		this.bean = bean;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
}
