/*
 * Holds one sound packet's metadata on top of SoundPacket, which keeps the packet name and URL.
 * SoundPacketBean and SoundPacketLeadBean fill it through the long positional constructor, and
 * other callers use the short constructors plus setters. isExitWholeCacheFile asks CacheDirs for
 * the packet's cache directory and decides from padModel and the number of entries there whether
 * the packet counts as complete. praseJsonFile binds a res.info JSON file in a given directory to
 * any class with Gson.
 */
package com.lordavia.electrodrumpad.entity;

import com.google.gson.Gson;
import com.lordavia.electrodrumpad.engine.entity.SoundPacket;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.minionscore.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class SoundPacketBase extends SoundPacket {

    /**
     * Pad layout codes stored in padModel. isExitWholeCacheFile maps each one to the minimum entry
     * count it expects in the cache directory, and any other value makes that check return false.
     */
    public static final int PADMODEL_48_OLD = 1;
    public static final int PADMODEL_24 = 2;
    public static final int PADMODEL_12 = 3;
    public static final int PADMODEL_12_TWO = 4;
    public static final int PADMODEL_12_N = 5;

    /**
     * Named values for music_model; this class stores that field as given and never checks it
     * against them.
     */
    public static final int MUSIC_MODEL_FREE = 0;
    public static final int MUSIC_MODEL_LEVEL = 1;

    private String updated_at;

    private String artist;
    private String icon_url;
    private String expand;
    private String listen_url;

    /**
     * These initial values last only with the short and no-argument constructors; the full
     * constructor overwrites padModel, artist_id and packet_info_version with its arguments.
     */
    private int padModel = PADMODEL_48_OLD;
    private long id;
    private int artist_id = -2;
    private int get_type;
    private int consume;
    private int packet_info_version = 0;
    private int music_model;
    private int diffculty;
    private String type;

    private boolean has_course;
    /**
     * No constructor sets this, so it stays null until setLastCoure is called.
     */
    private CourseBase lastCoure;

    /**
     * Arguments are positional and their order differs from the field order: artist_id comes
     * before artist, and id and updated_at sit near the end. Subclasses must pass them in exactly
     * this sequence. packet_name and packet_url go to SoundPacket first, because super must run
     * before anything else.
     */
    public SoundPacketBase(String packet_name, String packet_url, int padModel, int artist_id, String artist, int diffculty, int music_model,
                           String expand, int get_type, String listen_url, String icon_url, int consume, String type, boolean has_course, long id, String updated_at,
                           int packet_info_version) {
        super(packet_name, packet_url);
        this.padModel = padModel;
        this.artist_id = artist_id;
        this.artist = artist;
        this.diffculty = diffculty;
        this.music_model = music_model;

        this.expand = expand;
        this.get_type = get_type;
        this.listen_url = listen_url;
        this.icon_url = icon_url;
        this.consume = consume;
        this.type = type;
        this.has_course = has_course;

        this.id = id;
        this.updated_at = updated_at;
        this.packet_info_version = packet_info_version;

    }

    /**
     * Opens packetFilesPath, the platform separator and res.info, decodes the file as UTF-8 and
     * lets Gson bind the JSON to className. A missing file raises FileNotFoundException from the
     * stream constructor, and Gson's unchecked parse errors pass straight through.
     */
    private <T> T praseJsonFile(String packetFilesPath, Class<T> className) throws FileNotFoundException, UnsupportedEncodingException {
        FileInputStream in = null;
        InputStreamReader isr = null;
        try {
            in = new FileInputStream(packetFilesPath + File.separator + "res.info");
            isr = new InputStreamReader(in, StandardCharsets.UTF_8);
            Gson gson = new Gson();
            T info = gson.fromJson(isr, className);
            return info;
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.warn("close InputStream error.", e);
                }
            if (isr != null)
                try {
                    isr.close();
                } catch (IOException e) {
                    Logger.warn("close InputStream error.", e);
                }
        }
    }


    public String getArtist() {
        return artist;
    }

    public int getArtist_id() {
        return artist_id;
    }

    public int getConsume() {
        return consume;
    }

    public int getDiffculty() {
        return diffculty;
    }

    public String getExpand() {
        // A null expand is reported as "0", so callers never get null here, even though the field
        // itself can still hold null.
        return expand == null ? "0" : expand;
    }

    public int getGet_type() {
        return get_type;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public long getId() {
        return id;
    }

    public CourseBase getLastCoure() {
        return lastCoure;
    }

    public String getListen_url() {
        return listen_url;
    }

    public int getMusic_model() {
        return music_model;
    }

    public int getPacket_info_version() {
        return packet_info_version;
    }

    public int getPadModel() {
        return padModel;
    }

    public String getType() {
        return type;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    /**
     * Counts every entry listFiles returns, subdirectories included. PADMODEL_48_OLD needs at
     * least 49 entries, PADMODEL_24 and PADMODEL_12_TWO need at least 25, and PADMODEL_12 needs at
     * least 13. For example, a PADMODEL_24 packet with 24 entries gives false and with 25 gives
     * true. PADMODEL_12_N returns true without looking at the count, once the directory resolves
     * and lists.
     */
    public boolean isExitWholeCacheFile() {
        File packetDir = CacheDirs.resolvePacketDir(this, false);
        // A null directory from CacheDirs is treated as not cached.
        if (packetDir == null) return false;

        File[] files = packetDir.listFiles();
        // listFiles gives null when the path is not a directory or cannot be read, and that is
        // treated as not cached too.
        if (files == null) return false;

        if (getPadModel() == PADMODEL_48_OLD && files.length >= 49) {
            return true;
        }
        if (getPadModel() == PADMODEL_24 && files.length >= 25) {
            return true;
        }
        if (getPadModel() == PADMODEL_12 && files.length >= 13) {
            return true;
        }
        if (getPadModel() == PADMODEL_12_TWO && files.length >= 25) {
            return true;
        }
        return getPadModel() == PADMODEL_12_N;
    }

    public boolean isHas_course() {
        return has_course;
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

    public void setDiffculty(int diffculty) {
        this.diffculty = diffculty;
    }

    public void setExpand(String expand) {
        this.expand = expand;
    }

    public void setGet_type(int get_type) {
        this.get_type = get_type;
    }

    public void setHas_course(boolean has_course) {
        this.has_course = has_course;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastCoure(CourseBase lastCoure) {
        this.lastCoure = lastCoure;
    }

    public void setListen_url(String listen_url) {
        this.listen_url = listen_url;
    }

    public void setMusic_model(int music_model) {
        this.music_model = music_model;
    }

    public void setPacket_info_version(int packet_info_version) {
        this.packet_info_version = packet_info_version;
    }

    public void setPadModel(int padModel) {
        this.padModel = padModel;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public SoundPacketBase() {
        super();
    }

    public SoundPacketBase(String packet_name) {
        super(packet_name);
    }

    public SoundPacketBase(String packet_name, int consume) {
        super(packet_name);
        this.consume = consume;
    }

    public SoundPacketBase(String packet_name, int consume, long id) {
        super(packet_name);
        this.consume = consume;
        this.id = id;
    }
}
