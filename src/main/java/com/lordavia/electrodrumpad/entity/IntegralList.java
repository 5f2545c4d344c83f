/*
 * Points history entry whose fields follow the JSON sample below. Most members are plain
 * accessors. getI_type turns the numeric type code into a localized label through the given
 * Context, so it needs a Context that can resolve the app's string resources. The timestamps are
 * held as Date objects.
 */
package com.lordavia.electrodrumpad.entity;

import android.content.Context;

import com.lordavia.electrodrumpad.R;

import java.util.Date;

/**
 * 云乐积分列表
 */
public class IntegralList {
    /**
     "id": 1,
     "e_user_id": 1,
     "i_type": 3,
     "explain": "后台赠送",
     "num": 480,
     "symbol": "+++++------",
     "created_at": "2019-07-10T19:13:05Z",
     "updated_at": "2019-07-10T19:13:05Z"
     */

    private int id;
    private int e_user_id;
    private int i_type;
    private String explain;
    private int num;
    private String symbol;
    private Date created_at;
    private Date updated_at;

    public Date getCreated_at() {
        return created_at;
    }

    public int getE_user_id() {
        return e_user_id;
    }

    public String getExplain() {
        return explain;
    }

    /**
     * Returns text rather than the raw code. Each known code from 0 to 10 picks one string
     * resource, and any other value yields an empty string. Example: i_type 3 returns the text of
     * R.string.integral_get_watch_ad, while 11 or -1 returns "". The Context is dereferenced only
     * for codes in that range.
     */
    public String getI_type(Context context) {
        switch (i_type){
            case 0://  "签到";
                return context.getString(R.string.integral_get_sign_in);
            case 1://  "分享";
                return context.getString(R.string.integral_get_share);
            case 2://  "系统赠送积分";
                return context.getString(R.string.info1);
            case 3://  "观看视频";
                return context.getString(R.string.integral_get_watch_ad);
            case 4://"去广告";
                return context.getString(R.string.label_no_ad);
            case 5://  "解锁云乐包";
                return context.getString(R.string.deblocking_music);
            case 6://  "赠送礼物";
                return context.getString(R.string.present_integral);
            case 7://  "新手教程";
                return context.getString(R.string.customs_clearance_tutorial);
            case 8://  "好评分享";
                return context.getString(R.string.share_the_app);
            case 9://  "黄金主持人";
                return  context.getString(R.string.vip_presenter);
            case 10://  "亮起谱面";
                return  context.getString(R.string.unlock_lights);
            default:
                return "";
        }
    }

    public int getId() {
        return id;
    }

    public int getNum() {
        return num;
    }

    public String getSymbol() {
        return symbol;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public void setE_user_id(int e_user_id) {
        this.e_user_id = e_user_id;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    /**
     * Stores the raw code. Apart from toString, the only reader is getI_type(Context), which
     * returns a label, because there is no plain int getter.
     */
    public void setI_type(int i_type) {
        this.i_type = i_type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Prints i_type as the raw number, and prints the dates through Date.toString in the default
     * time zone.
     */
    @Override
    public String toString() {
        return "IntegralList{" +
                "id=" + id +
                ", e_user_id=" + e_user_id +
                ", i_type=" + i_type +
                ", explain='" + explain + '\'' +
                ", num=" + num +
                ", symbol='" + symbol + '\'' +
                ", created_at=" + created_at +
                ", updated_at=" + updated_at +
                '}';
    }
}
