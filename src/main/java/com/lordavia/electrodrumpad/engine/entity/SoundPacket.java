/*
 * Models a sound pack as a name, a url and the parsed descriptor of its pads. loadPacketInfo finds
 * the pack directory through CacheDirs and parses its res.info file with a hand-written Gson
 * deserializer that fills defaults for missing keys. savePacketInfo deletes that file and writes
 * the current descriptor back with a plain Gson. Equality and hashing use only packet_url. The
 * nested descriptor and pad types pair resource paths with cached Drawable or track objects.
 * Setting a path marks the cache dirty and storing the object clears the flag, which tells callers
 * when to reload.
 */
package com.lordavia.electrodrumpad.engine.entity;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lordavia.electrodrumpad.music.MusicTrack;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SoundPacket implements Serializable {
    private String packet_name;
    private String packet_url;
    private PacketInfo soundPacketInfo;
    private InputStreamReader mReader;

    public SoundPacket(String packet_name, String packet_url, PacketInfo soundPacketInfo) {
        this.packet_name = packet_name;
        this.packet_url = packet_url;
        this.soundPacketInfo = soundPacketInfo;
    }


    /**
     * Reads path/res.info as UTF-8 and returns the parsed descriptor; a missing file or malformed
     * JSON propagates as an exception to the caller.
     */
    private PacketInfo praseJsonFile(String path) throws Exception {
        FileInputStream is = null;
        InputStreamReader reader = null;
        try {
            //读取json
            is = new FileInputStream(path + File.separator + "res.info");
            reader = new InputStreamReader(is, StandardCharsets.UTF_8);
            GsonBuilder gsonb = new GsonBuilder();
            // Builds the descriptor by hand from the keys version, bpm, bg and data; any other key
            // in the file, such as source, is ignored.
            JsonDeserializer<PacketInfo> jsonDeserializer = new JsonDeserializer<PacketInfo>() {
                public PacketInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                        throws JsonParseException {
                    JsonObject datalist = json.getAsJsonObject();
                    PacketInfo spi = new PacketInfo();
                    // A file without a version key is treated as VERSION_1.
                    if (datalist.has("version")) {
                        spi.setVersion(datalist.get("version").getAsInt());
                    } else {
                        spi.setVersion(PacketInfo.VERSION_1);
                    }
                    if (datalist.has("bpm")) {
                        spi.setBpm(datalist.get("bpm").getAsInt());
                    } else {
                        spi.setBpm(120);
                    }
                    // bg is optional; when it is absent setBg is not called, so bg stays null and
                    // the background is not marked dirty.
                    if (datalist.has("bg")) {
                        spi.setBg(datalist.get("bg").getAsString());
                    }
                    // Without a data key the descriptor keeps the empty list from its field
                    // initializer.
                    if (datalist.has("data")) {
                        JsonArray darr = datalist.get("data").getAsJsonArray();
                        int len = darr.size();
                        List<Packet> darrb = new ArrayList<>();
                        for (int i = 0; i < len; i++) {
                            JsonObject jo = darr.get(i).getAsJsonObject();
                            Packet padbean = new Packet();
                            // name and pad_location are required: if either is missing, get
                            // returns null and the getAsString call throws.
                            padbean.setName(jo.get("name").getAsString());
                            padbean.setPad_location(jo.get("pad_location").getAsString());
                            // The defaults below match the pad field initializers: pad_bg "pad1",
                            // playLoop 1 and volume 100; type and light stay null when absent.
                            if (jo.has("pad_bg")) {
                                padbean.setPad_bg(jo.get("pad_bg").getAsString());
                            } else {
                                padbean.setPad_bg("pad1");
                            }
                            if (jo.has("type")) {
                                padbean.setType(jo.get("type").getAsString());
                            }
                            if (jo.has("playLoop")) {
                                padbean.setPlayLoop(jo.get("playLoop").getAsInt());
                            } else {
                                padbean.setPlayLoop(1);
                            }

                            if (jo.has("key_code")) {
                                padbean.setKey_code(jo.get("key_code").getAsString());
                            } else {
                                padbean.setKey_code(null);
                            }

                            if (jo.has("volume")) {
                                padbean.setVolume(jo.get("volume").getAsInt());
                            } else {
                                padbean.setVolume(100);
                            }

                            // Each element is read as an int, so [0, 4, 8] becomes int[]{0, 4, 8};
                            // an absent key yields null, not an empty array.
                            if (jo.has("bpm_loop_index")) {
                                final JsonArray jsonArray = jo.get("bpm_loop_index").getAsJsonArray();
                                final int locArrLen = jsonArray.size();
                                final int[] locArr = new int[locArrLen];
                                for (int l = 0; l < locArrLen; ++l) {
                                    JsonElement jsonElement = jsonArray.get(l);
                                    locArr[l] = jsonElement.getAsInt();
                                }
                                padbean.setBpm_loop_index(locArr);
                            } else {
                                padbean.setBpm_loop_index(null);
                            }
                            if (jo.has("light")) {
                                padbean.setLight(jo.get("light").getAsString());
                            }
                            darrb.add(padbean);
                        }

                        // setData copies the list, so later changes to darrb do not reach the
                        // descriptor.
                        spi.setData(darrb);
                    }

                    return spi;
                }
            };
            // The adapter is registered only on this local Gson; savePacketInfo uses default
            // reflection, so the two formats agree only on the field names.
            gsonb.registerTypeAdapter(PacketInfo.class, jsonDeserializer);
            Gson ignitionGson = gsonb.create();
            PacketInfo mSoundPacketInfo = ignitionGson.fromJson(reader, PacketInfo.class);
            return mSoundPacketInfo;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger.warn("close InputStream error.", e);
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.warn("close InputStream error.", e);
                }
            }
        }
    }

    /**
     * Two packs with null urls are equal, and both hash to 0.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SoundPacket && TextUtils.equals(((SoundPacket) o).packet_url, packet_url);
    }

    @Override
    public int hashCode() {
        return packet_url == null ? 0 : packet_url.hashCode();
    }

    public String getPacket_name() {
        return packet_name;
    }

    public String getPacket_url() {
        return packet_url;
    }

    public PacketInfo getSoundPacketInfo() {
        return soundPacketInfo;
    }

    /**
     * A null or empty url returns early and leaves the current descriptor untouched.
     */
    public void loadPacketInfo() throws Exception {
        if (TextUtils.isEmpty(packet_url))
            return;
        File dir = CacheDirs.getPacketDir(this);
        String path = dir.getAbsolutePath();
        // Replaces the whole descriptor, dropping any cached Drawables and light tracks held by
        // the old one.
        soundPacketInfo = praseJsonFile(path);
    }

    public void savePacketInfo() throws IOException {
        File dir = CacheDirs.getPacketDir(this);
        OutputStream os = null;
        Writer writer = null;
        try {
            String path = dir.getAbsolutePath() + File.separator + "res.info";
            // The old file is deleted before writing, so a failure after this point leaves no
            // res.info behind.
            FileUtils.delete(path);
            // Reflection skips the transient Drawable and track fields but writes source, version
            // and the dirty flags.
            String json = new Gson().toJson(soundPacketInfo);
            os = new FileOutputStream(path);
            writer = new OutputStreamWriter(os, StandardCharsets.UTF_8);
            writer.write(json);
            writer.flush();
            writer.close();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Logger.warn("close InputStream error.", e);
                }
            }

            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Logger.warn("close InputStream error.", e);
                }
            }
        }
    }

    public void setPacket_name(String packet_name) {
        this.packet_name = packet_name;
    }

    public void setPacket_url(String packet_url) {
        this.packet_url = packet_url;
    }

    public void setSoundPacketInfo(PacketInfo soundPacketInfo) {
        this.soundPacketInfo = soundPacketInfo;
    }

    public SoundPacket() {
    }

    public SoundPacket(String packet_name, String packet_url) {
        this.packet_name = packet_name;
        this.packet_url = packet_url;
    }

    public SoundPacket(String packet_name) {
        this.packet_name = packet_name;
    }

    /**
     * Descriptor of a pack: background path, tempo, format version, origin tag and the ordered
     * list of pad entries.
     */
    public static class PacketInfo implements Serializable {
        public static final int VERSION_1 = 0x01;
        public static final int VERSION_2 = 0x02;

        public static final String SOURCE_APP = "app";
        public static final String SOURCE_COMMUNITY = "community";
        public static final String SOURCE_USER_CREATE = "user_create";

        public PacketInfo() {
        }

        private String bg;
        private List<Packet> data = new ArrayList<>();
        private int bpm = 120;
        private String source;
        private int version;
        /**
         * Transient, so neither Gson nor Java serialization stores the loaded background; only the
         * bg path persists.
         */
        private transient Drawable mBgDrawable;
        /**
         * True once bg has been set but no Drawable stored since.
         */
        private boolean dirtyDrawable;

        public String getBg() {
            return bg;
        }

        public Drawable getBgDrawable() {
            return mBgDrawable;
        }

        public int getBpm() {
            return bpm;
        }

        public List<Packet> getData() {
            return data;
        }

        public String getSource() {
            return source;
        }

        public int getVersion() {
            return version;
        }

        public boolean isDirtyDrawable() {
            return dirtyDrawable;
        }

        public void setBg(String bg) {
            this.bg = bg;
            this.dirtyDrawable = true;
        }

        /**
         * Storing the Drawable clears the dirty flag, even when bg is a null Drawable.
         */
        public void setBgDrawable(Drawable bg) {
            this.mBgDrawable = bg;
            this.dirtyDrawable = false;
        }

        public void setBpm(int bpm) {
            this.bpm = bpm;
        }

        public void setData(List<Packet> data) {
            this.data = new ArrayList<>(data);
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        /**
         * Copies only version and a new list holding the same Packet objects; bg and source stay
         * null, bpm stays 120 and the dirty flag stays false.
         */
        public PacketInfo(PacketInfo packetInfo) {

            this.version = packetInfo.version;
            this.data = new ArrayList<>(packetInfo.data);

        }
    }

    /**
     * 音频包的单个item
     */
    public static class Packet implements Serializable {
        /**
         * Each field maps to the res.info key of the same name, as read by the deserializer above.
         */
        private String name;
        private String pad_location;
        private String type;
        private int playLoop = 1;
        private String pad_bg;
        private String key_code = null;
        private int volume = 100;
        /**
         * Holds the loop indexes read from bpm_loop_index; null when the key is absent.
         */
        private int[] bpm_loop_index;
        private String light;
        private transient Drawable mPadBgDrawable;

        /**
         * Loaded light track for this pad, not persisted; setMVTLights clears dirtyLine.
         */
        private transient MusicTrack mMVTLights;

        //是标记是否有变化
        private boolean dirtyLine;
        /**
         * True after setPad_bg until setPadBgDrawable stores the matching Drawable.
         */
        private boolean dirtyDrawable;

        public Packet() {
        }

        /**
         * Assigns fields directly, so dirtyDrawable stays false here even though pad_bg is set.
         */
        public Packet(String name, String pad_location, String type, int playLoop, String pad_bg, String light) {
            this.name = name;
            this.pad_location = pad_location;
            this.type = type;
            this.playLoop = playLoop;
            this.pad_bg = pad_bg;

            this.light = light;
        }


        public int[] getBpm_loop_index() {
            return bpm_loop_index;
        }

        public String getKey_code() {
            return key_code;
        }

        public String getLight() {
            return light;
        }

        public MusicTrack getMVTLights() {
            return mMVTLights;
        }

        public String getName() {
            return name;
        }

        public Drawable getPadBgDrawable() {
            return mPadBgDrawable;
        }

        public String getPad_bg() {
            return pad_bg;
        }

        public String getPad_location() {
            return pad_location;
        }

        public int getPlayLoop() {
            return playLoop;
        }

        public String getType() {
            return type;
        }

        public int getVolume() {
            return volume;
        }

        public boolean isDirtyDrawable() {
            return dirtyDrawable;
        }

        public boolean isDirtyLine() {
            return dirtyLine;
        }

        public void setBpm_loop_index(int[] bpm_loop_index) {
            this.bpm_loop_index = bpm_loop_index;
        }

        public void setKey_code(String key_code) {
            this.key_code = key_code;
        }

        public void setLight(String light) {
            this.light = light;
        }

        public void setMVTLights(MusicTrack mvtLights) {
            this.mMVTLights = mvtLights;
            this.dirtyLine = false;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPadBgDrawable(Drawable padBgDrawable) {
            this.mPadBgDrawable = padBgDrawable;
            this.dirtyDrawable = false;
        }

        public void setPad_bg(String pad_bg) {
            this.pad_bg = pad_bg;
            this.dirtyDrawable = true;
        }

        public void setPad_location(String pad_location) {
            this.pad_location = pad_location;
        }

        public void setPlayLoop(int playLoop) {
            this.playLoop = playLoop;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setVolume(int volume) {
            this.volume = volume;
        }

        /**
         * Copies only the persisted data fields, sharing the bpm_loop_index array; drawables, the
         * light track and both dirty flags stay at their defaults.
         */
        public Packet(Packet padbean) {
            name = padbean.name;
            pad_location = padbean.pad_location;
            type = padbean.type;
            playLoop = padbean.playLoop;
            pad_bg = padbean.pad_bg;
            key_code = padbean.key_code;
            volume = padbean.volume;
            bpm_loop_index = padbean.bpm_loop_index;
            light = padbean.light;
        }
    }


}
