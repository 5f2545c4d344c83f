/*
 * Describes one light kit entry: its identity, name and artist, total light count, cost, packet
 * and cover addresses, whether the user has unlocked it, and its creation time. The constructor
 * sets all of these. get_type is set separately and stays 0 until setGet_type runs. The fields are
 * package-private, so classes in this package can read or change them without the accessors.
 */
package com.lordavia.electrodrumpad.entity;

public class LightKitBean {

    long id;
    String name;
    int light_total;
    String artist_name;
    int consume;
    String packet_url;
    String cover;
    boolean user_unlock;
    String created_at;

    int   get_type;//0通过解锁包  1通过课程解锁灯包


    /**
     * The arguments follow the field order. id is a long, unlike the int ids of the course
     * classes.
     */
    public LightKitBean(long id, String name, int light_total, String artist_name, int consume, String packet_url, String cover, boolean user_unlock, String created_at) {
        this.id = id;
        this.name = name;
        this.light_total = light_total;
        this.artist_name = artist_name;
        this.consume = consume;
        this.packet_url = packet_url;
        this.cover = cover;
        this.user_unlock = user_unlock;
        this.created_at = created_at;
    }


    /**
     * get_type is not set by the constructor, so a caller that needs the value 1 must call
     * setGet_type after construction.
     */
    public int getGet_type() {
        return get_type;
    }

    public void setGet_type(int get_type) {
        this.get_type = get_type;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public int getConsume() {
        return consume;
    }

    public String getCover() {
        return cover;
    }

    public String getCreated_at() {
        return created_at;
    }

    public long getId() {
        return id;
    }

    public int getLight_total() {
        return light_total;
    }

    public String getName() {
        return name;
    }

    public String getPacket_url() {
        return packet_url;
    }

    public boolean isUser_unlock() {
        return user_unlock;
    }

    public void setArtist_name(String artist_name) {
        this.artist_name = artist_name;
    }

    public void setConsume(int consume) {
        this.consume = consume;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLight_total(int light_total) {
        this.light_total = light_total;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPacket_url(String packet_url) {
        this.packet_url = packet_url;
    }

    public void setUser_unlock(boolean user_unlock) {
        this.user_unlock = user_unlock;
    }
}
