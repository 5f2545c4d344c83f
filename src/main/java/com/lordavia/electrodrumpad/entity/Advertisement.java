/*
 * Holds a count and a list of VipList entries with plain accessors; the getter returns the stored
 * list itself, not a copy.
 */
package com.lordavia.electrodrumpad.entity;

import java.util.List;

public class Advertisement {

	private int num;
	private List<VipList> vip_list;

	public int getNum() {
		return this.num;
	}

	public List<VipList> getVip_list() {
		return this.vip_list;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setVip_list(List<VipList> vip_list) {
		this.vip_list = vip_list;
	}

	public String toString() {
		return "Advertisement{vip_list=" + this.vip_list + ", num=" + this.num
				+ "}";
	}
}
