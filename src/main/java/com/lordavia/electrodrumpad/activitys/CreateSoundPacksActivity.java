/*
 * Builds an editor screen for creating a new sound pack or changing an existing one, laid out as
 * banks of twelve pads. Each pad view is tagged "<BANK>_<row>_<col>", and tapping one makes that
 * location current in the SoundPacketEditor. The two tabs, one for color, group, label, loop and
 * light and one for audio source and volume, then read and write that pad's packet through the
 * editor. Helper fragments slide into selectAudioHolder (audio source, extra colors) or bpmRoot
 * (audio trimming, BPM loop), and the BPM editor shares one LoopManager with this screen. onCreate
 * must build the editor and both tab pages before any bank pages are created, because loading pads
 * reads them. Saving first checks that every pad is filled, then saves asynchronously and opens
 * the saved pack.
 */
package com.lordavia.electrodrumpad.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.engine.LoopManager;
import com.lordavia.electrodrumpad.engine.SoundPacketEditor;
import com.lordavia.electrodrumpad.engine.SoundPacketUtils;
import com.lordavia.electrodrumpad.engine.entity.EditPacket;
import com.lordavia.electrodrumpad.engine.entity.SoundPacket;
import com.lordavia.electrodrumpad.entity.SelectAudio;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.fragment.AudioEditFragemnt;
import com.lordavia.electrodrumpad.fragment.BpmFragment;
import com.lordavia.electrodrumpad.fragment.SelectPadAudioSourceFragment;
import com.lordavia.electrodrumpad.fragment.SelectPadMoreColorFragment;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.view.IndicatorSeekBar;
import com.lordavia.electrodrumpad.widget.AdProgressDialog;
import com.lordavia.electrodrumpad.widget.ConfirmDialog;
import com.lordavia.electrodrumpad.widget.EditLabelDialog;
import com.lordavia.electrodrumpad.widget.FileSaveDialog;
import com.lordavia.minionsaudioengine.AudioEngine;
import com.lordavia.minionscore.utils.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 创建或编辑音乐包
 */

