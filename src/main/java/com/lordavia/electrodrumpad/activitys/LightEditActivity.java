/*
 * Edits a light animation for one pad as a list of frames, where each frame is the set of pads lit
 * together and each lit pad carries a velocity that picks its colour. On create, intent extras
 * give the edit type, pad id, light file path and an optional audio source. A pool thread then
 * reads the audio length and the light file, splits the file's track into frames at DELAY events,
 * and hands them to the frame list on the UI thread. Grid touches, move buttons and frame list
 * edits change the selected frame and clear lightSequence, so the next play or save rebuilds the
 * track from the frames. Saving writes that track on a pool thread and returns the written path as
 * the activity result.
 */
package com.lordavia.electrodrumpad.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.LightFrameListAdapter;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.engine.SoundPacketUtils;
import com.lordavia.electrodrumpad.music.MusicEvent;
import com.lordavia.electrodrumpad.music.MusicTrack;
import com.lordavia.electrodrumpad.view.ColorSelectItemView;
import com.lordavia.electrodrumpad.view.LaunchpadEditView;
import com.lordavia.electrodrumpad.view.renderable.DrumPadRenderable;
import com.lordavia.electrodrumpad.widget.ConfirmDialog;
import com.lordavia.electrodrumpad.widget.SelectLightColorDialog;
import com.lordavia.electrodrumpad.widget.WrapContentLinearLayoutManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LightEditActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_PAD_ID = "EXTRA_PAD";
    public static final String EXTRA_LIGHT_LINE_PATH = "EXTRA_MVT_LIGHT_LINE_PATH";
    public static final String EXTRA_AUDIO_PATH = "EXTRA_AUDIO_PATH";
    /**
     * Among the edit types, only TYPE_LINE_FILE changes behaviour in this class: exportLightLine
     * then writes back to lightLinePath.
     */
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_SECOND = 2;
    public static final int TYPE_THIRD = 3;
    public static final int TYPE_LINE_FILE = 4; //采用流水灯配置文件
    public static final String EXTRA_EDIT_LIGHT_TYPE = "EXTRA_EDIT_LIGHT_TYPE";
    private String                                  padId;//表示哪一个pad处于编辑状态
    private LaunchpadEditView                       launchpadView;
    private RecyclerView                            frameRecyclerView;
    private LightFrameListAdapter                   frameAdapter;
    private List<ColorSelectItemView>               colorItems        = new ArrayList<>();
    /**
     * Filled by loadDefaultColors; index i belongs to colorItems index i, and resetColorSelection
     * needs at least four entries.
     */
    private List<Integer> colorVelocities = null;//4个默认颜色对应的velocity
    private int                                     selectedColorIndex= 0;//第一个颜色默认选中
    private boolean                                 modified          = false;//记载是否有修改, 用于退出时判断是否提醒用户
    /**
     * Length in milliseconds reported by MediaPlayer; stays 0 when there is no audio or preparing
     * it throws IOException, and then buildLightSequence falls back to a fixed delay.
     */
    private int audioDuration = 0;
    private String              lightLinePath;//流水灯配置文件路径
    /**
     * Cache built from frames by buildLightSequence; null means it is stale and must be rebuilt
     * before play or save.
     */
    private MusicTrack          lightSequence;//流水灯序列
    private int                 editType;//采用默认编辑流水灯的方式还是采用第2种, 第3种
    /**
     * Stays null until loadLightLine runs on the pool thread, so edits that arrive earlier must
     * check for it.
     */
    private List<List<MusicEvent>> frames;//多个帧, 每一帧是一次性点亮的灯
    /**
     * When both a data URI and EXTRA_AUDIO_PATH are given, the path wins because onCreate assigns
     * it second.
     */
    private Object              audioSource;//可以是path, 或者URI
    private ImageButton         playButton, firstButton, lastButton;

    public enum Direction {
        UP, DOWN, LEFT, RIGHT
    }

    /**
     * Stores the chosen velocity for the selected slot, updates that slot's view, and saves all
     * slots as one comma-separated string, e.g. four velocities 1, 118, 17, 41 become
     * "1,118,17,41", which loadDefaultColors splits back; pads already lit in frames keep their
     * old velocity.
     */
    private void setSelectedColorVelocity(int color) {
        colorVelocities.set(selectedColorIndex, color);
        colorItems.get(selectedColorIndex).setColorVelocity(color);
        StringBuilder velocityStr = new StringBuilder();
        for (int i = 0; i < colorVelocities.size(); i++) {
            velocityStr.append(colorVelocities.get(i).toString());
            if (i < colorVelocities.size()-1) {
                velocityStr.append(",");
            }
        }
        prefs.edit().putString("KEY_DEFAULT_COLOR_VELOCITY", velocityStr.toString()).apply();
    }

    //退出编辑界面
    private void exitEditor() {
        if (modified) {
            // Only a yes answer closes the editor; a no answer leaves it open with the edits kept.
            Dialog confirmDialog = new ConfirmDialog(LightEditActivity.this, getResources().getString(R.string.back_to_new), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onYes() {
                    finish();
                }

                @Override
                public void onNo() {

                }
            });
            confirmDialog.setCanceledOnTouchOutside(true);
            confirmDialog.show();
        } else {
            finish();
        }
    }

    /**
     * With nothing stored, four fixed velocities are used; a stored piece that is not an integer
     * makes Integer.valueOf throw NumberFormatException.
     */
    private void loadDefaultColors() {
        colorVelocities = new ArrayList<>();
        String velocitiesStr = prefs.getString("KEY_DEFAULT_COLOR_VELOCITY", null);
        if (velocitiesStr == null) {
            colorVelocities.add(1);
            colorVelocities.add(118);
            colorVelocities.add(17);
            colorVelocities.add(41);
        } else {
            String[] strings = velocitiesStr.split(",");
            for (String string : strings) {
                colorVelocities.add(Integer.valueOf(string));
            }
        }
    }

    /**
     * The four color views must be added before loadDefaultColors and resetColorSelection, which
     * index into colorItems.
     */
    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(this);
        firstButton = findViewById(R.id.first);
        firstButton.setOnClickListener(this);
        lastButton = findViewById(R.id.last);
        lastButton.setOnClickListener(this);
        launchpadView = findViewById(R.id.lpd_view);
        launchpadView.setEditMode(true, new LaunchpadEditView.PadEditListener() {
            @Override
            public void onGridPadTouched(int row, int column) {
                if (frames == null) {
                    return;
                }
                MusicEvent newEvent;
                // obtainPadEffect is given the selected velocity; when the pad ends up active, the
                // event carries that velocity, otherwise it carries only the note, and toggleLight
                // then adds or removes it by note.
                if (launchpadView.obtainPadEffect(row, column, colorVelocities.get(selectedColorIndex)).isActive()) {
                    //被激活了, 特别注意, 颜色也需要带上
                    newEvent = new MusicEvent(DrumPadRenderable.noteName(row, column), colorVelocities.get(selectedColorIndex));
                } else {
                    newEvent = new MusicEvent(DrumPadRenderable.noteName(row, column));
                }
                toggleLight(newEvent);
                lightSequence = null;//重新构造流水灯
                modified = true;
            }

            @Override
            public void onEdgePadTouched(int cc, int value) {

            }
        });
        // Playback of a built track ends here and puts back the play icon that onClick switched to
        // pause.
        launchpadView.setOnPlayLightListener(new DrumPadRenderable.OnFinishListener() {
            @Override
            public void onFinish() {
                //重置播放按钮
                playButton.setImageResource(R.drawable.icon_light_play);
            }
        });
        frameRecyclerView = findViewById(R.id.rlLightFrame);
        // Frames are laid out as a horizontal strip.
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(LightEditActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        frameRecyclerView.setLayoutManager(layoutManager);

        frameAdapter = new LightFrameListAdapter(LightEditActivity.this, new LightFrameListAdapter.FrameListener() {
            @Override
            public void onFrameRemoved(int index) {
                //需要重新生成流水灯
                lightSequence = null;
                // After a removal, the strip scrolls to whichever frame the adapter now marks as
                // selected.
                frameRecyclerView.scrollToPosition(frameAdapter.getSelectedIndex());
                modified = true;
            }

            @Override
            public void onFrameSelected(List<MusicEvent> frame) {
                //当前帧有更改
                previewFrame(frame);
            }

            @Override
            public void onFrameDuplicated(int index) {
                //重新生成流水灯
                lightSequence = null;
                frameRecyclerView.scrollToPosition(index);
                modified = true;
            }
        });
        frameRecyclerView.setAdapter(frameAdapter);
        colorItems.add((ColorSelectItemView) findViewById(R.id.default_color1));
        colorItems.add((ColorSelectItemView) findViewById(R.id.default_color2));
        colorItems.add((ColorSelectItemView) findViewById(R.id.default_color3));
        colorItems.add((ColorSelectItemView) findViewById(R.id.default_color4));

        loadDefaultColors();
        resetColorSelection();
    }

    /**
     * Runs on the UI thread; loadLightLine leaves at least one frame, so frames.get(0) does not
     * throw.
     */
    private void showLoadedFrames() {
        lightSequence = null; //重新生成流水灯
        frameAdapter.setFrames(frames);
        previewFrame(frames.get(0));
    }

    private void loadLightLine() {
        if (audioSource != null) {
            // The player is used only to read the audio length and is released in finally whether
            // or not prepare succeeded.
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                if (audioSource instanceof String) {
                    mediaPlayer.setDataSource((String) audioSource);
                } else if (audioSource instanceof Uri) {
                    mediaPlayer.setDataSource(LightEditActivity.this, (Uri) audioSource);
                }
                mediaPlayer.prepare();
                audioDuration = mediaPlayer.getDuration();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mediaPlayer.release();
            }
        }
        if (!TextUtils.isEmpty(lightLinePath)) {
            // An empty path or a null result from readLightFile leads to an empty new track below,
            // which gives one empty frame.
            lightSequence = SoundPacketUtils.readLightFile(lightLinePath);
        }
        if (lightSequence == null) {
            lightSequence = new MusicTrack(120);
        }
        // 分割帧
        frames = new ArrayList<>();
        // Lights that are on at the current point of the track, each note at most once.
        List<MusicEvent> currentEvents = new ArrayList<>();
        if (lightSequence != null) {
            for (MusicEvent event : lightSequence) {
                MusicEvent findEvent = null;
                switch (event.getType()) {
                // A second TURN_ON for a lit note replaces the old event, so the frame keeps only
                // the latest velocity.
                case TURN_ON:
                    for (MusicEvent inEvent: currentEvents) {
                        if (inEvent.getNote().equals(event.getNote())) {
                            findEvent = inEvent;
                            break;
                        }
                    }
                    if (findEvent != null) {
                        currentEvents.remove(findEvent);//重复移除旧值
                    }
                    currentEvents.add(event);
                    break;
                case TURN_OFF:
                    //根据note删除CurrentEvent
                    for (MusicEvent inEvent: currentEvents) {
                        if (inEvent.getNote().equals(event.getNote())) {
                            findEvent = inEvent;
                            break;
                        }
                    }
                    // When no lit event has this note, findEvent is null and remove(null) changes
                    // nothing.
                    currentEvents.remove(findEvent);
                    break;
                // Each DELAY snapshots a copy of the lit set, e.g. ON A, ON B, DELAY, OFF A, ON C,
                // DELAY gives frames [A,B] and [B,C]; changes after the last DELAY form no frame.
                case DELAY:
                    //代表 一帧处理完成
                    frames.add(new ArrayList<>(currentEvents));
                    break;
                default:
                    break;
                }
            }
        }
        // A track without any DELAY yields one empty frame so the editor always has a frame
        // selected.
        if (frames.size() == 0) {
            //默认添加一帧空帧
            frames.add(new ArrayList<MusicEvent>());
        }

        // This runs on a pool thread, so the views are updated on the UI thread.
        runOnUiThread(() -> showLoadedFrames());
    }

    /**
     * With an empty path no result is set, so the caller gets the default cancelled result.
     */
    private void finishWithResult(String lightLinePath) {
        if (!TextUtils.isEmpty(lightLinePath)) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_LIGHT_LINE_PATH, lightLinePath));
        }
        finish();
    }

    /**
     * Runs on a pool thread; builds the track first when edits have cleared it.
     */
    private void exportLightLine() {
        if (lightSequence == null) {
            buildLightSequence();
        }
        //从编辑门进入, 路径赋值为编辑流文件
        String tofile = editType == TYPE_LINE_FILE ? lightLinePath : null;
        String path = SoundPacketUtils.writeLightFile(lightSequence, tofile);
        // The returned path is delivered on the UI thread, where setResult and finish are called.
        runOnUiThread(() -> finishWithResult(path));
    }

    private void loadInBackground() {
        MyApp.getThreadPool().execute(() -> loadLightLine());
    }

    private void previewFrame(List<MusicEvent> frame) {
        //播放这一帧
        MusicTrack track = new MusicTrack(120);
        for (MusicEvent e : frame) {
            track.addEvent(e);
        }
        //为了二次预览有效果
        track.addEvent(new MusicEvent(100));
        // The one-frame track is played on the grid so the selected frame is shown lit.
        launchpadView.applyMusic(track, true);
    }

    //构建流灯
    private MusicTrack buildLightSequence() {
        //已经生成的流水灯, 不再重复生成
        if (lightSequence != null) {
            return lightSequence;
        }
        // Converts frames into a track of on, off and delay events, emitting only the lights that
        // change from one frame to the next.
        lightSequence = new MusicTrack(120);
        List<MusicEvent> lastFrameEvents = new ArrayList<>();
        //得到每帧之间的延时
        int delayTime = 100;
        // The audio length is shared across the gaps between frames, e.g. 2000 ms and 5 frames
        // give 2000 / 4 = 500 ms per frame; integer division drops any remainder, and without
        // audio or with one frame each delay is 100.
        if (audioDuration > 0 && frames.size() > 1) {
            delayTime = audioDuration / (frames.size() - 1);
        }
        for (List<MusicEvent> frame : frames) {
            List<MusicEvent> events = new ArrayList<>(frame);
            List<MusicEvent> releatedEvents = new ArrayList<>();
            // A light from the previous frame missing from this one gets an off event; one present
            // with the same velocity is marked unchanged, and one with a new velocity is emitted
            // again so its colour updates. E.g. previous {A:5, B:5}, current {A:5, B:9, C:5} emits
            // B:9 and C:5 only.
            for (MusicEvent prev : lastFrameEvents) {
                boolean find = false;
                for (MusicEvent cur : events) {
                    if (prev.getNote().equals(cur.getNote())) {
                        //前一帧存在, 判断颜色相同, 相同则不必更新灯
                        if (prev.getVelocity() == cur.getVelocity()) {
                            releatedEvents.add(cur);
                        }
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    lightSequence.addEvent(new MusicEvent(prev.getNote()));
                }
            }
            // The whole frame is kept as the previous one before unchanged lights are removed, so
            // lights that stay on are still compared against the next frame.
            lastFrameEvents = new ArrayList<>(events);//保存前一帧
            events.removeAll(releatedEvents); //删除重复的, 再比较
            for (MusicEvent event : events) {
                lightSequence.addEvent(event);
            }
            //帧之间的延时
            lightSequence.addEvent(new MusicEvent(delayTime));
        }
        // Every frame, the last included, ends with a delay, which lets loadLightLine split the
        // saved track back into the same number of frames.
        return lightSequence;
    }

    /**
     * Always works on exactly four slots and puts the selection back on the first.
     */
    private void resetColorSelection() {
        for (int i = 0; i < 4; i++) {
            //首先全部颜色样式都更新
            colorItems.get(i).setColorVelocity(colorVelocities.get(i));
            //全部置为false
            colorItems.get(i).setSelected(false);
        }
        selectedColorIndex = 0;
        colorItems.get(0).setSelected(true);
    }

    private void saveInBackground() {
        //编辑流灯, 有编辑流灯文件路径, 则需要将原文件替换
        MyApp.getThreadPool().execute(() -> exportLightLine());
    }

    /**
     * Shifts each TURN_ON light of the selected frame by one cell; lights that would leave the 8
     * by 8 grid and events of other types are dropped, so moving back does not restore them.
     */
    public void moveSelectedLights(Direction direction) {
        List<MusicEvent> events = frames.get(frameAdapter.getSelectedIndex());
        List<MusicEvent> newEvents = new ArrayList<>();
        for (MusicEvent event : events) {
            if (event.getType() == MusicTrack.EventType.TURN_ON) {
                //找到位置
                Pair<Integer, Integer> position = DrumPadRenderable.positionOf(event.getNote());
                int column = position.second;
                int row = position.first;
                switch (direction) {

                case UP:
                    column--;
                    break;
                case DOWN:
                    column++;
                    break;
                case LEFT:
                    row--;
                    break;
                case RIGHT:
                    row++;
                    break;
                }
                //调整之后的合法性
                if (column < 0 || column >= 8 || row < 0 || row >= 8) {
                    continue;
                }
                String gridNote = DrumPadRenderable.noteName(column, row);
                MusicEvent newEvent = new MusicEvent(gridNote, event.getVelocity());
                newEvents.add(newEvent);
            }
        }

        // The frame list is refilled in place, so the list held in frames and fetched by the same
        // index stays the one being edited.
        events.clear();
        events.addAll(newEvents);
        frameAdapter.notifySelectedChanged();
        previewFrame(events);
        lightSequence = null;
        modified = true;
    }

    //点击的灯如果已经处于点亮状态, 则熄灭它
    public void toggleLight(MusicEvent note) {
        // Matching is by note only, so touching a lit pad turns it off whatever its colour; events
        // with a null note are skipped.
        List<MusicEvent> events = frames.get(frameAdapter.getSelectedIndex());
        MusicEvent removeEvent = null;
        for (MusicEvent e : events) {
            if (e.getNote() != null && e.getNote().equals(note.getNote())) {
                removeEvent = e;
                break;
            }
        }
        if (removeEvent == null) {
            //添加
            events.add(note);
        } else {
            //删除
            events.remove(removeEvent);
        }
        frameAdapter.notifySelectedChanged();
    }

    /**
     * Selects the slot whose view id matches the clicked view and deselects every other slot; an
     * unknown id deselects all while selectedColorIndex keeps its old value.
     */
    public void lightColorSelectClick(View view) {
        for (int i = 0; i < colorItems.size(); i++) {
            ColorSelectItemView colorItem = colorItems.get(i);
            if (colorItem.getId() == view.getId()) {
                colorItem.setSelected(true);
                selectedColorIndex = i;
            } else {
                colorItem.setSelected(false);
            }
        }
    }

    public void lightEditClick(View view) {
        // Choosing more colors works even during playback; the chosen velocity replaces the
        // selected slot's value.
        if (view.getId() == R.id.select_more_color) {
            //显示更多颜色
            SelectLightColorDialog dialog = SelectLightColorDialog
                    .newInstance(new SelectLightColorDialog.OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int c) {
                            setSelectedColorVelocity(c);
                        }
                    }, colorVelocities.get(selectedColorIndex));
            dialog.show(getSupportFragmentManager(), "SelectLightColorDialog");
        } else {
            //其他编辑操作, 不能在播放模式中操作
            if (launchpadView.isPlaying()) {
                return;
            }
        }
        if (view.getId() == R.id.move_up) {
            moveSelectedLights(Direction.UP);
        } else if (view.getId() == R.id.move_down) {
            moveSelectedLights(Direction.DOWN);
        } else if (view.getId() == R.id.move_left) {
            moveSelectedLights(Direction.LEFT);
        } else if (view.getId() == R.id.move_right) {
            moveSelectedLights(Direction.RIGHT);
        }
    }

    @Override
    public void onBackPressed() {
        exitEditor();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            //退出
            exitEditor();
        } else if (v.getId() == R.id.save) {
            //保存
            saveInBackground();
        } else if (v.getId() == R.id.last) {
            //最后一帧
            if (launchpadView.isPlaying()) {
                return;
            }
            // Jumping to the last frame is refused during playback, like the other frame edits.
            frameRecyclerView.scrollToPosition(frameAdapter.getItemCount() - 1);
            frameAdapter.selectItem(frameAdapter.getItemCount() - 1);
        } else if (v.getId() == R.id.play) {
            //播放已添加帧之间的动画
            if (launchpadView.isPlaying()) {
                // A second press during playback resets the pads and points the sound player's
                // output back to this pad.
                launchpadView.resetPads();
                com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().setOutputPath(padId);
            } else {
                // Plays the built or cached track together with the pad's sound, moves the
                // selection to the last frame and shows the pause icon until the finish listener
                // restores it.
                MusicTrack track = buildLightSequence();
                launchpadView.applyMusic(track, true);
                com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().setFileSource(padId, false);
                frameRecyclerView.scrollToPosition(frameAdapter.getItemCount() - 1);
                frameAdapter.setSelectedIndex(frameAdapter.getItemCount() - 1);
                playButton.setImageResource(R.drawable.icon_light_pause);
            }
        } else if (v.getId() == R.id.first) {
            //跳到第一帧
            if (launchpadView.isPlaying()) {
                return;
            }
            frameRecyclerView.scrollToPosition(0);
            frameAdapter.selectItem(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_light);
        // When the extra is absent, the edit type is TYPE_DEFAULT.
        editType = getIntent().getIntExtra(EXTRA_EDIT_LIGHT_TYPE, TYPE_DEFAULT);
        padId = getIntent().getStringExtra(EXTRA_PAD_ID);
        lightLinePath = getIntent().getStringExtra(EXTRA_LIGHT_LINE_PATH);
        if (getIntent().getData() != null) {
            //获取到音频数据URI
            audioSource = getIntent().getData();
        }
        if (getIntent().getStringExtra(EXTRA_AUDIO_PATH) != null) {
            audioSource = getIntent().getStringExtra(EXTRA_AUDIO_PATH);
        }
        // Views must exist before loading starts, because the background load ends by filling
        // frameAdapter and launchpadView.
        initViews();
        loadInBackground();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, gaining or losing, and marks this activity's pad on the
        // grid.
        launchpadView.setCurrentPad(padId);
    }
}
