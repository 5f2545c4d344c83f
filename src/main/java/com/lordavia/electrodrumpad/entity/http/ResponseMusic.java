/*
 * Describes one score package as returned by the server. It covers the name and artist, how the
 * score is obtained (get_type and consume), download links, layout codes, difficulty, version,
 * download count, an optional course list, and a nested UserMusic with the current user's flags
 * for it. Everything is plain get/set with no validation. Two fields have two accessor names each,
 * getDownload/getDownload_num and getUserMusic/getUser_music, and both names read and write the
 * same field.
 */
package com.lordavia.electrodrumpad.entity.http;

import com.lordavia.electrodrumpad.entity.CourseBean;

import java.util.List;

/**
 * 获取服务器乐谱的描述信息
 */
public class ResponseMusic {

    /**
     * id ：int  乐谱的ID；
     * packet_name : string 乐谱的名字；
     * artist : string 作者;
     * get_type : int 0-免费 or 1-金币
     * consume  ：int 需要的金币;
     * packet_link：String 服务乐谱下载地址
     * icon_link	：String, 乐谱Icon下载地址；
     * example_link：	String, 乐谱店里下载的地址；
     * music_type ：string 是什么的乐谱；
     * has_course：  boolean 是否有课程；
     * created_at
     * updated_at
     * pad_model : int  Pad的形态，0=2鼓形态，1= 3鼓 or 4鼓 or 5鼓;
     * music_model ：int  乐谱谱面形态：0=两鼓, 乐谱，是用来支持上面 pad_model 字段的；
     * course：{ field CourseBean-> 定义在课表中 }
     * diffculty：int  难度, 1-12
     */

    private int id;
    private String packet_name;
    private String artist;
    /**
     * get_type and consume work as a pair: per the field comment, 0 means free and 1 means coins,
     * with consume giving the amount. For example, get_type 1 with consume 30 costs 30 coins.
     */
    private int get_type;
    private int consume;
    private String packet_link;
    private String icon_link;
    private String example_link;
    private String music_type;
    /**
     * This is a boxed Boolean, so it is null when never set. Unboxing getHas_course() straight
     * into an if condition throws NullPointerException in that case.
     */
    private Boolean has_course;
    private String created_at;
    private String updated_at;
    private int pad_model;
    private int music_model;
    /**
     * diffculty keeps this spelling in the field, getter and setter. The field comment gives a
     * range of 1 to 12, which no setter here enforces.
     */
    private int diffculty;
    private UserMusic user_music;
    private int artist_id;
    /**
     * course stays null when the response has none. setCourse stores the given list reference
     * itself, so later changes to that list show through getCourse.
     */
    private List<CourseBean> course;
    private int download_num;
    private int packet_version;

    public String getArtist() {
        return artist;
    }

    public int getArtist_id() {
        return artist_id;
    }

    public int getConsume() {
        return consume;
    }

    public List<CourseBean> getCourse() {
        return course;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getDiffculty() {
        return diffculty;
    }

    /**
     * getDownload and getDownload_num both return download_num, and setDownload and
     * setDownload_num both write it, so a value set through one name reads back through the other.
     */
    public int getDownload() {
        return download_num;
    }

    public int getDownload_num() {
        return download_num;
    }

    public String getExample_link() {
        return example_link;
    }

    public int getGet_type() {
        return get_type;
    }

    public Boolean getHas_course() {
        return has_course;
    }

    public String getIcon_link() {
        return icon_link;
    }

    public int getId() {
        return id;
    }

    public int getMusic_model() {
        return music_model;
    }

    public String getMusic_type() {
        return music_type;
    }

    public String getPacket_link() {
        return packet_link;
    }

    public String getPacket_name() {
        return packet_name;
    }

    public int getPacket_version() {
        return packet_version;
    }

    public int getPad_model() {
        return pad_model;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    /**
     * getUserMusic and getUser_music return the same user_music reference, and the two setters
     * likewise write the same field.
     */
    public UserMusic getUserMusic() {
        return user_music;
    }

    public UserMusic getUser_music() {
        return user_music;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setArtist_id(int artist_id) {
        this.artist_id = artist_id;
    }

    public void setConsume(int consume) {
        this.consume = consume;
    }

    public void setCourse(List<CourseBean> course) {
        this.course = course;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDiffculty(int diffculty) {
        this.diffculty = diffculty;
    }

    public void setDownload(int download_num) {
        this.download_num = download_num;
    }

    public void setDownload_num(int download_num) {
        this.download_num = download_num;
    }

    public void setExample_link(String example_link) {
        this.example_link = example_link;
    }

    public void setGet_type(int get_type) {
        this.get_type = get_type;
    }

    public void setHas_course(Boolean has_course) {
        this.has_course = has_course;
    }

    public void setIcon_link(String icon_link) {
        this.icon_link = icon_link;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMusic_model(int music_model) {
        this.music_model = music_model;
    }

    public void setMusic_type(String music_type) {
        this.music_type = music_type;
    }

    public void setPacket_link(String packet_link) {
        this.packet_link = packet_link;
    }

    public void setPacket_name(String packet_name) {
        this.packet_name = packet_name;
    }

    public void setPacket_version(int packet_version) {
        this.packet_version = packet_version;
    }

    public void setPad_model(int pad_model) {
        this.pad_model = pad_model;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setUserMusic(UserMusic user_music) {
        this.user_music = user_music;
    }

    public void setUser_music(UserMusic user_music) {
        this.user_music = user_music;
    }

    /**
     * Prints the fields for logging, leaving out artist_id, download_num and packet_version.
     * course and user_music print through their own toString; UserMusic declares none, so it shows
     * as the default class name and hash.
     */
    @Override
    public String toString() {
        return "ResponseMusic{" +
                "id=" + id +
                ", packet_name='" + packet_name + '\'' +
                ", artist='" + artist + '\'' +
                ", get_type=" + get_type +
                ", consume=" + consume +
                ", packet_link='" + packet_link + '\'' +
                ", icon_link='" + icon_link + '\'' +
                ", example_link='" + example_link + '\'' +
                ", music_type='" + music_type + '\'' +
                ", has_course=" + has_course +
                ", created_at='" + created_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", pad_model=" + pad_model +
                ", music_model=" + music_model +
                ", course=" + course +
                ", diffculty=" + diffculty +
                ", user_music=" + user_music +
                '}';
    }

    /**
     * Per-user state attached to a score: an is_collect flag (0 or 1 per its comment), look_status
     * and user_id, all ints that stay 0 until set. Being static, it can be created without an
     * outer ResponseMusic.
     */
    public static class UserMusic {
    /**
     * is_collect ：boolean int 是否被收藏；0 未收藏; 1 已收藏
     * look_status ：int
     * user_id  ：int
     */
    private int is_collect;
    private int user_id;
    private int look_status;

    public int getIs_collect() {
        return is_collect;
    }

    public int getLook_status() {
        return look_status;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public void setLook_status(int look_status) {
        this.look_status = look_status;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
        }
    }
}
