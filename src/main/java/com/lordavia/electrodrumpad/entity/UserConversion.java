/*
 * Holds a String id and four int fields, user_sign_num, user_chare_num, user_conversion and
 * user_advertis_num, with plain getters and setters. There is no validation, so negative values
 * are stored as given.
 */
package com.lordavia.electrodrumpad.entity;

public class UserConversion {
	/**
	 * The id is a String here, unlike the int ids of User2 and UserCourse.
	 */
	private String id;
	/**
	 * 签到次数
	 */
	private int user_sign_num;
	/**
	 * 刷卡次数
	 */
	private int user_chare_num;
	/**
	 * 用户当前累计转换比例
	 */
	private int user_conversion;

	/**
	 * 看广告次数
	 */
	private int user_advertis_num;

	public String getId() {
		return id;
	}

	public int getUser_advertis_num() {
		return user_advertis_num;
	}

	public int getUser_chare_num() {
		return user_chare_num;
	}

	public int getUser_conversion() {
		return user_conversion;
	}

	public int getUser_sign_num() {
		return user_sign_num;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUser_advertis_num(int user_advertis_num) {
		this.user_advertis_num = user_advertis_num;
	}

	public void setUser_chare_num(int user_chare_num) {
		this.user_chare_num = user_chare_num;
	}

	public void setUser_conversion(int user_conversion) {
		this.user_conversion = user_conversion;
	}

	public void setUser_sign_num(int user_sign_num) {
		this.user_sign_num = user_sign_num;
	}


    /**
     * Prints id and three of the four ints; user_advertis_num is left out.
     */
    @Override
    public String toString() {
        return "UserConversion{" +
                "id='" + id + '\'' +
                ", user_sign_num=" + user_sign_num +
                ", user_chare_num=" + user_chare_num +
                ", user_conversion=" + user_conversion +
                '}';
    }

}
