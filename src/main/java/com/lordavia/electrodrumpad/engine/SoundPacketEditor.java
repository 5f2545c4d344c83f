/*
 * Keeps an editable set of per-pad entries for a drum-pad sound packet, keyed by pad location, and
 * writes them back as a packet directory plus a repository record. The constructor picks or
 * creates the packet by mode, and rebuildPads fills the map from the packet info's data list.
 * Per-pad setters act on the entry chosen by setCurrentPadLocation, set the modified flag, and
 * some also update the shared SoundPlayer singleton. savePadAsync runs savePadInternal on the
 * thread pool: buildPackets copies sounds, lights and theme files into a destination directory,
 * which then either replaces the packet's own directory (EDIT_ME) or becomes a new local packet.
 * Results reach PacketCallback on the main thread.
 */
package com.lordavia.electrodrumpad.engine;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer;
import com.bytedance.sdk.commonsdk.biz.proguard.sound.SoundElement;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.engine.entity.EditPacket;
import com.lordavia.electrodrumpad.engine.entity.SoundPacket;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;
import com.lordavia.minionsaudioengine.AudioEngine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音乐包编辑管理类，编辑音乐包号调用此类。
 */

public class SoundPacketEditor {
    /**
     * 音乐包编辑模式
     */
    public enum EditMode {
        /**
         * CREATE starts a blank packet; EDIT_ME is saved in place unless a copy is requested;
         * EDIT_APP and CREATE are always saved as a new local packet, because savePadInternal
         * edits in place only for EDIT_ME without saveAsCopy.
         */
        CREATE,
        EDIT_ME,
        EDIT_APP;

        /**
         * Returns 1, 2 or 3 for CREATE, EDIT_ME and EDIT_APP, the same codes fromCode accepts.
         */
        public int getCode() {
            switch (this) {
                default:
                case CREATE:
                    return 1;
                case EDIT_ME:
                    return 2;
                case EDIT_APP:
                    return 3;
            }
        }

        /**
         * Any code other than 2 or 3 falls through to CREATE, so fromCode(0) and fromCode(9) both
         * return CREATE.
         */
        public static EditMode fromCode(int code) {
            switch (code) {
                default:
                case 1:
                    return CREATE;
                case 2:
                    return EDIT_ME;
                case 3:
                    return EDIT_APP;
            }
        }
    }

    /**
     * Both methods are run through MyApp.postToMainThread, and only when the callback passed to
     * the save methods is non-null.
     */
    public interface PacketCallback {
        void onSuccess(SoundPacketBean result);
        void onError(String error);
    }

    /**
     * Written into the packet info and copied to the bean's packet_info_version on every
     * savePadInternal call.
     */
    public static final int PACKET_INFO_VERSION = 2;

    /**
     * Bank letters indexed by bank position; removeLastBank reads PAD_NAMES[bankCount] after
     * decrementing, so dropping bank 3 uses "C".
     */
    public static final String[] PAD_NAMES = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"};
    public static int MAX_SOUND_LENGTH = 6000;

    private final EditMode mode;
    /**
     * In EDIT_ME this must be a SoundPacketBean, because the constructor and savePadInternal cast
     * it.
     */
    private SoundPacketBase packet;
    /**
     * 音乐数据信息，动态维护
     */
    private Map<String, EditPacket> packets;
    /**
     * Set by every mutating call; releaseIfModified uses it to decide whether the player is
     * released and a reload broadcast is sent.
     */
    private boolean modified;
    /**
     * Starts at 1, is recomputed by rebuildPads, changed by addBank and removeLastBank, and mapped
     * to a pad model by updatePadModel.
     */
    private int bankCount;
    /**
     * Key into packets for all per-pad setters; getCurrentPacket returns null until an entry
     * exists for it.
     */
    private String currentPadLocation;

