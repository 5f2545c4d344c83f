/*
 * Serializable pair of order strings, order_info and out_trade_no, with plain accessors; its
 * serialVersionUID is fixed at 1 rather than derived from the class structure.
 */
package com.lordavia.electrodrumpad.entity;

import java.io.Serializable;

public class AliPayOrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String order_info;
	private String out_trade_no;

	public String getOrder_info() {
		return this.order_info;
	}

	public String getOut_trade_no() {
		return this.out_trade_no;
	}

	public void setOrder_info(String order_info) {
		this.order_info = order_info;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}
}