public class CreateSoundPacksActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra holding the SoundPacketBase to edit; when it is absent, onCreate starts a
     * brand-new pack instead of loading one.
     */
    public static final String editSoundPacksExtra = "EXTRA_EDIT_SOUNDPACKS";
    public static final String createPadModeExtra = "EXTRA_CREATE_PADMODE";
    /**
     * Intent extra read as an int edit-mode code; if it is missing, the CREATE mode code is used.
     */
    public static final String containExtra = "EXTRA_CONTAIN";
    /**
     * Request code for LightSelectActivity; onActivityResult only acts on results that carry it.
     */
    private static final int requestCodeLight = 1;
    private ViewGroup padsContainer;
    private HorizontalScrollView padsScrollView;
    private TextView soundNameText, padNameText, indicatorText;
    private IndicatorSeekBar volumeSeekBar;
    /**
     * Upper bound on banks used by updatePageButtons to hide the add button. It starts at 2, and
     * createPages raises it to the loaded bank count, so a pack loaded with 3 banks can grow back
     * to 3 after one is removed.
     */
    private int pageCount = 2;
    private EditText labelEdit;
    /**
     * Owns the packets and the current pad location; every UI action reads or writes pad data
     * through it.
     */
    private SoundPacketEditor soundPacketModel;
    /**
     * Pad view last passed to editPadSelected; color changes repaint this view's background, so it
     * must be set (loadPads selects A_4_1) before any color handler runs.
     */
    private View selectedPad;
    /**
     * All pad views built by addPage, used to clear the selected state of every pad except the one
     * just tapped.
     */
    private List<View> padViews = new ArrayList<>();
    /**
     * The eight color swatches, in the order pad1..pad8, scanned by selectPadColor to keep one
     * swatch selected.
     */
    private List<View> colorViews = new ArrayList<>();
    /**
     * The four group buttons, all cleared by selectGroup before one is selected.
     */
    private List<View> groupViews = new ArrayList<>();
    /**
     * Non-null while the audio-source selector is attached; showPadSourceSelector uses it to avoid
     * adding a second one.
     */
    SelectPadAudioSourceFragment padSourceFragment;
    private View padColorPage;
    private View loopButton, lightButton;
    private AudioEditFragemnt audioEditFragment;
    private SelectPadMoreColorFragment moreColorFragment;
    private BpmFragment bpmFragment;
    /**
     * Loop engine shared with BpmFragment; it holds the per-pad beat steps and the BPM that
     * closeBpmFragment copies back into the model.
     */
    private LoopManager audioEngine;

    /**
     * Passed to soundPacketModel.load; each ready file arrives with a pad tag, and the enable step
     * is posted to the UI thread because it touches a view.
     */
    private AudioEngine.EngineCallback engineCallback = new AudioEngine.EngineCallback() {
        @Override
        public void onFileReady(String padInfo) {
            runOnUiThread(() -> enablePadLater(padInfo));
        }

        private void enablePadLater(String padInfo) {
            enablePad(padInfo);
        }

        @Override
        public void onError(String error) {

        }

        @Override
        public void onFinished() {

        }
    };
    /**
     * Titles of the two tabs (pad settings, pad source) shown by the indicator.
     */
    private List<String> pageTitles;
    private ViewPager viewPager;
    private View padSourcePage;
    /**
     * Created lazily by showSaveProgress and dismissed by closeActivity or a failed save.
     */
    private AdProgressDialog progressDialog;
    /**
     * Add and remove buttons live on the "+" page and are only assigned once addPage("+") runs, so
     * updatePageButtons must not run before that.
     */
    private View addPageButton;
    private View minPageButton;
    /**
     * Fragment tag under which the audio-source selector is added to selectAudioHolder.
     */
    String sourceFragmentTag = "selectPadAudioSourceFragment";

    /**
     * Does nothing without a current packet. Opens a non-cancelable dialog seeded with the
     * packet's key code, and on confirmation stores the new key code in the model and mirrors it
     * into the disabled label field.
     */
    private void showEditLabelDialog() {
        if (soundPacketModel.getCurrentPacket() == null) {
            return;
        }
        DialogFragment dialog = EditLabelDialog.newInstance(new EditLabelDialog.OnLabelSetListener() {
            @Override
            public void onLabelSet(String str) {
                soundPacketModel.setKeyCode(str);
                if (str == null)
                    labelEdit.setText("");
                labelEdit.setText(str);
            }
        }, soundPacketModel.getCurrentPacket().getKey_code());
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "EditLabelDialog");
    }

    /**
     * The dialog is built once and made non-cancelable so the save cannot be interrupted; the
     * message set at creation is replaced by in_processing before every show.
     */
    private void showSaveProgress() {
        if (progressDialog == null) {
            progressDialog = new AdProgressDialog(this);
            progressDialog.setShowAds(false);
            progressDialog.setMessage(getString(R.string.saveing));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
        progressDialog.setMessage(getString(R.string.in_processing));
        progressDialog.show();

    }

    /**
     * Returns at once if the selector is already showing. On a pick with edit set, the audio
     * editor opens with the URI string or file path and no packet is created yet; that happens in
     * onAudioSaved. Otherwise the pad gets a packet and the sound is assigned directly.
     */
    private void showPadSourceSelector() {
        if (padSourceFragment != null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();

        padSourceFragment = new SelectPadAudioSourceFragment();
        padSourceFragment.setOnAudioSelectedListener(new SelectPadAudioSourceFragment.OnAudioSelectedListener() {
            @Override
            public void onAudioSelected(SelectAudio audio, boolean edit) {
                if (edit) {
                    if (audio instanceof SelectAudio.SelectUriAudio) {
                        showAudioEditor(((SelectAudio.SelectUriAudio) audio).getUri().toString(), true);
                    } else if (audio instanceof SelectAudio.SelectPathAudio) {
                        showAudioEditor(((SelectAudio.SelectPathAudio) audio).getPath(), true);
                    }
                } else {
                    // prepareNewPacket runs first so the current pad has a packet, with a name and
                    // default color, before its sound is set.
                    SoundPacket.Packet cPacket = prepareNewPacket(audio.getName());
                    try {
                        if (audio instanceof SelectAudio.SelectUriAudio) {
                            soundPacketModel.setSoundUri(((SelectAudio.SelectUriAudio) audio).getUri());
                        } else if (audio instanceof SelectAudio.SelectPathAudio) {
                            soundPacketModel.setSoundFile(new File(((SelectAudio.SelectPathAudio) audio).getPath()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (cPacket != null) {
                            soundPacketModel.removeCurrentPacket();
                            selectPadColor(null);
                            selectGroup(null);
                            padNameText.setText(R.string.please_select);
                            selectedPad.setBackgroundResource(R.drawable.edit_pad_default);
                        }
                        i.b(CreateSoundPacksActivity.this, R.string.read_error, Toast.LENGTH_SHORT);
                        return;
                    }
                    // The selector is closed only after the sound was assigned without an
                    // exception.
                    removePadSourceFragment();
                }

            }
        });
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
        // commitNow attaches the fragment immediately, and allowing state loss keeps the call from
        // throwing if it runs after the activity state was saved.
        ft.replace(R.id.selectAudioHolder, padSourceFragment, sourceFragmentTag).commitNowAllowingStateLoss();
    }

    /**
     * Replaces whatever is in selectAudioHolder with a picker for the current pad. The picked name
     * selects the swatch whose id is edit_color_<name> (selectPadColor accepts a null view),
     * repaints the pad with <name>_color_selector and stores the background. Unlike
     * padColorSelectClick, it does not change the group.
     */
    private void showMoreColorPicker() {
        moreColorFragment = SelectPadMoreColorFragment.newInstance(soundPacketModel.getCurrentPadLocation(), new SelectPadMoreColorFragment.OnColorSelectedListener() {
            @Override
            public void onColorSelected(String str) {
                // 更新编辑列表中的图标
                int res = getResources().getIdentifier("edit_color_" + str, "id", getPackageName());
                selectPadColor(padColorPage.findViewById(res));
                int picRes = getResources().getIdentifier(str + "_color_selector", "drawable", getPackageName());
                selectedPad.setBackgroundResource(picRes);
                // 更新列表
                soundPacketModel.setPadBackground(str);
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
        ft.replace(R.id.selectAudioHolder, moreColorFragment).commitNowAllowingStateLoss();
        // The replace above already detached the source selector, so the field is cleared;
        // otherwise showPadSourceSelector would return early as if it were still showing.
        padSourceFragment = null;
    }

    /**
     * Chooses the add/remove buttons from the bank count. With pageCount 2: 1 bank shows only add,
     * 2 banks show only remove. With pageCount 3, 2 banks show both. A count of 0 matches no
     * branch and leaves the buttons unchanged.
     */
    private void updatePageButtons() {
        if (soundPacketModel.getBankCount() == 1) {
            minPageButton.setVisibility(View.GONE);
            addPageButton.setVisibility(View.VISIBLE);
        } else if (soundPacketModel.getBankCount() >= pageCount) {
            addPageButton.setVisibility(View.GONE);
            minPageButton.setVisibility(View.VISIBLE);
        } else if (soundPacketModel.getBankCount() > 1) {
            addPageButton.setVisibility(View.VISIBLE);
            minPageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates one page. The "+" title becomes the page holding the add/remove controls; any other
     * title becomes a bank page with twelve pad views whose tags start with the upper-cased title.
     */
    private void addPage(String title) {
        // 添加Page 视图
        View addPage = LayoutInflater.from(this).inflate(R.layout.layout_edit_pads_root, padsContainer, false);
        TextView titleText = addPage.findViewById(R.id.tvPageBg);
        titleText.setText(title.toUpperCase());
        View controlView = addPage.findViewById(R.id.llEdit);
        if (title.toLowerCase().equals("+")) {
            controlView.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            addPageButton = addPage.findViewById(R.id.addPage);
            addPageButton.setOnClickListener(this);
            minPageButton = addPage.findViewById(R.id.minPage);
            minPageButton.setOnClickListener(this);
            updatePageButtons();
        } else {
            controlView.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            GridLayout gridLayout = addPage.findViewById(R.id.glPadsPage);

            // 创建 Pad 视图
            for (int i = 4; i >= 1; i--)
                for (int j = 1; j <= 3; j++) {
                    ImageView pad = (ImageView) LayoutInflater.from(this).inflate(R.layout.layout_edit_pads_item, gridLayout, false);
                    pad.setTag(title.toUpperCase() + "_" + i + "_" + j);
                    padViews.add(pad);
                    gridLayout.addView(pad);
                }
        }
        // 放到ScrollView 的容器中
        padsContainer.addView(addPage, padsContainer.getChildCount() - 1);
    }

    /**
     * Returns true, after showing a message, when saving must be blocked. The packet count must
     * equal twelve per bank (2 banks need 24); after that, the first packet missing a name or a
     * background stops the check.
     */
    private boolean validatePadsFilled() {
        //是否还有余留的pad未配置
        if (soundPacketModel.getPackets().size() != soundPacketModel.getBankCount() * 12) {
            i.b(CreateSoundPacksActivity.this, R.string.set_all_pad, Toast.LENGTH_SHORT);
            return true;
        } else {
            for (SoundPacket.Packet p : soundPacketModel.getPackets()) {
                if (TextUtils.isEmpty(p.getName())) {
                    i.b(CreateSoundPacksActivity.this, R.string.set_all_pad_audio, Toast.LENGTH_SHORT);
                    return true;
                }
                if (TextUtils.isEmpty(p.getPad_bg())) {
                    i.b(CreateSoundPacksActivity.this, R.string.set_all_pad_color, Toast.LENGTH_SHORT);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Callers check audioEditFragment for null first. This one commits asynchronously, unlike the
     * other removals, and the field is cleared so the back handler stops treating the editor as
     * open.
     */
    private void removeAudioEditFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
        ft.remove(audioEditFragment).commit();
        audioEditFragment = null;
    }

    /**
     * Undoes showBpmEditor in reverse: detaches the beat listener, toggles the current pad back in
     * the engine and pauses playback, then removes the fragment and hides bpmRoot. Trigger steps
     * and BPM are copied into the model only when the engine reports a change, so opening and
     * closing without edits leaves the pack unmodified.
     */
    private void closeBpmFragment() {
        audioEngine.clearBeatListener();
        audioEngine.toggleEnabled(soundPacketModel.getCurrentPadLocation());
        audioEngine.pause();
        getSupportFragmentManager().beginTransaction().remove(bpmFragment).commitNowAllowingStateLoss();
        findViewById(R.id.bpmRoot).setVisibility(View.GONE);
        if (audioEngine.isModified()) {
            soundPacketModel.applyBpm(audioEngine.getTriggerSteps(), audioEngine.getBpm());
            loopButton.setSelected(soundPacketModel.hasBpmLoop());
        }
        bpmFragment = null;
    }

    /**
     * Sends LightSelectActivity the pack's cache directory, the current light path, the pad
     * location and a copy of all packets. The current packet's payload goes either as a path extra
     * or as intent data, depending on whether it is a String or a Uri. The result comes back to
     * onActivityResult under requestCodeLight.
     */
    private void openLightSelect() {
        if (soundPacketModel.getCurrentPacket() == null) {
            return;
        }
        File dir = CacheDirs.getPacketDir(soundPacketModel.getSoundPacket());
        // putParcelableArrayListExtra needs an ArrayList, so the model's list is copied into one.
        ArrayList<EditPacket> newPackets = new ArrayList<>(soundPacketModel.getPackets());
        Intent intent = new Intent(this, LightSelectActivity.class)
                .putExtra("EXTRA_EDITPACKET_ROOT_PATH", dir.getAbsolutePath())
                .putExtra("EXTRA_LIGHT_PATH", soundPacketModel.getLightPath())
                .putExtra("EXTRA_PAD", soundPacketModel.getCurrentPadLocation());
        if (newPackets.size() > 0) {
            intent.putParcelableArrayListExtra("EXTRA_SOUNDPACKET", newPackets);
        }
        Object obj = soundPacketModel.getCurrentPacket().getPayload();


        if (obj instanceof String) {
            intent.putExtra("EXTRA_AUDIO_PATH", (String) obj);
        } else if (obj instanceof Uri) {
            intent.setData((Uri) obj);
        }

        startActivityForResult(intent, requestCodeLight);
    }


    /**
     * No-op when the selector is not showing; otherwise it is removed at once and the field
     * cleared so it can be shown again later.
     */
    private void removePadSourceFragment() {
        if (padSourceFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
            ft.remove(padSourceFragment).commitNowAllowingStateLoss();
            padSourceFragment = null;
        }
    }

    /**
     * Assumes moreColorFragment is non-null; the back handler checks this before calling.
     */
    private void removeMoreColorFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
        ft.remove(moreColorFragment).commitNowAllowingStateLoss();
        moreColorFragment = null;
    }

    /**
     * Sets up the two-tab indicator and a pager that hands out the two pre-inflated pages, so
     * initPadColorView and initPadSourceView must run before this.
     */
    private void initPager() {
        MagicIndicator magicIndicator = findViewById(R.id.tab);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        pageTitles = new ArrayList<>();
        pageTitles.add(getString(R.string.edit_pad));
        pageTitles.add(getString(R.string.pad_source));
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return pageTitles == null ? 0 : pageTitles.size();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 120));
                indicator.setLineHeight(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 1));
                int selectColor = getResources().getColor(R.color.colorAccent);
                indicator.setColors(selectColor);
                return indicator;
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(context);
                titleView.setText(pageTitles.get(index));
                titleView.setNormalColor(getResources().getColor(R.color.white));
                titleView.setSelectedColor(getResources().getColor(R.color.colorAccent));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // With only two pages, this limit keeps both instantiated, so destroyItem is not reached
        // during normal paging and each page view is added once.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            @NonNull
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Position 0 is the color/group page and any other position is the audio-source
                // page; getCount fixes the number of positions at 2.
                if (position == 0) {
                    container.addView(padColorPage);
                    return padColorPage;
                } else {
                    container.addView(padSourcePage);
                    return padSourcePage;
                }
            }
        };

        viewPager.setAdapter(pagerAdapter);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Inflates the source page and keeps its name text, volume bar and value label for
     * editPadSelected to refresh.
     */
    private void initPadSourceView() {
        padSourcePage = getLayoutInflater().inflate(R.layout.layout_edit_pad_source, null, false);
        padNameText = padSourcePage.findViewById(R.id.pad_name);
        volumeSeekBar = padSourcePage.findViewById(R.id.sbVolume);
        indicatorText = padSourcePage.findViewById(R.id.tv_indicator);
        padSourcePage.findViewById(R.id.edit_audio).setOnClickListener(this);
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicatorText.getLayoutParams();
        volumeSeekBar.setOnSeekBarChangeListener(new IndicatorSeekBar.IndicatorChangeListener() {
            @Override
            public void onIndicatorMoved(SeekBar seekBar, int progress, float leftSize) {

                indicatorText.setText(String.valueOf(progress));
                // The value label follows the thumb by setting its left margin to the offset the
                // seek bar reports.
                params.leftMargin = (int) leftSize;
                indicatorText.setLayoutParams(params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
                // Only user drags write the volume; the setProgress calls in editPadSelected
                // report isUser false and so do not store the value back.
                if (isUser) {
                    soundPacketModel.setVolume2(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    /**
     * Inflates the color page. The label field is disabled, so a key code can only change through
     * the label dialog. The swatch and group lists are filled in a fixed order for the selection
     * helpers.
     */
    private void initPadColorView() {
        padColorPage = getLayoutInflater().inflate(R.layout.layout_edit_pad_color, null, false);
        loopButton = padColorPage.findViewById(R.id.edit_loop);
        loopButton.setOnClickListener(this);
        lightButton = padColorPage.findViewById(R.id.edit_light);
        lightButton.setOnClickListener(this);
        labelEdit = padColorPage.findViewById(R.id.label_tv);
        labelEdit.setEnabled(false);
        padColorPage.findViewById(R.id.edit_label).setOnClickListener(this);
        colorViews.add(padColorPage.findViewById(R.id.edit_color_pad1));
        colorViews.add(padColorPage.findViewById(R.id.edit_color_pad2));
        colorViews.add(padColorPage.findViewById(R.id.edit_color_pad3));
        colorViews.add(padColorPage.findViewById(R.id.edit_color_pad4));
        colorViews.add(padColorPage.findViewById(R.id.edit_color_pad5));
        colorViews.add(padColorPage.findViewById(R.id.edit_color_pad6));
        colorViews.add(padColorPage.findViewById(R.id.edit_color_pad7));
        colorViews.add(padColorPage.findViewById(R.id.edit_color_pad8));
        // Group View
        groupViews.add(padColorPage.findViewById(R.id.edit_group1));
        groupViews.add(padColorPage.findViewById(R.id.edit_group2));
        groupViews.add(padColorPage.findViewById(R.id.edit_group3));
        groupViews.add(padColorPage.findViewById(R.id.edit_group4));
        padColorPage.findViewById(R.id.more_color).setOnClickListener(this);
    }

    /**
     * Applies the pack's BPM to the engine, paints each packet's pad with <pad_bg>_color_selector
     * and registers its loop beats, then selects A_4_1. Beats are registered even when no pad view
     * carries the packet's tag.
     */
    private void loadPads() {
        // 更新pad显示
        audioEngine.setBpm(soundPacketModel.getSoundPacket().getSoundPacketInfo().getBpm());
        for (SoundPacket.Packet p : soundPacketModel.getPackets()) {
            String tag = p.getPad_location();
            View view = padsContainer.findViewWithTag(tag);
            if (view != null) {
                if (!TextUtils.isEmpty(p.getPad_bg())) {
                    int res = getResources().getIdentifier(p.getPad_bg() + "_color_selector", "drawable", getPackageName());
                    view.setBackgroundResource(res);
                }
            }
            if (p.getBpm_loop_index() != null && p.getBpm_loop_index().length > 0) {
                audioEngine.setBeats(tag, p.getBpm_loop_index());
            }
        }
        editPadSelected(padsContainer.findViewWithTag("A_4_1"));
    }

    /**
     * 在创建新的Pad 前，帮默认初始化一些属性， 返回实际使用的 Packet 对象
     */
    private SoundPacket.Packet prepareNewPacket(String name) {
        SoundPacket.Packet packet = soundPacketModel.getCurrentPacket();
        if (packet == null) {
            packet = soundPacketModel.createPacket(name);
        }
        // 初始化 Packet 数据
        packet.setName(name);
        if (TextUtils.isEmpty(packet.getPad_bg())) {
            packet.setPad_bg("pad1");
            int res = getResources().getIdentifier("pad" + "1" + "_color_selector", "drawable", getPackageName());
            selectedPad.setBackgroundResource(res);
            int resColorId = getResources().getIdentifier("edit_color_" + "pad1", "id", getPackageName());
            selectPadColor(padColorPage.findViewById(resColorId));
            // Replacing "pad" with "group" gives group1, the same group that padColorSelectClick
            // computes for pad1 (1 % 4 = 1).
            String pad = "pad1".replace("pad", "group");
            packet.setType(pad);
            selectGroup(pad);
        }
        // 更新UI
        padNameText.setText(name);
        return packet;
    }

    /**
     * width is the bank count. A count above the number of PAD_NAMES finishes the screen with a
     * message, which is why initPagesAndLoad checks isFinishing afterwards. Otherwise pageCount is
     * raised to at least width, the "+" page is added first and then one page per bank name.
     */
    private void createPages(int width) {
        if (width > SoundPacketEditor.PAD_NAMES.length) {
            // 不再继续打开编辑页面
            finish();
            i.b(CreateSoundPacksActivity.this, R.string.not_support_edit, Toast.LENGTH_LONG);
            return;
        }


        if (width > pageCount) {
            pageCount = width;
        }
        addPage("+");
        for (int i = 0; i < width; i++) {
            addPage(SoundPacketEditor.PAD_NAMES[i]);
        }

        // When SplashActivity.lastLayoutDirection is non-zero, the scroll is posted until after
        // layout so both widths are known. A 1200px container in a 400px scroll view then scrolls
        // to x = 800, its far end.
        if (SplashActivity.lastLayoutDirection != 0) {
            padsContainer.post(new Runnable() {
                @Override
                public void run() {
                    int width = padsScrollView.getWidth();
                    int cWidth = padsContainer.getWidth();
                    padsScrollView.scrollTo(cWidth - width,0);
                }
            });
        }
    }

    /**
     * Enables the pad carrying this tag once its file is ready; tags with no matching view are
     * ignored.
     */
    private void enablePad(String tag) {
        View padView = padsContainer.findViewWithTag(tag);
        padsContainer.findViewWithTag(tag);
        if (padView != null) {
            padView.setEnabled(true);
        }
    }

    /**
     * Only EditText views count; any other view, or null, returns false. The bounds come from
     * window coordinates, and the comparisons are strict, so a touch exactly on an edge counts as
     * outside: with left 100 and width 200, x = 100 and x = 300 are both outside.
     */
    public static boolean isTouchOutsideView(View view, MotionEvent event) {
        if (view != null && view instanceof EditText) {

            int[] location = {0, 0};

            view.getLocationInWindow(location);

            int left = location[0], top = location[1], right = left + view.getWidth(), bottom = top + view.getHeight();

            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        } else {
            return false;
        }
    }

    /**
     * Runs after a successful load. createPages may have finished the activity, so pads are only
     * loaded if it is still alive.
     */
    private void initPagesAndLoad() {
        createPages(soundPacketModel.getBankCount());
        if (isFinishing()) {
            return;
        }
        loadPads();
    }

    /**
     * Shown when loading fails; the dialog cannot be dismissed by back or by touching outside it.
     */
    private void showLoadError() {
        ConfirmDialog dialog = new ConfirmDialog(
                CreateSoundPacksActivity.this,
                R.string.music_packet_error,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onYes() {
                        finish();
                    }

                    @Override
                    public void onNo() {

                    }
                });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.hideButtons();
        dialog.show();
    }

    /**
     * On confirmation, the model releases its edits if anything changed and the screen finishes;
     * touching outside only dismisses the dialog.
     */
    private void confirmBackToNew() {
        Dialog dialog = new ConfirmDialog(CreateSoundPacksActivity.this, getResources().getString(R.string.back_to_new), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onYes() {
                soundPacketModel.releaseIfModified();
                finish();
            }
            @Override
            public void onNo() {

            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Blocked if any pad is unfilled. An unmodified pack just closes with a notice. In EDIT_ME
     * mode a popup offers overwrite (fileName null, createNew false) or save-as; every other mode
     * goes straight to save-as.
     */
    private void onSaveClick(View view) {
        if (validatePadsFilled()) return;
        if (!soundPacketModel.isModified()) {
            i.b(CreateSoundPacksActivity.this, R.string.edit_pad_not_modify, Toast.LENGTH_LONG);
            closeActivity();
        } else {
            if (soundPacketModel.getMode() == SoundPacketEditor.EditMode.EDIT_ME) {
                View view1 = LayoutInflater.from(this).inflate(R.layout.pop_save_soundpacks, null);
                PopupWindow popupWindow = new PopupWindow(this);
                popupWindow.setContentView(view1);
                popupWindow.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.my_sundpack_bg, null));
                view1.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSaveProgress();
                        saveSoundPacket(null, false);
                    }
                });
                view1.findViewById(R.id.save_as).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSaveAsDialog();
                    }
                });
                popupWindow.showAsDropDown(view);
            } else {
                showSaveAsDialog();
            }
        }
    }

    /**
     * Non-cancelable name dialog seeded with the shown pack name; confirming saves a new pack
     * under the chosen name.
     */
    private void showSaveAsDialog() {
        FileSaveDialog saveAsDialog = new FileSaveDialog(CreateSoundPacksActivity.this, getResources(), 3, soundNameText.getText().toString());
        saveAsDialog.setCancelable(false);
        saveAsDialog.setCanceledOnTouchOutside(false);
        saveAsDialog.setSaveListener(new FileSaveDialog.SaveListener() {
            @Override
            public void onSave(String fileName, boolean isSerialName) {
                showSaveProgress();
                saveSoundPacket(fileName, true);
            }

            @Override
            public void onCancel() {
            }
        });
        saveAsDialog.show();
    }

    /**
     * The save runs asynchronously in the model. On success it broadcasts a refresh of the user's
     * packs, releases the shared SoundPlayer, opens the saved pack and closes this screen, which
     * also dismisses the progress dialog. On error it logs, dismisses the progress dialog and
     * stays on this screen.
     */
    private void saveSoundPacket(String fileName, boolean createNew) {
        soundPacketModel.savePadAsync(createNew, fileName, new SoundPacketEditor.PacketCallback() {
            @Override
            public void onSuccess(SoundPacketBean soundPacketBean) {
                i.d(CreateSoundPacksActivity.this, getString(R.string.save_new_sound_packet, soundPacketBean.getPacket_name()), Toast.LENGTH_SHORT);
                LocalBroadcasts.sendRefreshMySoundpacks();
                com.bytedance.sdk.commonsdk.biz.proguard.player2.SoundPlayer.getInstance().release();
                SoundPacketUtils.openPadsFor(CreateSoundPacksActivity.this, soundPacketBean);
                closeActivity();
            }

            @Override
            public void onError(String error) {
                Logger.error("saveEditPad error." + error);
                if (progressDialog != null)
                    progressDialog.dismiss();
                i.b(CreateSoundPacksActivity.this, R.string.save_failed, Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * Dismisses any progress dialog before finishing so it does not outlive the activity window.
     */
    private void closeActivity() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        finish();
    }

    /**
     * Marks the given swatch selected and clears every other one, matching by id; passing null
     * clears all swatches.
     */
    private void selectPadColor(View selectView) {
        if (selectView != null) {
            selectView.setSelected(true);
        }
        Logger.debug("selectPadColorView:" + selectView);
        for (View ov : colorViews) {
            Logger.debug("ov:" + ov);
            if ((selectView != null && ov.getId() == selectView.getId())) {
                continue;
            }
            if (ov.isSelected()) ov.setSelected(false);
        }
    }

    /**
     * Clears all group buttons, then selects the one whose id is edit_<group>: "group3" selects
     * edit_group3. Null, empty or non-group names leave every button cleared.
     */
    private void selectGroup(String group) {
        for (View ov : groupViews) {
            Logger.debug("ov:" + ov);
            ov.setSelected(false);
        }
        if (!TextUtils.isEmpty(group) && group.contains("group")) {
            int resId = getResources().getIdentifier("edit_" + group, "id", getPackageName());
            View view = padColorPage.findViewById(resId);
            if (view != null)
                view.setSelected(true);
        }
    }

    /**
     * Shows bpmRoot and replaces its content with an editor for the given URI string or path. On
     * save, a new recording closes the source selector and creates the pad's packet named after
     * the file, while an existing pad only updates its name text; either way the file becomes the
     * pad's sound and the editor is removed.
     */
    private void showAudioEditor(String sound, boolean newPad) {
        findViewById(R.id.bpmRoot).setVisibility(View.VISIBLE);
        audioEditFragment = AudioEditFragemnt.newInstance(sound, newPad, new AudioEditFragemnt.OnAudioEditListener() {
            @Override
            public void onAudioSaved(File file, boolean mIsNewRecord) {
                // The save callback can arrive after the activity is gone, when its views and
                // fragment manager can no longer be used.
                if (isDestroyed()) {
                    return;
                }
                // 编辑时，需要更名
                if (mIsNewRecord) {
                    removePadSourceFragment();
                    prepareNewPacket(file.getName());
                } else {
                    padNameText.setText(file.getName());
                }
                soundPacketModel.setSoundFile(file);
                if (audioEditFragment != null) {
                    removeAudioEditFragment();
                }
            }

            @Override
            public void onEditClosed(boolean mIsNewRecord) {
                if (audioEditFragment != null) {
                    removeAudioEditFragment();
                }
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.bpmRoot, audioEditFragment).commitAllowingStateLoss();
    }

    /**
     * Hands the BPM fragment the current pad location and the shared engine. The pad is toggled in
     * the engine and playback resumes if idle; closeBpmFragment toggles it back and pauses.
     */
    private void showBpmEditor() {
        findViewById(R.id.bpmRoot).setVisibility(View.VISIBLE);
        bpmFragment = BpmFragment.newInstance(soundPacketModel.getCurrentPadLocation(), audioEngine);
        getSupportFragmentManager().beginTransaction().replace(R.id.bpmRoot, bpmFragment).commitNowAllowingStateLoss();
        audioEngine.toggleEnabled(soundPacketModel.getCurrentPadLocation());
        audioEngine.resumeIfIdle();
    }

    /**
     * After confirmation, resets color, group, name and pad background, removes the current packet
     * from the model and reopens the source selector for that pad.
     */
    public void deleteAudio(View v) {
        Dialog dialog = new ConfirmDialog(CreateSoundPacksActivity.this, getResources().getString(R.string.delete_pad_source), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onYes() {
                selectPadColor(null);
                selectGroup(null);
                padNameText.setText(R.string.please_select);
                selectedPad.setBackgroundResource(R.drawable.edit_pad_default);
                soundPacketModel.removeCurrentPacket();
                showPadSourceSelector();
            }

            @Override
            public void onNo() {

            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * On ACTION_DOWN, hides the keyboard when the focused view is an EditText and the touch lands
     * outside it, then dispatches normally. Other actions go to the window first and fall back to
     * onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if (isTouchOutsideView(v, ev)) {
                InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                if (methodManager != null) {
                    // v is non-null here because isTouchOutsideView returns false for null.
                    methodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        } else {
            if (getWindow().superDispatchTouchEvent(ev)) {
                return true;
            } else {
                return onTouchEvent(ev);
            }
        }

    }


    /**
     * 选择编辑组别
     *
     * @param view 按钮view
     */
    public void editGroupSelectClick(View view) {
        // The group name comes from the button's resource entry name: edit_group2 gives group2.
        String gName = getResources().getResourceEntryName(view.getId()).replace("edit_", "");
        soundPacketModel.setPadType(gName);
        selectGroup(gName);
    }

    /**
     * Selects the tapped pad, then calls deleteCurrentSound on the model for the newly current
     * location.
     */
    public void editPadSelectClick(View v) {
        editPadSelected(v);
        soundPacketModel.deleteCurrentSound();
    }

    /**
     * Marks v selected and clears every other pad, then makes v's tag the current location. If
     * that pad has a packet, its color, group, name, key code, volume, loop and light state fill
     * the editors and the source selector closes. An empty pad resets the editors, with volume
     * 100, and opens the selector.
     */
    public void editPadSelected(View v) {
        // 操作选中状态
        selectedPad = v;
        selectedPad.setSelected(true);
        for (View view : padViews) {
            if (view == v) {
                continue;
            }
            if (view.isSelected()) {
                view.setSelected(false);
            }
        }
        String location = v.getTag().toString();
        soundPacketModel.setCurrentPadLocation(location);
        SoundPacket.Packet packet = soundPacketModel.getCurrentPacket();
        // The label loses focus before its text is replaced with the newly selected pad's key
        // code.
        labelEdit.clearFocus();
        if (packet != null) {
            // 刷新编辑区域数据
            int res = getResources().getIdentifier("edit_color_" + packet.getPad_bg(), "id", getPackageName());
            selectPadColor(padColorPage.findViewById(res));
            selectGroup(packet.getType());
            padNameText.setText(packet.getName());
            labelEdit.setText(packet.getKey_code());
            volumeSeekBar.setProgress(packet.getVolume());
            // 判断loop 状态
            this.loopButton.setSelected(soundPacketModel.hasBpmLoop());
            removePadSourceFragment();
            this.lightButton.setSelected(soundPacketModel.hasLight());
        } else {
            // 清空编辑区域数据
            selectPadColor(null);
            selectGroup(null);
            padNameText.setText(R.string.please_select);
            labelEdit.setText("");
            volumeSeekBar.setProgress(100);
            this.loopButton.setSelected(soundPacketModel.hasBpmLoop());
            showPadSourceSelector();
            this.lightButton.setSelected(soundPacketModel.hasLight());
        }
    }

    /**
     * Only a successful light selection with a current packet is applied: the returned light path
     * is stored and the light button reflects whether the pad now has a light.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case requestCodeLight:
                    if (soundPacketModel.getCurrentPacket() == null) {
                        return;
                    }
                    String lightPath = data.getStringExtra("EXTRA_LIGHT_PATH");
                    soundPacketModel.setLightFile(lightPath);
                    lightButton.setSelected(soundPacketModel.hasLight());
                    break;
            }
        }
    }

    /**
     * Back closes the topmost helper first: extra colors, then the BPM editor, then the audio
     * editor. Only when none is open does it ask to leave. The source selector is not closed by
     * back.
     */
    @Override
    public void onBackPressed() {
        if (moreColorFragment != null) {
            removeMoreColorFragment();
        } else if (bpmFragment != null) {
            closeBpmFragment();
        } else if (audioEditFragment != null) {
            removeAudioEditFragment();
        } else {
            confirmBackToNew();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            confirmBackToNew();
        } else if (v.getId() == R.id.save) {
            onSaveClick(v);
        } else if (v.getId() == R.id.minPage) {
            // Removes the last bank from the model, then takes the child just before the "+" page,
            // which is the last bank page: with [A, B, +], index 1 is B. If the selected pad is on
            // that page, A_4_1 is selected first, so the removed page is never left as the
            // selection.
            soundPacketModel.removeLastBank();
            updatePageButtons();
            View container = padsContainer.getChildAt(padsContainer.getChildCount() - 2);
            if (container.findViewWithTag(selectedPad.getTag()) != null) {
                View v1 = padsContainer.findViewWithTag("A_4_1");
                editPadSelected(v1);
            }
            padsContainer.removeView(container);
        } else if (v.getId() == R.id.addPage) {
            // After addBank, the new bank's title is PAD_NAMES[count - 1]: going from 1 to 2 banks
            // uses index 1, and addPage inserts the page before "+".
            soundPacketModel.addBank();

            addPage(SoundPacketEditor.PAD_NAMES[soundPacketModel.getBankCount() - 1]);
            updatePageButtons();
        } else if (v.getId() == R.id.edit_loop) {
            showBpmEditor();
        } else if (v.getId() == R.id.more_color) {
            showMoreColorPicker();
        } else if (v.getId() == R.id.edit_audio) {
            if (soundPacketModel.getCurrentPacket() == null) {
                return;
            }
            // The payload is a path String or a Uri, and toString gives the path or the URI string
            // the audio editor expects.
            showAudioEditor(soundPacketModel.getCurrentPacket().getPayload().toString(), false);
        } else if (v.getId() == R.id.edit_light) {
            openLightSelect();
        } else if (v.getId() == R.id.edit_label) {
            showEditLabelDialog();
        }
    }

    /**
     * The order matters: the editor and engine are created first, then both tab pages, then the
     * pager that shows them, and only then are bank pages built, since loading pads reads
     * labelEdit, padColorPage and padNameText.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_soundpacks);
        padsContainer = findViewById(R.id.glPads);
        padsScrollView = findViewById(R.id.horizontalScrollView);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        soundNameText = findViewById(R.id.sound_name);
        padNameText = findViewById(R.id.pad_name);

        // In create mode the extra is absent and packetBase is null; the cast of null succeeds and
        // the editor starts from the mode alone.
        Serializable editSoundPacket = getIntent().getSerializableExtra(editSoundPacksExtra);
        int editMode = getIntent().getIntExtra(containExtra, SoundPacketEditor.EditMode.CREATE.getCode());
        SoundPacketBase packetBase = (SoundPacketBase) editSoundPacket;
        soundPacketModel = new SoundPacketEditor(SoundPacketEditor.EditMode.fromCode(editMode), packetBase);
        audioEngine = new LoopManager();
        initPadColorView();
        initPadSourceView();
        initPager();

        if (editSoundPacket != null) {

            // Packs whose pad model is 1 or 2 are rejected with a message before any page is
            // built.
            if (packetBase.getPadModel() == 1 || packetBase.getPadModel() == 2) {
                i.b(CreateSoundPacksActivity.this, R.string.unsuport_eidt, Toast.LENGTH_LONG);
                finish();
                return;
            }
            soundNameText.setText(packetBase.getPacket_name());
            // Pages are built only when loading succeeds; a failure shows the blocking error
            // dialog, and engineCallback enables pads as their files become ready.
            soundPacketModel.load(() -> initPagesAndLoad(), () -> showLoadError(), engineCallback);
        } else {
            // 新建音乐包
            soundNameText.setText(R.string.new_p);
            // A new pack has no files to wait for, so its pages and pads are built right away.
            createPages(soundPacketModel.getBankCount());
            loadPads();
        }
        // 加载广告
        showFloatAd((ViewGroup) findViewById(R.id.float_ad));
        // When the loop engine triggers tracks, their tags are passed to the model's deleteSounds.
        audioEngine.registerLoopListener(new LoopManager.LoopListener() {
            @Override
            public void onTracksTriggered(List<String> tags) {
                soundPacketModel.deleteSounds(tags);
            }

            @Override
            public void onTracksStopped(List<String> tags) {

            }
        });
    }

    /**
     * Clears the model's data and resets the loop engine when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPacketModel.clearAll();
        audioEngine.reset();
    }

    public void editAudio(View v) {
    }

    /**
     * Ignored without a current packet. The color comes from the swatch id (edit_color_pad6 gives
     * pad6) and repaints the selected pad. The group is then chosen as the number modulo 4, with 0
     * mapped to 4: pad6 gives group2 and pad8 gives group4. Integer.parseInt expects the numeric
     * suffix that the swatches edit_color_pad1..pad8 have.
     */
    public void padColorSelectClick(View view) {
        if (soundPacketModel.getCurrentPacket() == null) {
            return;
        }
        // 更新列表图标状态
        selectPadColor(view);
        // 更新编辑列表中的图标
        String color = getResources().getResourceEntryName(view.getId()).replace("edit_color_", "");
        int res = getResources().getIdentifier(color + "_color_selector", "drawable", getPackageName());
        selectedPad.setBackgroundResource(res);
        // 更新列表
        soundPacketModel.setPadBackground(color);
        // 自动更换分组
        String replace = color.replace("pad", "");
        int i = Integer.parseInt(replace) % 4;
        if (i == 0) i = 4;
        String nG = "group" + i;
        soundPacketModel.setPadType(nG);
        selectGroup(nG);
    }
}