    public SoundPacketEditor(EditMode mode, SoundPacketBase base) {
        this.packets = new HashMap<>();
        this.modified = false;
        this.bankCount = 1;

        this.mode = mode;
        if (mode == EditMode.CREATE) {      // 如果是空白音乐包
            // A blank packet gets id -1 and an info object with 120 BPM, counts as modified from
            // the start, and goes through load with no callbacks.
            packet = new SoundPacketBean(-1L);
            packet.setId(-1L);
            SoundPacket.PacketInfo info = new SoundPacket.PacketInfo();
            info.setBpm(120);
            packet.setSoundPacketInfo(info);
            this.modified = true;
            load(null, null, null);
        } else if (mode == EditMode.EDIT_APP) { // 如果是系统音乐包
            packet = base;
        } else {        // 如果是我的音乐包
            packet = (SoundPacketBean) base;
        }
        // Runs for every mode; it returns early when the info or its data list is null, leaving
        // the map empty and bankCount at 1.
        rebuildPads();
    }

    /**
     * Saves the info of whatever packet the SoundPlayer currently holds, not this editor's packet,
     * so success reports a null bean.
     */
    private static void saveCurrentPacket(PacketCallback callback) {
        try {
            SoundPlayer.getInstance().getPacket().savePacketInfo();
            notifySaved(null, callback);
        } catch (IOException e) {
            Logger.error("saveEditPad error.", e);
            notifyError(e, callback);
        }
    }

    /**
     * Has no null check of its own; notifySaved checks before posting.
     */
    private static void notifySuccess(PacketCallback callback, SoundPacketBean soundPacketBean) {
        callback.onSuccess(soundPacketBean);
    }

    private static void notifySaved(SoundPacketBean soundPacketBean, PacketCallback callback) {
        if (callback != null) {
            MyApp.postToMainThread(() -> notifySuccess(callback, soundPacketBean));
        }
    }

    private static void notifyError(Exception e, PacketCallback callback) {
        if (callback != null) {
            MyApp.postToMainThread(() -> callback.onError("saveEditPad error " + e.getMessage()));
        }
    }

    /**
     * Maps bankCount to a pad model: 1 gives 3, 2 gives 4, and any other count, including 0 or 3
     * and more, gives 5.
     */
    private void updatePadModel() {
        int model = 5;
        switch (bankCount) {
            case 1:
                model = 3;
                break;
            case 2:
                model = 4;
                break;
        }
        packet.setPadModel(model);
    }

    /**
     * Fails through onError unless the packet's whole cache file exists. onLoadSuccess is posted
     * before SoundPlayer.loadPacket is called, so engine progress arrives later through
     * engineCallback.
     */
    @WorkerThread
    private void loadSoundPacket(Runnable onLoadSuccess, Runnable onError, AudioEngine.EngineCallback engineCallback) {
        try {
            if (!packet.isExitWholeCacheFile()) {
                MyApp.postToMainThread(onError);
            } else {
                packet.loadPacketInfo();
                rebuildPads();
                SoundPlayer.getInstance().release();
                MyApp.postToMainThread(onLoadSuccess);
                SoundPlayer.getInstance().loadPacket(packet, engineCallback);
            }
        } catch (Exception e) {
            Logger.error("loadSoundPacket error.", e);
            MyApp.postToMainThread(onError);
        }
    }

