/*
 * Process-wide sound-pool player that holds the current sound packet and keeps that packet's entry
 * list in step with the tracks it plays. Loading a packet turns each entry into a sound element
 * that points at a file in the packet's cache directory, then passes them all to the inherited
 * decoder. Adding a Uri or local sound adds both a track and an entry. The add, BPM and offset
 * methods read this.packet and its info, so loadPacket must first run with a packet that has info.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.player2;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.commonsdk.biz.proguard.sound.SoundElement;
import com.lordavia.electrodrumpad.engine.entity.SoundPacket;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.minionsaudioengine.AudioEngine;
import com.lordavia.minionsaudioengine.SoundPoolPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SoundPlayer extends SoundPoolPlayer {
    private static SoundPlayer instance;
    private SoundPacket packet;

    private SoundPlayer() {

    }

    /**
     * Lazily creates the single instance. Synchronizing the method means concurrent first calls
     * still create only one player.
     */
    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    /**
     * 获取当前的声音包
     */
    public SoundPacket getPacket() {
        return packet;
    }

    /**
     * 加载新的音色包
     */
    public void loadPacket(SoundPacket packet, AudioEngine.EngineCallback callback) {
        // The packet is stored even when nothing is decoded. After an empty URL or missing info,
        // getPacket returns the new packet, but startDecoding is not called and the callback is
        // not passed on.
        this.packet = packet;
        if (!TextUtils.isEmpty(packet.getPacket_url()) && this.packet.getSoundPacketInfo() != null) {
            List<SoundElement> soundElements = new ArrayList<>();
            List<SoundPacket.Packet> data = this.packet.getSoundPacketInfo().getData();
            String baseDir = CacheDirs.getPacketDir(this.packet).getAbsolutePath();
            for (SoundPacket.Packet info : data) {
                String path = baseDir + File.separator + info.getName();
                SoundElement soundTrack = new SoundElement(info.getPad_location(), "SE://local_file/" + path);
                soundTrack.setType(info.getType());
                soundTrack.setVolume(info.getPlayLoop());
                soundTrack.setMaxVolume(info.getVolume());
                soundElements.add(soundTrack);
            }
            startDecoding(this.packet.getPacket_url(), soundElements, callback);
        }
    }

    /**
     * 添加Uri音色
     *
     * @param packet 音色信息
     * @param uri    音源Uri
     */
    public SoundElement addUriSound(SoundPacket.Packet packet, Uri uri) {
        // A null entry returns null and changes nothing, but a null uri would fail at toString.
        if (packet == null) {
            return null;
        }
        SoundElement soundElement = new SoundElement(packet.getPad_location(), "SE://Uri/" + uri.toString());
        soundElement.setType(packet.getType());
        soundElement.setVolume(packet.getPlayLoop());
        soundElement.setMaxVolume(packet.getVolume());
        super.addTrack(soundElement);
        // The entry is appended to the current packet's data, so the packet list and the player's
        // tracks stay matched.
        this.packet.getSoundPacketInfo().getData().add(packet);
        return soundElement;
    }

    /**
     * 添加自定义音色
     *
     * @param packet 音色信息
     * @param path   音色路径,若为空，则在包下查找
     */
    public SoundElement addLocalSound(SoundPacket.Packet packet, String path) {
        if (packet == null) {
            return null;
        }
        // With no explicit path, the file is looked up by the entry's name inside the current
        // packet's cache directory.
        if (path == null) {
            path = CacheDirs.getPacketDir(this.packet).getAbsolutePath() + File.separator + packet.getName();
        }
        this.packet.getSoundPacketInfo().getData().add(packet);
        SoundElement soundElement = new SoundElement(packet.getPad_location(), "SE://local_file/" + path);
        soundElement.setType(packet.getType());
        soundElement.setVolume(packet.getPlayLoop());
        soundElement.setMaxVolume(packet.getVolume());
        super.addTrack(soundElement);
        return soundElement;
    }

    /**
     * 设置BPM
     *
     * @param bpmMap 不同slot的卡点信息
     * @param bpm    bpm
     */
    public void setBpm2(Map<String, List<Integer>> bpmMap, int bpm) {
        List<SoundPacket.Packet> data = this.packet.getSoundPacketInfo().getData();
        // The new BPM is stored on the packet info before the loop indexes are updated.
        this.packet.getSoundPacketInfo().setBpm(bpm);
        for (SoundPacket.Packet packet : data) {
            // Pads missing from the map get their loop index cleared to null. Pads mapped to a
            // null list keep their old index. For example, the map {"A":[0,4]} gives pad A the
            // array {0,4} and clears every other pad.
            if (bpmMap.containsKey(packet.getPad_location())) {
                List<Integer> locations = bpmMap.get(packet.getPad_location());
                if (locations == null) {
                    continue;
                }
                int[] ints = new int[locations.size()];
                for (int i = 0; i < ints.length; i++) {
                    ints[i] = locations.get(i);
                }
                packet.setBpm_loop_index(ints);
            } else {
                packet.setBpm_loop_index(null);
            }
        }
    }

    /**
     * 移除音色
     */
    public void removeSound(String name) {
        List<SoundElement> allElements = getAllElements();
        for (SoundElement element : allElements) {
            // The match is a substring test, so one name can select several elements, and each one
            // is passed by its full name to setOutputPath.
            if (element.getName().contains(name)) {
                setOutputPath(element.getName());
            }
        }
    }

    @Override
    public void setSourceOffset(String location, int offset) {
        super.setSourceOffset(location, offset);
        // After the inherited offset is applied, the offset is saved as the volume of the first
        // entry whose pad location matches. The break leaves any later duplicates untouched.
        for (SoundPacket.Packet packet : this.packet.getSoundPacketInfo().getData()) {
            if (packet.getPad_location().equals(location)) {
                packet.setVolume(offset);
                break;
            }
        }
    }
}
