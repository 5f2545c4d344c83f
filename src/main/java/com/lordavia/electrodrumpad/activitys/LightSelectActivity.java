/*
 * Lets the user pick the light pattern for one pad from three horizontal lists: lights in the
 * chosen default folder, lights referenced by the edited packets (headed by a built-in full-lights
 * track), and the user's own lights. Each list is built on the app thread pool, which reads light
 * files into parallel key, track and active-event lists, and is then handed to its adapter on the
 * UI thread. selectedTab records which list holds the selection, so it decides which highlight is
 * cleared, which path Save returns and which edit mode LightEditActivity opens in. Results from
 * the edit and folder-choice screens reload the affected list.
 */
package com.lordavia.electrodrumpad.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.LightListAdapter;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.engine.SoundPacketUtils;
import com.lordavia.electrodrumpad.engine.entity.EditPacket;
import com.lordavia.electrodrumpad.music.MusicEvent;
import com.lordavia.electrodrumpad.music.MusicTrack;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.utils.ZipExtractor;
import com.lordavia.electrodrumpad.view.LaunchpadEditView;
import com.lordavia.electrodrumpad.view.renderable.DrumPadRenderable;
import com.lordavia.electrodrumpad.widget.WrapContentLinearLayoutManager;
import com.lordavia.minionscore.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LightSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys. Callers pass the packets, the pad, the packet root path, the current
     * light path and an optional audio path, and the chosen light path comes back under
     * EXTRA_LIGHT_PATH_KEY.
     */
    public static final String EXTRA_SOUNDPACKET_KEY = "EXTRA_SOUNDPACKET";
    public static final String EXTRA_PAD_KEY = "EXTRA_PAD";
    public static final String EXTRA_EDITPACKET_ROOT_PATH_KEY = "EXTRA_EDITPACKET_ROOT_PATH";
    public static final String EXTRA_LIGHT_PATH_KEY = "EXTRA_LIGHT_PATH";
    public static final String EXTRA_AUDIO_PATH_KEY = "EXTRA_AUDIO_PATH";
    /**
     * Light path passed in by the caller. The default and packet lists select it when one of their
     * keys matches it exactly.
     */
    private String selectedLightPath = null;
    private LaunchpadEditView editView;
    private ArrayList<EditPacket> packets;
    private String rootPath;
    private String pad;
    private RecyclerView defaultRecyclerView;
    private RecyclerView meRecyclerView;
    private RecyclerView packetRecyclerView;
    /**
     * Tab holding the current selection, as one of the TAB_ constants, or 0 before any list has
     * selected something. The edit button does nothing while it is 0.
     */
    private int selectedTab;
    private static final int TAB_DEFAULT = 1;
    private static final int TAB_PACKET = 2;
    private static final int TAB_ME = 3;
    /**
     * Either a String path or a Uri taken from the launching intent, passed unchanged to
     * LightEditActivity.
     */
    private Object audioSource;

    private LightListAdapter defaultAdapter;
    private LightListAdapter meAdapter;
    private LightListAdapter packetAdapter;
    TextView folderNameView;
    TextView selectView;
    ImageView selectIcon;

    /**
     * Id of the default-light folder read from preferences. Id 0 means the bundled folder, which
     * is unpacked from assets when it is empty.
     */
    private long currentFolderId;
    private String folderName = "七彩之光";

    /**
     * Reads every entry of dir as a light file. A null listing, such as for a missing directory,
     * leaves the lists empty, and addLightFile skips entries it can't read.
     */
    private void scanDirectory(File dir, List<MusicTrack> lightList, List<List<MusicEvent>> eventList, List<String> keyList) {
        File[] listFiles = dir.listFiles();
        if (listFiles == null) {
            return;
        }
        for (File file : listFiles) {
            addLightFile(file.getAbsolutePath(), lightList, eventList, keyList);
        }
    }

    /**
     * Finds the largest set of lights lit at the same time. pressedEvents tracks the notes that
     * are currently on, and at each DELAY a copy is kept if it is strictly larger than the best so
     * far, so a tie keeps the earlier set. For ON A, ON B, DELAY, OFF A, ON C, ON D, DELAY the
     * result is first [A, B] and then [B, C, D]. Lights still on after the last DELAY are not
     * counted.
     */
    private List<MusicEvent> getActiveLights(MusicTrack lightTrack) {
        List<MusicEvent> activeEvents = new ArrayList<>();
        if (lightTrack == null) {
            return activeEvents;
        }
        List<MusicEvent> pressedEvents = new ArrayList<>();
        int maxCount = 0;
        for (MusicEvent e : lightTrack) {
            switch (e.getType()) {
                case DELAY:
                    if (pressedEvents.size() > maxCount) {
                        maxCount = pressedEvents.size();
                        activeEvents = new ArrayList<>(pressedEvents);
                    }
                    break;
                case TURN_ON: {
                    MusicEvent lastEvent = null;
                    for (MusicEvent cur : pressedEvents) {
                        // A repeated TURN_ON for a note that is already lit replaces its earlier
                        // event, so each note appears at most once in pressedEvents.
                        if (cur.getNote().equals(e.getNote())) {
                            lastEvent = cur;
                            break;
                        }
                    }
                    if (lastEvent != null) {
                        pressedEvents.remove(lastEvent);
                    }
                    pressedEvents.add(e);
                    break;
                }
                case TURN_OFF: {
                    MusicEvent lastEvent = null;
                    for (MusicEvent cur : pressedEvents) {
                        if (cur.getNote().equals(e.getNote())) {
                            lastEvent = cur;
                            break;
                        }
                    }
                    // When no lit event matches, lastEvent is null and remove(null) leaves the
                    // list unchanged.
                    pressedEvents.remove(lastEvent);
                    break;
                }
            }
        }
        return activeEvents;
    }


    /**
     * All three lists scroll horizontally and share adapterListener; each adapter is built with
     * its own tab constant.
     */
    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        findViewById(R.id.editLight).setOnClickListener(this);
        editView = (LaunchpadEditView) findViewById(R.id.lpd_view);
        defaultRecyclerView = (RecyclerView) this.findViewById(R.id.rlDefaultLightView);
        selectView = this.findViewById(R.id.tv_default_light_select);
        selectIcon = this.findViewById(R.id.iv_default_light_select);
        folderNameView = this.findViewById(R.id.tv_default_light_name);
        selectView.setOnClickListener(this);
        selectIcon.setOnClickListener(this);
        LinearLayoutManager mLinearLayoutManager = new WrapContentLinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        defaultRecyclerView.setLayoutManager(mLinearLayoutManager);
        defaultAdapter = new LightListAdapter(this, TAB_DEFAULT, adapterListener);
        defaultRecyclerView.setAdapter(defaultAdapter);

        meRecyclerView = (RecyclerView) this.findViewById(R.id.rlMeLightView);
        LinearLayoutManager meLinearLayoutManager = new WrapContentLinearLayoutManager(this);
        meLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        meRecyclerView.setLayoutManager(meLinearLayoutManager);
        meAdapter = new LightListAdapter(this, TAB_ME, adapterListener);
        meRecyclerView.setAdapter(meAdapter);

        packetRecyclerView = (RecyclerView) this.findViewById(R.id.rlPacketLightView);
        LinearLayoutManager hLinearLayoutManager = new WrapContentLinearLayoutManager(this);
        hLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        packetRecyclerView.setLayoutManager(hLinearLayoutManager);
        packetAdapter = new LightListAdapter(this, TAB_PACKET, adapterListener);
        packetRecyclerView.setAdapter(packetAdapter);
    }


    /**
     * Runs on the UI thread. It replaces the default list and, if the caller's light path is among
     * its keys, selects it, scrolls to it and makes the default tab current.
     */
    private void updateDefaultLights(List<String> keyList, List<MusicTrack> lightList, List<List<MusicEvent>> eventList) {
        defaultAdapter.setItems(keyList, lightList, eventList);
        if(!TextUtils.isEmpty(selectedLightPath)){
            //之前已经选择过灯光
            int idx = keyList.indexOf(selectedLightPath);
            if(idx >= 0){
                defaultAdapter.setSelectPosition(idx);
                defaultRecyclerView.scrollToPosition(idx);
                selectedTab = TAB_DEFAULT;
            }
        }
    }

    private void loadDefaultLights() {
        //获取已经下载的灯光包
        List<MusicTrack> lightList = new ArrayList<>();
        List<List<MusicEvent>> eventList = new ArrayList<>();
        List<String> keyList = new ArrayList<>();
        File lightDir = CacheDirs.getLightDir(currentFolderId,false);
        // Only the bundled folder (id 0) is refilled from the lights.zip asset when empty. An
        // unpack error is only printed, and the scan below then finds nothing.
        if(currentFolderId == 0 ){
            //如果是默认的，读取其中的文件数量
            File[] listFiles =lightDir.listFiles();
            if(listFiles == null || listFiles.length == 0){
                //解压默认灯光
                try {
                    ZipExtractor.unzipChecked("file:///android_asset/lights.zip",lightDir.getAbsolutePath(),null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        scanDirectory(lightDir, lightList, eventList, keyList);
        // Adapters are changed only on the UI thread, so the lists built here on the worker thread
        // are posted back.
        this.runOnUiThread(() -> updateDefaultLights(keyList,lightList,eventList));
    }


    /**
     * Applies an edit result on the UI thread. Request code 1 (a new light, or an edit started
     * from the default or packet list) adds the file to the user list, clears the other tab's
     * highlight and selects the new entry. Code 2 (editing a user light) refreshes the existing
     * entry in place.
     */
    private void applyLightResult(int type, String key, MusicTrack track, List<MusicEvent> events){
        if (type == 1) {
            meAdapter.addItem(key, track, events);
            meRecyclerView.scrollToPosition(meAdapter.getItemCount() - 1);
            switch (selectedTab) {
                case TAB_DEFAULT:
                    defaultAdapter.setSelectPosition(-1);
                    break;
                case TAB_PACKET:
                    packetAdapter.setSelectPosition(-1);
                    break;
            }
            meAdapter.setSelectPosition(meAdapter.getItemCount() - 1);
            selectedTab = TAB_ME;
        } else if (type == 2) {
            meAdapter.updateItem(key, track, events);
        }
    }

    /**
     * 根据路径，二次加载灯光
     * @param key 灯光xml路径
     * @param requestCode 请求码
     */
    private void loadLightFile(String key,int requestCode){
        // Runs on a worker thread. The track and its active events are computed here, and only the
        // adapter update is posted to the UI thread.
        MusicTrack track = SoundPacketUtils.readLightFile(key);
        List<MusicEvent> events = getActiveLights(track);
        this.runOnUiThread(() -> applyLightResult(requestCode,key,track,events));
    }

    private void updateMeLights(List<String> keyList, List<MusicTrack> lightList, List<List<MusicEvent>> eventList) {
            meAdapter.setItems(keyList, lightList, eventList);
    }

    private void loadUserLights(){
        List<MusicTrack> lightList = new ArrayList<>();
        List<List<MusicEvent>> eventList = new ArrayList<>();
        List<String> keyList = new ArrayList<>();
        // User lights come from their own directory; unlike the default folder, nothing is
        // unpacked into it when it is empty.
        File dir = CacheDirs.getMeLightDir(this);
        scanDirectory(dir, lightList, eventList, keyList);
        this.runOnUiThread(() -> updateMeLights(keyList,lightList,eventList));
    }

    /**
     * Runs on the UI thread. A caller path whose parent is the default light asset directory is
     * left to the default list. Otherwise a matching key is selected and scrolled to. With no
     * caller path at all, the full-lights entry at index 0 is selected.
     */
    private void updatePacketLights(List<String> keyList, List<MusicTrack> lightList, List<List<MusicEvent>> eventList) {
        //默认有一个内置灯光
        packetAdapter.setItems(keyList, lightList, eventList);
        if (!TextUtils.isEmpty(selectedLightPath)) {
            //判断是否属于默认灯光
            File defaultLightDir = CacheDirs.getDefaultLightAssetDir(this);
            File lightFile = new File(selectedLightPath);
            if(lightFile.getParent().equals(defaultLightDir.getAbsolutePath())){
                //属于默认的灯光，不处理
                return;
            }

            int idx = keyList.indexOf(selectedLightPath);
            if (idx >= 0) {
                packetAdapter.setSelectPosition(idx);
                selectedTab = TAB_PACKET;
                packetRecyclerView.scrollToPosition(idx);
            }
        }else{
            //没有灯光的话，默认使用灯光全满
            packetAdapter.setSelectPosition(0);
            selectedTab = TAB_PACKET;
        }
    }


   //加载已有的灯光文件
    private void loadPacketLights() {
        List<MusicTrack> lightList = new ArrayList<>();
        List<List<MusicEvent>> eventList = new ArrayList<>();
        List<String> keyList = new ArrayList<>();

        //默认的灯光
        lightList.add(DrumPadRenderable.buildFullSong());
        eventList.add(getActiveLights(DrumPadRenderable.buildFullSong()));
        keyList.add(null);

        if(packets != null){
            for (EditPacket ep : packets) {
                //加载已经存在的灯光地址
                if (!TextUtils.isEmpty(ep.getLight())) {
                    //灯光为空或者通过线段编辑有变动,需要二次加载
                    if(ep.getMVTLights() == null || ep.isDirtyLine()){
                        // Files are read only when the packet has no parsed lights or its line
                        // edit has marked it dirty. A light name starting with a separator is
                        // appended to rootPath as it is; otherwise it lives under rootPath's light
                        // folder, so rootPath /p with a.xml gives /p/light/a.xml.
                        String path;
                        if (ep.getLight().startsWith(File.separator)) {
                            path = rootPath + ep.getLight();
                        } else {
                            path = rootPath + File.separator + "light" + File.separator + ep.getLight();
                        }
                        //避免重复添加
                        if(!keyList.contains(path))
                            addLightFile(path, lightList, eventList, keyList);
                    }
                }
                // The pad id is also read as a light file path when it is set and not already
                // listed. Keys are deduplicated, so packets sharing a file get one entry.
                String padFile = ep.getPad_id();
                if (!TextUtils.isEmpty(padFile)&&!keyList.contains(padFile)) {
                    addLightFile(padFile, lightList, eventList, keyList);
                }
            }
        }
        this.runOnUiThread(() -> updatePacketLights(keyList,lightList,eventList));
    }


    /**
     * Reads the chosen folder id (0 when never set) and its name from preferences, shows the name,
     * then rebuilds the default list on the thread pool. Runs on create and again when
     * LightKitListActivity returns OK.
     */
    private void loadFolderSettings(){
        currentFolderId = MyApp.getContext().getSharedPreferences(PrefKeys.LIGHTS_DATA_PREF,MODE_PRIVATE)
                .getLong(PrefKeys.LIGHTS_DEFAULT_PREF,0L);
        folderName = MyApp.getContext().getSharedPreferences(PrefKeys.LIGHTS_DATA_PREF,MODE_PRIVATE)
                .getString(PrefKeys.LIGHTS_DEFAULT_NAME_PREF,folderName);
        folderNameView.setText("(" + folderName + ")");
        MyApp.getThreadPool().execute(this::loadDefaultLights);
    }

    private void loadLightFileAsync(String key,int requestCode){
        MyApp.getThreadPool().execute(() -> loadLightFile(key,requestCode));
    }

    private void loadUserLightsAsync(){
        MyApp.getThreadPool().execute(this::loadUserLights);
    }

    private void loadPacketLightsAsync(){
        MyApp.getThreadPool().execute(this::loadPacketLights);
    }

    /**
     * Keeps the three lists in step: a track, its active events and its path are appended
     * together, and a file that reads as null adds nothing, so each index refers to the same item
     * in all three lists.
     */
    private void addLightFile(String path, List<MusicTrack> lightList, List<List<MusicEvent>> eventList, List<String> keyList) {
        MusicTrack track = SoundPacketUtils.readLightFile(path);
        if (track != null) {
            lightList.add(track);
            List<MusicEvent> events = getActiveLights(track);
            eventList.add(events);
            keyList.add(path);
        }
    }

    /**
     * Shared by all three adapters. Selecting in a list other than the current tab clears the old
     * tab's highlight, so only one list shows a selection. The pad is then set as the player's
     * file source, and the track is applied to the editor view for display.
     */
    private LightListAdapter.SelectionListener adapterListener = new LightListAdapter.SelectionListener() {
        @Override
        public void onItemSelected(int type, MusicTrack track) {
            if (type != selectedTab) {
                switch (selectedTab) {
                    case TAB_DEFAULT:
                        defaultAdapter.setSelectPosition(-1);
                        break;
                    case TAB_PACKET:
                        packetAdapter.setSelectPosition(-1);
                        break;
                    case TAB_ME:
                        meAdapter.setSelectPosition(-1);
                        break;
                }
            }
            selectedTab = type;
            SoundPlayer.getInstance().setFileSource(pad, false);
            editView.applyMusic(track, true);
        }

        @Override
        public void onPositionChanged(int position) {
            if (meAdapter.getItemCount() == 0) {
                selectedTab = TAB_PACKET;
                packetAdapter.setSelectPosition(0);
                packetRecyclerView.scrollToPosition(0);
                meAdapter.setSelectPosition(-1);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled. For codes 1 and 2, data is read without a null check, so
        // those results must carry an intent.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                case 2:
                    // The edit screen returns the saved light file path under the same extra name
                    // that was used to open it.
                    String key = data.getStringExtra("EXTRA_MVT_LIGHT_LINE_PATH");
                    if(!TextUtils.isEmpty(key)){
                        loadLightFileAsync(key,requestCode);
                    }
                    break;
                case 3:
                    loadFolderSettings();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.save) {
            // The result path is the selected name from the current tab's adapter; with no tab
            // selected it stays null.
            String path = null;
            switch (selectedTab) {
                case TAB_DEFAULT:
                    path = defaultAdapter.getSelectedName();
                    break;
                case TAB_PACKET:
                    path = packetAdapter.getSelectedName();
                    break;
                case TAB_ME:
                    // A user light is copied to a new file in the packet edit temp directory,
                    // named after the current time in milliseconds, and the copy's path is
                    // returned, so the returned file is separate from the user's own light file.
                    String lightXml = meAdapter.getSelectedName();
                    path = new File(CacheDirs.getPacketEditTempPath(MyApp.getContext()), System.currentTimeMillis() + ".xml").getAbsolutePath();
                    FileUtils.copyFile(lightXml, path);
                    break;
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_LIGHT_PATH_KEY, path));
            finish();
        } else if (v.getId() == R.id.add) {
            // Opens edit type 1 with request code 1; applyLightResult adds the saved light to the
            // user list.
            startActivityForResult(new Intent(this, LightEditActivity.class).putExtra("EXTRA_EDIT_LIGHT_TYPE", 1).putExtra(EXTRA_PAD_KEY, pad), 1);
        } else if (v.getId() == R.id.editLight) {
            // Edit type and request code follow the tab. User lights open as type 4 and come back
            // as code 2, which updates them in place. Packet and default lights open as types 3
            // and 2 and come back as code 1, so the edited copy is added to the user list. With no
            // tab selected, nothing opens.
            int editType = 3;
            int requestCode = 1;
            String path = null;
            switch (selectedTab) {
                case TAB_ME:
                    editType = 4;
                    requestCode = 2;
                    path = meAdapter.getSelectedName();
                    break;
                case TAB_PACKET:
                    editType = 3;
                    requestCode = 1;
                    path = packetAdapter.getSelectedName();
                    break;
                case TAB_DEFAULT:
                    editType = 2;
                    requestCode = 1;
                    path = defaultAdapter.getSelectedName();
                    break;
                default:
                    return;
            }
            Intent intent = new Intent(this, LightEditActivity.class)
                    .putExtra(EXTRA_PAD_KEY, pad)
                    .putExtra("EXTRA_EDIT_LIGHT_TYPE", editType)
                    .putExtra("EXTRA_MVT_LIGHT_LINE_PATH", path);
            // The audio source is passed on in the form it arrived: a path extra or the intent
            // data.
            if(audioSource instanceof String){
                intent.putExtra(EXTRA_AUDIO_PATH_KEY, (String)audioSource);
            }else if (audioSource instanceof Uri){
                intent.setData((Uri)audioSource);
            }
            startActivityForResult(intent, requestCode);
        } else if(v.getId() == R.id.tv_default_light_select || v.getId() == R.id.iv_default_light_select){
            // Request code 3 makes onActivityResult reload the folder settings after an OK result.
            startActivityForResult(new Intent(this,LightKitListActivity.class),3);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_select);
        packets = getIntent().getParcelableArrayListExtra(EXTRA_SOUNDPACKET_KEY);
        rootPath = getIntent().getStringExtra(EXTRA_EDITPACKET_ROOT_PATH_KEY);
        pad = getIntent().getStringExtra(EXTRA_PAD_KEY);
        selectedLightPath = getIntent().getStringExtra(EXTRA_LIGHT_PATH_KEY);
        // When both are present, a path extra overrides a Uri in the intent data as the audio
        // source.
        if(getIntent().getData() != null){
            //音源为uri，本地音源
            audioSource = getIntent().getData();
        }
        if(getIntent().getStringExtra(EXTRA_AUDIO_PATH_KEY) != null){
            audioSource = getIntent().getStringExtra(EXTRA_AUDIO_PATH_KEY);
        }

        // Views and adapters are set up before the loaders start, since each loader posts its
        // results to an adapter. loadFolderSettings also writes to folderNameView right away.
        initViews();
        loadPacketLightsAsync();
        loadUserLightsAsync();
        loadFolderSettings();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The pad is set on the editor each time focus changes, including when this screen gets
        // focus back after another activity closes.
        editView.setCurrentPad(pad);
    }
}