    @WorkerThread
    private void savePadInternal(boolean saveAsCopy, String copyName, PacketCallback callback) {
        // Only an EDIT_ME packet saved without a copy is rewritten in place; every other case
        // produces a new local packet.
        boolean editCurrent = mode == EditMode.EDIT_ME && !saveAsCopy;
        String destPath = null;
        SoundPacketBean savedPacket = null;
        try {
            String srcPath;
            SoundPacketBean soundPacket;

            // 如果编辑的是当前音乐包
            if (editCurrent) {
                // Both paths come from the packet URL; for a URL "x/abc.local" srcPath is
                // "x/abc/Packet" and the work goes to "x/abc/temp".
                srcPath = packet.getPacket_url().replace(".local", "/Packet");
                destPath = packet.getPacket_url().replace(".local", "/temp");
                soundPacket = (SoundPacketBean) packet;
            } else {
                // A copy reads from the source packet's cache directory and writes into a fresh
                // directory whose name carries the current time, so repeated copies do not
                // collide.
                srcPath = CacheDirs.getPacketDir(packet).getAbsolutePath();
                soundPacket = createLocalPacket(copyName);
                // 新建本地音乐包目录
                destPath = CacheDirs.getMusicResSubDir("Packet","local_create_"+System.currentTimeMillis(), true).getAbsolutePath();
                // Replacing "/Packet" with ".local" is the inverse of the ".local" to "/Packet"
                // mapping used in rebuildPads and for EDIT_ME saves, so the new packet's directory
                // can be found again from its URL.
                soundPacket.setPacket_url(destPath.replace("/Packet",  ".local"));//修改音乐包路径
            }

            // 更新音乐包版本信息
            soundPacket.getSoundPacketInfo().setVersion(PACKET_INFO_VERSION);
            soundPacket.setPacket_info_version(soundPacket.getSoundPacketInfo().getVersion());//VersionCode =2
            soundPacket.setExpand("1");
            // 更新音乐包鼓垫大小
            updatePadModel();
            // 更新当前编辑包的PAD模式到音乐包中
            soundPacket.setPadModel(packet.getPadModel());
            //构建音乐包信息
            List<SoundPacket.Packet> data = buildPackets(srcPath, destPath);

            soundPacket.getSoundPacketInfo().setData(data);

            // The old Packet directory is deleted and the temp directory renamed over it before
            // the info is saved, so savePacketInfo writes into the final directory.
            if (editCurrent) { //是编辑当前音乐包
                //修改音乐包路径为包内相应路径
                String oldPath = soundPacket.getPacket_url().replace(".local", "/Packet");
                // 删除旧包目录
                FileUtils.delete(oldPath);
                //把临时音乐包目录改名为音乐包目录,这样就不需要再复制一遍
                new File(destPath).renameTo(new File(oldPath));
                // 保存音乐包
                soundPacket.savePacketInfo();
                // 更新数据库
                UserRepository.getInstance().updateSoundPacket(soundPacket);
                savedPacket = soundPacket;
            } else {  //另存为新音乐包
                // Info is written first; a null result from the repository is turned into an
                // exception so the catch block removes the new directory.
                soundPacket.savePacketInfo();
                //保存到数据库，返回保存后的音乐包
                savedPacket = UserRepository.getInstance().saveSoundPacket(soundPacket);
                if (savedPacket == null) {
                    throw new Exception("save failed!");
                }
            }
            notifySaved(savedPacket, callback);
        } catch (Exception e) {
            Logger.error("saveEditPad error.", e);
            // An in-place edit discards only the temp directory; a copy removes the directory
            // derived from destPath and, if the repository already stored the packet, deletes that
            // record.
            if (editCurrent) {
                FileUtils.delete(destPath);
            } else {
                if (destPath != null && destPath.length() > 0) {
                    FileUtils.delete(destPath.replace("/Packet", ""));
                }
                // 删除音乐包
                if (savedPacket != null) {
                    UserRepository.getInstance().deleteSoundPacket(savedPacket);
                }
            }
            notifyError(e, callback);
        }
    }

