/*
 * Packet metadata extended with a uuid and a lead_code. Equality uses the inherited id alone, like
 * SoundPacketBean's rule, but an object of that class is never equal to this one.
 */
package com.lordavia.electrodrumpad.entity;

public class SoundPacketLeadBean extends SoundPacketBase {
    private String uuid;
    private String lead_code;

    /**
     * uuid and lead_code stay null with this constructor until their setters run.
     */
    public SoundPacketLeadBean(long id, String packet_name, int consume) {
        super(packet_name, consume, id);
    }

    @Override
    public boolean equals(Object o) {
        // Null, or a SoundPacketBean with the same id, gives false.
        if (o instanceof SoundPacketLeadBean) {
            SoundPacketLeadBean other = (SoundPacketLeadBean) o;
            return other.getId() == this.getId();

        }
        return false;
    }

    public String getLead_code() {
        return lead_code;
    }

    public String getUuid() {
        return uuid;
    }

    public void setLead_code(String lead_code) {
        this.lead_code = lead_code;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Shows only the uuid and the inherited packet URL.
     */
    @Override
    public String toString() {
        return "SoundPacketLeadBean{" +
                "uuid='" + uuid + '\'' +
                "url='" + getPacket_url() + '\'' +
                '}';
    }

    public SoundPacketLeadBean(long id, String uuid, String lead_code, String packet_name, String artist,
                               int artist_id, int get_type, int consume, String packet_url, String icon_url,
                               String type, String listen_url, int padModel, String expand, int music_model,
                               int diffculty, int has_course, String updated_at, int packet_info_version) {
        // has_course maps to true only when it equals 1. The remaining arguments are reordered
        // into SoundPacketBase's positional sequence.
        super(packet_name, packet_url, padModel, artist_id, artist, diffculty, music_model, expand, get_type, listen_url, icon_url, consume, type, has_course == 1, id, updated_at, packet_info_version);
        this.uuid = uuid;
        this.lead_code = lead_code;
    }
}
