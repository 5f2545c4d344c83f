/*
 * Models one banner entry from a server response: its id, a url object, a details_type code that
 * decides how details is read (see the field comment), a banner_type, an attached ResponseMusic
 * and a weight. The constructor sets every field except weight, which stays 0 until setWeight is
 * called. toString also leaves weight out.
 */
package com.lordavia.electrodrumpad.entity.http;

public class ResponseBanner {
    public final static int FREE_TYPE =0;
    public final static int LEVER_TYPE =1;
    /**
     * id：广告ID；
     * details_type: int, 1-18 获得乐谱，2-19 获得乐器包，3-跳转链接，4-内部跳转，0-00 仅显示，不跳转;
     * details：string 实际跳转的值，可能是乐谱、乐器包的ID，也可能是链接的URL，也可能是内部继续跳转；
     * banner_type：int，1-18 每日乐谱获得多个乐谱的详细信息，0-00 普通Banner
     * music :music对用的乐谱对象;
     * banner_url :url;
     */
    private int id;
    private ResponseUrl banner_url;
    private int details_type;
    /**
     * details is a string whether it carries an id or a URL, so for the id cases the reader must
     * parse it back to a number. For example, details_type 2 with details "15" points at packet id
     * 15.
     */
    private String details;
    private int banner_type;
    /**
     * The constructor stores music without checks, so it is null whenever the caller passes null,
     * and code calling getMusic must allow for that.
     */
    private ResponseMusic music;
    private int weight; //权重

    public ResponseBanner(int id, ResponseUrl banner_url, int details_type, String details, int banner_type, ResponseMusic music) {
        this.id = id;
        this.banner_url = banner_url;
        this.details_type = details_type;
        this.details = details;
        this.banner_type = banner_type;
        this.music = music;
    }

    public int getBanner_type() {
        return banner_type;
    }

    public ResponseUrl getBanner_url() {
        return banner_url;
    }

    public String getDetails() {
        return details;
    }

    public int getDetails_type() {
        return details_type;
    }

    public int getId() {
        return id;
    }

    public ResponseMusic getMusic() {
        return music;
    }



    public int getWeight() {
        return weight;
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

    public void setMusic(ResponseMusic music) {
        this.music = music;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        return "ResponseBanner{" +
                "id=" + id +
                ", banner_url=" + banner_url +
                ", details_type=" + details_type +
                ", details='" + details + '\'' +
                ", music=" + music +
                ", banner_type=" + banner_type +
                '}';
    }
}