    /**
     * Creates destPath and its light subdirectory, copies each entry's sound and light file, then
     * the theme files, and returns the entries to store as the info's data list.
     */
    private List<SoundPacket.Packet> buildPackets(String srcPath, String destPath) {
        // 获得当前音乐垫信息
        Collection<EditPacket> packets = this.packets.values();
        List<SoundPacket.Packet> data = new ArrayList<>();

        // 创建新的音乐包目录
        File packetDir = new File(destPath);
        if (!packetDir.exists()) {
            // mkdir creates only the last path element, while the light folder below uses mkdirs
            // and creates any missing parents.
            packetDir.mkdir();
        }

        Map<String, Integer> resMap = new HashMap<>();
        // 记录使用的灯光文件
        File lightDir = new File(destPath + File.separator + "light");
        if (!lightDir.exists()) {
            lightDir.mkdirs();
        }

        for (EditPacket editPacket : packets) {
            // 复制当前编辑包到新目录中
            SoundPacket.Packet sndPacket = new SoundPacket.Packet(editPacket);

            // Repeated sound names get a counter before the extension: two pads using "kick.wav"
            // give "kick.wav" and "kick_1.wav", and a third gives "kick_2.wav". Which pad keeps
            // the plain name follows HashMap iteration order.
            if (resMap.containsKey(editPacket.getName())) {
                Integer count = resMap.get(editPacket.getName());
                if (count == null) {
                    continue;
                }
                String srcName = editPacket.getName();
                String ext = srcName.substring(srcName.lastIndexOf("."));
                sndPacket.setName(srcName.replace(ext, "_" + count + ext));
                resMap.put(srcName, count + 1);
            } else {
                resMap.put(editPacket.getName(), 1);
            }

            String destFile = destPath + File.separator + sndPacket.getName();
            // A String payload is copied as a file path and a Uri through FileUtils.copyUri; a
            // payload of any other type copies nothing.
            if (editPacket.getPayload() instanceof String) {
                FileUtils.copyFile((String) editPacket.getPayload(), destFile);

            } else if (editPacket.getPayload() instanceof Uri) {
                FileUtils.copyUri((Uri) editPacket.getPayload(), destFile);
            }

            // An edited light wins over the stored one: the "EDIT_LIGHT_NO" marker clears the
            // light, and a path is copied as the pad location plus ".xml", so a pad at "A1" would
            // get "light/A1.xml".
            if (!TextUtils.isEmpty(editPacket.getEditLight())) {//有灯光文件，默认是xx.xml文件路径
                if ("EDIT_LIGHT_NO".equals(editPacket.getEditLight())) {
                    sndPacket.setLight(null);
                } else {
                    String lightName = editPacket.getPad_location() + ".xml";//pad E +xx.xml;
                    FileUtils.copyFile(editPacket.getEditLight(), lightDir + File.separator + lightName);
                    sndPacket.setLight(lightName);
                }
            } else if (!TextUtils.isEmpty(editPacket.getLight())) { //没有灯光文件修改，灯光文件路径也不为空
                String srcLightFile;
                if (editPacket.getLight().startsWith("/")) {
                    srcLightFile = srcPath + editPacket.getLight();
                    sndPacket.setLight(new File(srcLightFile).getName());
                } else {
                    srcLightFile = srcPath + File.separator + "light" + File.separator + editPacket.getLight();
                }

                FileUtils.copyFile(srcLightFile, lightDir + File.separator
                        + new File(srcLightFile).getName());
            }

            data.add(sndPacket);
        }

        // Theme files are copied last; copyDirectory returns quietly when the source packet has no
        // theme folder.
        copyDirectory(new File(srcPath + File.separator + "theme"), new File(destPath + File.separator + "theme"));
        return data;
    }

    /**
     * Runs saveCurrentPacket on the thread pool, so the file write stays off the caller's thread.
     */
    public static void saveAsync(PacketCallback callback) {
        MyApp.getThreadPool().execute(() -> saveCurrentPacket(callback));
    }


