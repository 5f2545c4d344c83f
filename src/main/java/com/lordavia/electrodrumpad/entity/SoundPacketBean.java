/*
 * Extends the packet metadata with per-bean fields: collection state, a remote id, current get
 * type, download count, and local and remote packet versions. equals uses the inherited id alone,
 * and showMusicType turns the string type code into a genre label.
 */
package com.lordavia.electrodrumpad.entity;

public class SoundPacketBean extends SoundPacketBase {
    private int collect_state;

    private long remote_id;
    private int currentGetType;
    private int download_num;
    private int packet_version;
    private int remote_packet_version;

    /**
     * These constants are Strings, not ints, so any comparison with them must use equals.
     */
    public static final String MY_SOUND = "1";

    public static final String SERVER_SOUND = "0";

    public static final String TO_LEAD_SOUND = "2";

    /**
     * Only remote_id is set and id stays 0, so every bean built this way compares equal to the
     * others until setId is called.
     */
    public SoundPacketBean(long remote_id) {
        super();
        this.remote_id = remote_id;
    }

    /**
     * Equality rests only on getId. Two beans with the same id are equal even when their names,
     * remote_id or versions differ, while null or any other class, including SoundPacketLeadBean,
     * is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SoundPacketBean) {
            SoundPacketBean other = (SoundPacketBean) o;
            return other.getId() == this.getId();

        }
        return false;
    }

    public int getCollect_state() {
        return collect_state;
    }

    public int getCurrentGetType() {
        return currentGetType;
    }

    public int getDownload_num() {
        return download_num;
    }

    public int getPacket_version() {
        return packet_version;
    }

    public long getRemote_id() {
        return remote_id;
    }

    public int getRemote_packet_version() {
        return remote_packet_version;
    }

    public void setCollect_state(int collect_state) {
        this.collect_state = collect_state;
    }

    public void setCurrentGetType(int currentGetType) {
        this.currentGetType = currentGetType;
    }

    public void setDownload_num(int download_num) {
        this.download_num = download_num;
    }

    public void setPacket_version(int packet_version) {
        this.packet_version = packet_version;
    }

    public void setRemote_id(long remote_id) {
        this.remote_id = remote_id;
    }

    public void setRemote_packet_version(int remote_packet_version) {
        this.remote_packet_version = remote_packet_version;
    }

    public String showMusicType() {
        // Switching on a null String throws NullPointerException, so a null type becomes an empty
        // label first.
        if (getType() == null) {
            return "";
        }

        // Matching is on exact text: "3" gives "Bass", while "6", "03" or " 3" fall through to the
        // empty string.
        switch (getType()) {
            case "1":
                return "House";
            case "2":
                return "Trap";
            case "3":
                return "Bass";
            case "4":
                return "Moombathon";
            case "5":
                return "Others";
        }
        return "";
    }

    /**
     * Prints id, name, this bean's own fields, updated_at and type; artist, padModel, packet_url
     * and the other parent fields are left out.
     */
    @Override
    public String toString() {
        return "SoundPacketBean{" +
                ", id='" + getId() + '\'' +
                ", packet_name='" + getPacket_name() + '\'' +
                "collect_state=" + collect_state +
                ", remote_id=" + remote_id +
                ", updated_at='" + getUpdated_at() + '\'' +
                ", currentGetType=" + currentGetType +
                ", download_num=" + download_num +
                ", packet_version=" + packet_version +
                ", remote_packet_version=" + remote_packet_version +
                ", type=" + getType() +
                '}';
    }

    /**
     * The parameter order differs from the parent's: id comes first here but last in
     * SoundPacketBase(packet_name, consume, id).
     */
    public SoundPacketBean(long id, String packet_name, int consume) {
        super(packet_name, consume, id);
    }

    public SoundPacketBean(long id, long remote_id, String packet_name, String artist, int artist_id,
                           int get_type, int consume, int collect_state, String packet_url, String icon_url,
                           String type, String listen_url, int has_course, int padModel, String expand,
                           int currentGetType, int music_model, int diffculty, String updated_at,
                           int download_num, int packet_version, int remote_packet_version, int packet_info_version) {
        // has_course arrives as an int and becomes true only for exactly 1; 0, 2 or -1 all map to
        // false.
        super(packet_name, packet_url, padModel, artist_id, artist, diffculty, music_model, expand, get_type, listen_url, icon_url, consume, type, has_course == 1, id, updated_at, packet_info_version);
        this.collect_state = collect_state;
        this.currentGetType = currentGetType;
        this.download_num = download_num;
        this.remote_id = remote_id;
        this.packet_version = packet_version;
        this.remote_packet_version = remote_packet_version;
    }

}
