/*
 * Serializable user account holder with User's fields plus a subscription state: expired_at as
 * text, valid_days, and a vip flag that starts false. Apart from getters and setters it offers
 * getHeadImgLocalName, which builds a local file name for a head image from the current time and
 * the image's file name.
 */
package com.lordavia.electrodrumpad.entity;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * 用户信息实体类,增加Vip的变量
 */
public class User2 implements Serializable{
	/**
	 * A fixed serialVersionUID keeps previously serialized objects readable after compatible
	 * changes, such as adding a field. Incompatible changes, such as retyping a field, still break
	 * them.
	 */
	private static final long serialVersionUID = 1L;
	
	private int id;
    private String account;

    private String head_portrait;
    private String e_image;
    private String e_name;
    private int e_sex;
    private String e_birthday;
    private Date created_at;
    private Date updated_at;
    private String user_token;

    private int login_way;
    private String email;
    private String activate;
	private int e_integral;
	/**
	 * Kept as a raw String; this class never parses it.
	 */
	private String expired_at;
	private int valid_days;
	/**
	 * Starts false until setVip is called.
	 */
	private boolean vip = false;

    
    
	public User2() {
		
	}

    public String getAccount() {
        return account;
    }

	public String getActivate() {
		return activate;
	}

	public Date getCreated_at() {
		return created_at;
	}

	public String getE_birthday() {
		return e_birthday;
	}

	public String getE_image() {
		return e_image;
	}

    public int getE_integral() {
        return e_integral;
    }

	public String getE_name() {
		return e_name;
	}

	public int getE_sex() {
		return e_sex;
	}

	public String getEmail() {
		return email;
	}

    public String getExpired_at() {
        return expired_at;
    }

	public String getHead_portrait() {
		return head_portrait;
	}

	public int getId() {
		return id;
	}

	public int getLogin_way() {
		return login_way;
	}

	public Date getUpdated_at() {
		return updated_at;
	}

	public String getUser_token() {
		return user_token;
	}

	public int getValid_days() {
        return valid_days;
    }

	public boolean isVip() {
        return vip;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setActivate(String activate) {
		this.activate = activate;
	}

	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}

	public void setE_birthday(String e_birthday) {
		this.e_birthday = e_birthday;
	}

	public void setE_image(String e_image) {
		this.e_image = e_image;
	}

	public void setE_integral(int e_integral) {
		this.e_integral = e_integral;
	}

	public void setE_name(String e_name) {
		this.e_name = e_name;
	}

	public void setE_sex(int e_sex) {
		this.e_sex = e_sex;
	}

	public void setEmail(String email) {
		this.email = email;
	}

    public void setExpired_at(String expired_at) {
        this.expired_at = expired_at;
    }

	public void setHead_portrait(String head_portrait) {
		this.head_portrait = head_portrait;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLogin_way(int login_way) {
		this.login_way = login_way;
	}

	public void setUpdated_at(Date updated_at) {
		this.updated_at = updated_at;
	}

	public void setUser_token(String user_token) {
		this.user_token = user_token;
	}

    public void setValid_days(int valid_days) {
        this.valid_days = valid_days;
    }

	public void setVip(boolean vip) {
        this.vip = vip;
	}

	/**
	 * Prints the same "User{" label and fields as User's toString. It leaves out expired_at,
	 * valid_days, vip, head_portrait, login_way, email and activate.
	 */
	@Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", account='" + account + '\'' +
                ", e_image='" + e_image + '\'' +
                ", e_name='" + e_name + '\'' +
                ", e_sex='" + e_sex + '\'' +
                ", e_birthday='" + e_birthday + '\'' +
                ", created_at=" + created_at +
                ", updated_at=" + updated_at +
                ", user_token='" + user_token + '\'' +
                ", e_integral=" + e_integral +
                '}';
    }

	public static String getHeadImgLocalName(int userId, String headImgPath) {
		StringBuilder sb = new StringBuilder();
		long time = System.currentTimeMillis();

		String imageName = headImgPath.substring(headImgPath.lastIndexOf(File.separator) + 1);
		
		return sb.append("user_head_").append(time).append("_").append(imageName).toString();
	}
}