    /**
     * Copies only the files directly inside srcDir; subdirectories are skipped, and a missing or
     * non-directory source leaves destDir untouched.
     */
    private void copyDirectory(File srcDir, File destDir) {
        if (!srcDir.exists() || !srcDir.isDirectory()) {
            return;
        }

        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        File[] files = srcDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    FileUtils.copyFile(file.getAbsolutePath(), destDir + File.separator + file.getName());
                }
            }
        }
    }

    /**
     * Fills a new bean with defaults for a user-made packet: id -1, artist "local", zero counters
     * and the given title, using this editor's packet info as its info.
     */
    private SoundPacketBean createLocalPacket(String title) {
        SoundPacketBean localPacket = new SoundPacketBean(-1L);
        localPacket.setId(-1L);
        localPacket.setArtist("local");
        localPacket.setArtist_id(-1);
        localPacket.setCollect_state(0);
        localPacket.setGet_type(-1);
        localPacket.setConsume(0);
        localPacket.setCollect_state(0);
        localPacket.setIcon_url("");
        localPacket.setType("");
        localPacket.setUpdated_at(new Date().toString());
        localPacket.setCurrentGetType(0);
        localPacket.setHas_course(false);
        localPacket.setDiffculty(1);
        localPacket.setDownload_num(1);
        localPacket.setLastCoure(null);
        localPacket.setListen_url(null);
        localPacket.setExpand("1");
        localPacket.setMusic_model(0);
        localPacket.setPacket_name(title);
        localPacket.setRemote_packet_version(0);
        localPacket.setPacket_version(0);
        localPacket.setSoundPacketInfo(packet.getSoundPacketInfo());
        return localPacket;
    }

    /**
     * Adds one EditPacket per info entry keyed by pad location, so a later entry with the same
     * location replaces an earlier one.
     */
    private void rebuildPads() {
        if (packet == null || packet.getSoundPacketInfo() == null) {
            return;
        }

        if (packet.getSoundPacketInfo().getData() == null) {
            return;
        }

        List<SoundPacket.Packet> packets = packet.getSoundPacketInfo().getData();
        // Twelve pads per bank, rounded up with at least one bank: 0 or 12 entries give 1, 13 give
        // 2, 25 give 3.
        bankCount = packets.size() == 0 ? 1 : (packets.size() + 11) / 12;
        String basePath = null;
        // Sound paths are built from the cache directory for EDIT_APP and from the packet URL for
        // EDIT_ME; CREATE leaves basePath null.
        if (mode == EditMode.EDIT_APP) {
            basePath = CacheDirs.getPacketDir(packet).getAbsolutePath();
        } else if (mode == EditMode.EDIT_ME) {
            basePath = packet.getPacket_url().replace(".local", "/Packet");
        }

        for (SoundPacket.Packet sp : packets) {
            String path = basePath + File.separator + sp.getName();
            this.packets.put(sp.getPad_location(), new EditPacket(sp, path));
        }
    }

    /**
     * Runs on a pool thread; backgrounds and light shows are refreshed after loadSoundPacket
     * returns, on both its success and error paths.
     */
    private void loadAndRefresh(Runnable onLoadSuccess, Runnable onError, AudioEngine.EngineCallback engineCallback) {
        loadSoundPacket(onLoadSuccess, onError, engineCallback);
        //刷新缓存音乐背景和灯光
        SoundPacketUtils.loadBackgrounds(MyApp.getContext(), getSoundPacket());
        SoundPacketUtils.loadLightShows(MyApp.getContext(), getSoundPacket());
    }

    /**
     * Three cases: an empty URL loads straight into the player on the caller's thread and runs
     * neither Runnable; a URL the player already holds reuses its info without reloading; any
     * other URL loads on the thread pool.
     */
    public void load(Runnable onLoadSuccess, Runnable onError, AudioEngine.EngineCallback engineCallback) {
        if (TextUtils.isEmpty(packet.getPacket_url())) { //音乐包路径为空
            SoundPlayer.getInstance().release();
            SoundPlayer.getInstance().loadPacket(packet, engineCallback);

        } else if (packet.getPacket_url().equals(SoundPlayer.getInstance().getCurrentPath())) {//音乐包路径相同，就不需要音乐引擎重新加载了
            // 已经加载了音乐包了，无需重复加载
            packet.setSoundPacketInfo(SoundPlayer.getInstance().getPacket().getSoundPacketInfo());
            rebuildPads();
            MyApp.postToMainThread(onLoadSuccess);
            SoundPlayer.getInstance().setListener(engineCallback);

        } else {
            // 异步处理
            MyApp.getThreadPool().execute(() -> loadAndRefresh(onLoadSuccess, onError, engineCallback));
        }
    }

    public void setPadBackground(String bg) {
        getCurrentPacket().setPad_bg(bg);
        modified = true;
    }

    public void setPadType(String padType) {
        getCurrentPacket().setType(padType);
        modified = true;
    }

    /**
     * Stores the volume on the current entry and passes the same value to the player's source
     * offset for that pad.
     */
    public void setVolume2(int volume){
        getCurrentPacket().setVolume(volume);
        SoundPlayer.getInstance().setSourceOffset(currentPadLocation, volume);
        modified = true;
    }


    /**
     * Only calls the player's setFileSource for the current pad; the edit map and modified flag
     * are not changed.
     */
    public void deleteCurrentSound() {
        SoundPlayer.getInstance().setFileSource(currentPadLocation, false);
    }

    public void deleteSounds(List<String> sounds) {
        for (String location : sounds) {
            SoundPlayer.getInstance().setFileSource(location, false);
        }
    }

    /**
     * Calls the player's startRecording and deletes the edit temp path returned by CacheDirs.
     */
    public void clearAll() {
        SoundPlayer.getInstance().startRecording();
        //删除编辑临时文件
        FileUtils.delete(CacheDirs.getPacketEditTempPath(MyApp.getContext()));
    }

    /**
     * Decrements first so the letter of the last bank is used; every location containing that
     * letter is handed to SoundPlayer.loadFile and then removed in a second loop, because removing
     * from keySet while iterating it would throw ConcurrentModificationException.
     */
    public void removeLastBank() {
        bankCount--;
        final String bankName = PAD_NAMES[bankCount];

        List<String> toRemove = new ArrayList<>();
        for (String location : packets.keySet()) {
            if (location.contains(bankName)) {
                SoundPlayer.getInstance().loadFile(location);
                toRemove.add(location);
            }
        }

        for (String location : toRemove) {
            packets.remove(location);
        }

        modified = true;
    }

    /**
     * Returns at once; the outcome arrives through the callback on the main thread.
     */
    public void savePadAsync(boolean saveAsCopy, String copyName, PacketCallback callback) {
        MyApp.getThreadPool().execute(() -> savePadInternal(saveAsCopy, copyName, callback));
    }

    /**
     * Does nothing when unmodified, so the player keeps its loaded packet.
     */
    public void releaseIfModified() {
        if (modified) {
            SoundPlayer.getInstance().release();
            LocalBroadcasts.sendEditFinishedReloadPad();
        }
    }

    /**
     * 设置音乐垫对应的键盘按键
     */
    public void setKeyCode(String keyCode) {
        // No change is recorded when both values are null or equal; switching from a code to null
        // still counts as a change.
        if (getCurrentPacket() == null) {
            return;
        }

        String cur = getCurrentPacket().getKey_code();
        if (cur == null && keyCode == null) {
            return;
        }
        if (keyCode != null && keyCode.equals(cur)) {
            return;
        }

        getCurrentPacket().setKey_code(keyCode);
        modified = true;
    }

    /**
     * An empty path is stored as the "EDIT_LIGHT_NO" marker, which buildPackets, getLightPath and
     * hasLight read as no light.
     */
    public void setLightFile(String path) {
        if (TextUtils.isEmpty(path)) {
            getCurrentPacket().setEditLight("EDIT_LIGHT_NO");
        } else {
            getCurrentPacket().setEditLight(path);
        }
        modified = true;
    }

    /**
     * Pads whose location is missing from data lose their loop indexes, while a location mapped to
     * a null list keeps its old ones; data {"A1": [0, 2]} gives A1 the array {0, 2}.
     */
    public void applyBpm(Map<String, List<Integer>> data, int bpm) {
        SoundPlayer.getInstance().setBpm2(data, bpm);
        // 向信息实体传递值
        Collection<EditPacket> packets = this.packets.values();
        packet.getSoundPacketInfo().setBpm(bpm);
        for (SoundPacket.Packet pack : packets) {
            if (data.containsKey(pack.getPad_location())) {
                List<Integer> loopIndexes = data.get(pack.getPad_location());
                if (loopIndexes == null) {
                    continue;
                }
                int[] indexes = new int[loopIndexes.size()];
                for (int i = 0; i < indexes.length; i++) {
                    indexes[i] = loopIndexes.get(i);
                }
                pack.setBpm_loop_index(indexes);
            } else {
                pack.setBpm_loop_index(null);
            }
        }
        modified = true;
    }

    /**
     * Replaces any entry at the current location with a blank "music" entry whose sound name and
     * payload are empty until setSoundFile or setSoundUri runs.
     */
    public SoundPacket.Packet createPacket(String name) {
        EditPacket packet = new EditPacket(
                "",
                currentPadLocation,
                "music",
                1,
                "",
                "",
                "");
        packets.put(currentPadLocation, packet);
        modified = true;
        return packet;
    }

    /**
     * Only raises the count; pads for the new bank are added later through createPacket.
     */
    public void addBank() {
        bankCount++;
        modified = true;
    }

    public void setCurrentPadLocation(String currentPadLocation) {
        this.currentPadLocation = currentPadLocation;
    }

    /**
     * Removes the pad's existing track from the player before adding the Uri sound; the entry's
     * name is left unchanged.
     */
    public void setSoundUri(Uri uri) {
        if (getCurrentPacket() == null) {
            return;
        }

        getCurrentPacket().setPayload(uri);
        SoundElement soundElement = SoundPlayer.getInstance().getElement(currentPadLocation);
        SoundPlayer.getInstance().removeTrack(soundElement);
        SoundPlayer.getInstance().addUriSound(getCurrentPacket(), uri);
        modified = true;
    }

    /**
     * Sets the entry's name to the file name, which buildPackets uses as the copied file name in
     * the saved packet.
     */
    public void setSoundFile(File file) {
        if (getCurrentPacket() == null) {
            return;
        }

        SoundElement soundElement = SoundPlayer.getInstance().getElement(currentPadLocation);
        SoundPlayer.getInstance().removeTrack(soundElement);
        SoundPlayer.getInstance().addLocalSound(getCurrentPacket(), file.getAbsolutePath());
        getCurrentPacket().setName(file.getName());
        getCurrentPacket().setPayload(file.getAbsolutePath());
        modified = true;
    }

    /**
     * Removes the entry and calls SoundPlayer.loadFile for the same location.
     */
    public void removeCurrentPacket() {
        packets.remove(currentPadLocation);
        SoundPlayer.getInstance().loadFile(currentPadLocation);
        modified = true;
    }

    public Collection<EditPacket> getPackets() {
        return packets.values();
    }

    public EditPacket getCurrentPacket() {
        return packets.get(currentPadLocation);
    }

    public String getCurrentPadLocation() {
        return currentPadLocation;
    }

    /**
     * Follows the same lookup order as buildPackets, but resolves stored lights against the cache
     * directory in every mode.
     */
    public String getLightPath() {
        if (!TextUtils.isEmpty(getCurrentPacket().getEditLight())) {
            if ("EDIT_LIGHT_NO".equals(getCurrentPacket().getEditLight())) {
                return null;
            }
            return getCurrentPacket().getEditLight();
        }

        String light = getCurrentPacket().getLight();
        if (TextUtils.isEmpty(light)) {
            return null;
        }

        String basePath = CacheDirs.getPacketDir(packet).getAbsolutePath();

        String lightPath = light.startsWith("/") ? basePath + light :
                basePath + File.separator + "light" + File.separator + light;
        return lightPath;
    }

    public int getBankCount() {
        return bankCount;
    }

    public SoundPacketBase getSoundPacket() {
        return packet;
    }

    public EditMode getMode() {
        return mode;
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * An edited light decides first, and the "EDIT_LIGHT_NO" marker means false; otherwise any
     * non-empty stored light counts.
     */
    public boolean hasLight() {
        if (getCurrentPacket() == null) {
            return false;
        }

        if (!TextUtils.isEmpty(getCurrentPacket().getEditLight())) {
            return !"EDIT_LIGHT_NO".equals(getCurrentPacket().getEditLight());
        }
        return !TextUtils.isEmpty(getCurrentPacket().getLight());
    }

    /**
     * False when there is no current entry or its loop index array is null or empty.
     */
    public boolean hasBpmLoop() {
        SoundPacket.Packet curPacket = getCurrentPacket();
        if (curPacket == null) {
            return false;
        }
        return getCurrentPacket().getBpm_loop_index() != null &&
                getCurrentPacket().getBpm_loop_index().length > 0;
    }
}
