/*
 * Plain serializable holder for a user account: a numeric id, account and email strings,
 * head_portrait and the e_ profile fields, created_at and updated_at as Date, user_token,
 * login_way and activate. It has no logic beyond getters, setters and toString.
 */
package com.lordavia.electrodrumpad.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Marked deprecated. User2 carries every field listed here plus expired_at, valid_days and vip,
 * and UserAndVipTime holds a User2.
 */
@Deprecated
public class User implements Serializable {

    /**
     * No serialVersionUID is declared, so the JVM derives one from the class structure. Adding,
     * removing or retyping a field therefore makes previously serialized User objects fail to
     * deserialize.
     */
    private int id;
    private String account;


    private String head_portrait;
    private String e_image;
    private String e_name;
    /**
     * The setter stores any int without a range check.
     */
    private int e_sex;
    private String e_birthday;
    /**
     * Timestamps are Date objects here, while the packet classes keep updated_at as a String.
     */
    private Date created_at;
    private Date updated_at;
    private String user_token;
    private int login_way;
    private String email;
    private String activate;
    private int e_integral;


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

    /**
     * Omits head_portrait, login_way, email and activate.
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


}
