/*
 * Loads sound-packet assets and opens the right screen for a packet. The asset half resolves theme
 * images, XML selector files and light-show scores from the packet's directory given by CacheDirs.
 * It builds Drawables and MusicTrack objects and stores them back on the packet's PacketInfo and
 * Packet entries, and it can also write a MusicTrack out as a light XML file. The navigation half
 * chooses between pads and course screens from the packet's music model, a stored skip flag, the
 * packet info version and the course type, with parallel paths for SoundPacketBean and
 * SoundPacketLeadBean. Every member is static and the only fields are constants, so no state is
 * kept between calls.
 */
package com.lordavia.electrodrumpad.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.CourseActivity;
import com.lordavia.electrodrumpad.activitys.LightShowActivity;
import com.lordavia.electrodrumpad.activitys.LightShowPadsActivity;
import com.lordavia.electrodrumpad.activitys.PadsActivity;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.db.SoundPacketDao;
import com.lordavia.electrodrumpad.engine.entity.SoundPacket;
import com.lordavia.electrodrumpad.engine.entity.light.Light;
import com.lordavia.electrodrumpad.engine.entity.theme.Item;
import com.lordavia.electrodrumpad.engine.entity.theme.Selector;
import com.lordavia.electrodrumpad.entity.CourseBase;
import com.lordavia.electrodrumpad.entity.CourseBean;
import com.lordavia.electrodrumpad.entity.CourseLeadBean;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.entity.SoundPacketLeadBean;
import com.lordavia.electrodrumpad.entity.UserSkipSoundBean;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.music.MusicTrack;
import com.lordavia.electrodrumpad.music.ScoreCodec;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;
import com.tickaroo.tikxml.TikXml;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * The suppressions cover the hand-written try/finally stream closing used by the XML readers and
 * the writer below.
 */
@SuppressWarnings("TryFinallyCanBeTryWithResources,ThrowableResultOfMethodCallIgnored,SameParameterValue")
public class SoundPacketUtils {
    private static final String TAG = "SoundPacketUtils";
    /**
     * Subfolder of the packet directory used for drawable names that do not start with a slash.
     */
    public static final String THEME_FOLDER = "theme";
    /**
     * Subfolder of the packet directory used for light file names that do not start with a slash.
     */
    public static final String LIGHT_FOLDER = "light";
    /**
     * Order matters: resolveDrawable treats indices 0 to 2 as bitmap files and index 3 as an XML
     * selector, so inserting an entry shifts that mapping.
     */
    private static final String[] RESOURCE_EXTENSIONS = {"png", "jpg", "jpeg", "xml"};

    /**
     * Fills in the app background and each pad background on the packet's info, reusing a Drawable
     * already set unless its dirty flag asks for a reload.
     */
    public static void loadBackgrounds(Context context, SoundPacket soundPacket) {

        SoundPacket.PacketInfo packetInfo = soundPacket.getSoundPacketInfo();
        // A packet without parsed info has nothing to load, so the call is a no-op.
        if (packetInfo == null)
            return;

        // Reloads only when a background name exists and either no Drawable is cached yet or the
        // cached one is marked dirty. An empty name leaves any earlier Drawable in place.
        if (!TextUtils.isEmpty(packetInfo.getBg()) && (packetInfo.getBgDrawable() == null || packetInfo.isDirtyDrawable())) {
            // 加载应用背景
            packetInfo.setBgDrawable(resolveDrawable(context, soundPacket, packetInfo.getBg()));
        }

        // Each pad follows the same rule as the app background, and a pad without a pad_bg name is
        // skipped.
        for (SoundPacket.Packet data : packetInfo.getData()) {
            if (!TextUtils.isEmpty(data.getPad_bg()) && (data.getPadBgDrawable() == null || data.isDirtyDrawable())) {
                // 加载Pad背景
                data.setPadBgDrawable(resolveDrawable(context, soundPacket, data.getPad_bg()));
            }
        }
    }

    /**
     * Parses each pad's light file into a MusicTrack and caches it on the pad, again only when
     * none is cached or isDirtyLine is set.
     */
    public static void loadLightShows(Context context, SoundPacket soundPacket) {
        SoundPacket.PacketInfo packetInfo = soundPacket.getSoundPacketInfo();
        if (packetInfo == null)
            return;

        for (SoundPacket.Packet data : packetInfo.getData()) {
            if (!TextUtils.isEmpty(data.getLight()) && (data.getMVTLights() == null || data.isDirtyLine())){
                data.setMVTLights(resolveLight(soundPacket, data.getLight()));
            }
        }
    }

    @Nullable
    private static MusicTrack resolveLight(SoundPacket soundPacket, String light) {
        if (!TextUtils.isEmpty(light)) {
            File packetDir = CacheDirs.getPacketDir(soundPacket);
            String packetPath = packetDir.getAbsolutePath();
            String lightPath;
            if (light.startsWith("/")) {
                lightPath = packetPath + light;
            } else {
                lightPath = packetPath + File.separator + LIGHT_FOLDER + File.separator + light;
            }

            return readLightFile(lightPath);
        }

        return null;
    }

    @Nullable
    public static MusicTrack readLightFile(String lightPath) {
        // exceptionOnUnreadXml makes TikXml reject elements that are not mapped onto Light instead
        // of silently skipping them.
        TikXml tikXml = new TikXml.Builder().exceptionOnUnreadXml(true).build();
        BufferedSource bufferedSource = null;
        try {
            bufferedSource = Okio.buffer(Okio.source(new File(lightPath)));
            Light light = tikXml.read(bufferedSource, Light.class);
            if (light.version == 1) {
                return ScoreCodec.parse(light.line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The source is null when opening the file failed, so only a stream that was
                // actually opened gets closed.
                if (bufferedSource != null)
                    bufferedSource.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Serialises a MusicTrack as a version 1, type 1 Light XML document, so readLightFile can read
     * it back. Returns the path written, or null if writing failed.
     */
    public static String writeLightFile(MusicTrack mvtLight, String file) {
        Light light = new Light();
        light.version = 1;
        light.type = 1;
        light.line = ScoreCodec.format(mvtLight);
        TikXml tikXml = new TikXml.Builder().exceptionOnUnreadXml(true).build();
        // With no target path, a new file named "me_light_" plus the current time in milliseconds
        // plus ".xml" is created in the user's own light directory. Each save therefore gets a
        // fresh name rather than overwriting.
        if (file == null) {
            file = new File(CacheDirs.getMeLightDir(MyApp.getContext()), "me_light_" + System.currentTimeMillis() + ".xml").getAbsolutePath();
        }
        BufferedSink bufferedSink = null;
        try {
            bufferedSink = Okio.buffer(Okio.sink(new File(file)));
            tikXml.write(bufferedSink, light);
            // Closing here flushes the buffered XML to disk before the path is returned; the
            // finally block closes the sink again.
            bufferedSink.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedSink != null)
                    bufferedSink.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Nullable
    public static Drawable resolveDrawable(Context context, SoundPacket soundPacket, String drawable) {
        if (TextUtils.isEmpty(drawable))
            return null;


        File packetDir = CacheDirs.getPacketDir(soundPacket);

        String packetPath = packetDir.getAbsolutePath();
        String drawablePath;
        // A leading slash means the name is relative to the packet root, not to its theme folder:
        // with packetDir "/p", "/img/a.png" gives "/p/img/a.png" and "a.png" gives
        // "/p/theme/a.png".
        if (drawable.startsWith("/")) {// 绝对路径
            drawablePath = packetPath + drawable;
        } else {
            drawablePath = packetPath + File.separator + THEME_FOLDER + File.separator + drawable;
        }

        // The extension is taken from the name as given, not from the built path.
        int separatorIndex = drawable.lastIndexOf(".");
        if (separatorIndex == -1) {// 本地图片
            // For example, "pad" is looked up as the app drawable "pad_selector". getIdentifier
            // returns 0 when no such resource exists, and the method then falls through to null.
            int resId = context.getResources().getIdentifier(drawable + "_" + "selector", "drawable", context.getPackageName());
            if (resId > 0) {
                // The two-argument getDrawable with a null theme is used from Lollipop on; older
                // devices use the deprecated one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return context.getResources().getDrawable(resId, null);
                } else {
                    return context.getResources().getDrawable(resId);
                }
            }

        } else if (separatorIndex > 0 && separatorIndex < (drawable.length() - 1)) {
            // 加载文件Selector类型
            String extension = drawable.substring(separatorIndex + 1).toLowerCase();
            // A dot at index 0 (".png") or as the last character ("a.") skips this loop entirely,
            // as does an extension not in RESOURCE_EXTENSIONS, so those names give null.
            for (int i = 0; i < RESOURCE_EXTENSIONS.length; i++) {
                if (RESOURCE_EXTENSIONS[i].equals(extension)) {
                    if (i == 0 || i == 1 || i == 2) {// 普通图片
                        return loadFileDrawable(context.getResources(), drawablePath);
                    } else if (i == 3) {// XML
                        return readSelectorDrawable(context, soundPacket, drawablePath);

                    }
                }
            }

        }
        return null;
    }

    @Nullable
    private static Drawable loadFileDrawable(Resources resources, String path) {
        File file = new File(path);
        if (!file.exists() || !file.isFile())
            return null;

        BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, file.getAbsolutePath());
        bitmapDrawable.setGravity(Gravity.FILL);
        return bitmapDrawable;
    }

    @Nullable
    private static Drawable readSelectorDrawable(Context context, SoundPacket soundPacket, String filePath) {
        TikXml tikXml = new TikXml.Builder().exceptionOnUnreadXml(true).build();
        BufferedSource bufferedSource = null;
        try {
            bufferedSource = Okio.buffer(Okio.source(new File(filePath)));
            Selector selector = tikXml.read(bufferedSource, Selector.class);
            StateListDrawable stateListDrawable = new StateListDrawable();
            for (Item item : selector.items) {
                Drawable drawable = resolveDrawable(context, soundPacket, item.drawable);
                // Every item always sets all three states, using a positive attribute for
                // "required" and a negated one for "must be absent". For example, enabled=true,
                // pressed=true, selected=false gives {state_enabled, state_pressed,
                // -state_selected}.
                int[] stateArray = new int[3];
                if (item.enabled) {
                    stateArray[0] = (android.R.attr.state_enabled);
                } else {
                    stateArray[0] = (-android.R.attr.state_enabled);
                }
                if (item.pressed) {
                    stateArray[1] = (android.R.attr.state_pressed);
                } else {
                    stateArray[1] = (-android.R.attr.state_pressed);
                }
                if (item.selected) {
                    stateArray[2] = android.R.attr.state_selected;
                } else {
                    stateArray[2] = (-android.R.attr.state_selected);
                }
                // StateListDrawable picks the first state set that matches, so item order in the
                // XML decides which image wins when several could match.
                stateListDrawable.addState(stateArray, drawable);
            }
            return stateListDrawable;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedSource != null)
                    bufferedSource.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 拷贝 Drawable
     */
    @Nullable
    public static Drawable copyDrawable(Context context, Drawable source) {
        if (source == null) {
            return null;
        }
        if (source instanceof BitmapDrawable) {
            // The new BitmapDrawable wraps the Bitmap object returned by getBitmap, using the
            // target context's resources.
            return new BitmapDrawable(context.getResources(), ((BitmapDrawable) source).getBitmap());
        } else if (source instanceof StateListDrawable) {
            StateListDrawable sourceSLD = (StateListDrawable) source;
            StateListDrawable target = new StateListDrawable();
            Method getStateCountMethod = null;
            Method getDrawableMethod = null;
            Method getStateSetMethod = null;
            try {
                // The state accessors are looked up by reflection with getMethod, which finds only
                // public methods. If any of the three lookups fails, the copy is abandoned below.
                getStateCountMethod = StateListDrawable.class.getMethod("getStateCount");
                getDrawableMethod = StateListDrawable.class.getMethod("getStateDrawable", int.class);
                getStateSetMethod = StateListDrawable.class.getMethod("getStateSet", int.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (getStateCountMethod == null || getDrawableMethod == null || getStateSetMethod == null) {
                return null;
            }
            try {
                Integer stateCount = (Integer) getStateCountMethod.invoke(sourceSLD);
                // Guards the unboxing in the loop condition in case invoke yields no value.
                if (stateCount == null) {
                    stateCount = 0;
                }
                for (int i = 0; i < stateCount; i++) {
                    Object targetDrawable = getDrawableMethod.invoke(sourceSLD, i);
                    // Each state's drawable is copied recursively, so nested selectors are
                    // handled. One unsupported child makes the whole copy return null instead of a
                    // selector with a missing state.
                    targetDrawable = copyDrawable(context, (Drawable) targetDrawable);
                    if (targetDrawable == null) {
                        return null;
                    }

                    Object stateSet = getStateSetMethod.invoke(sourceSLD, i);
                    // States are added in source index order, which keeps the first-match priority
                    // of the original selector.
                    target.addState((int[]) stateSet, (Drawable) targetDrawable);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return null;
            }
            return target;
        } else {
            Log.e(TAG, "Unsupported drawable type!");
            return null;
        }
    }

    /**
     * Asks UserRepository for the courses of the packet's remote id, passing false as the second
     * argument. This observer takes no action on the emitted result and only logs failures through
     * Logger.warn.
     */
    private static void fetchCourses(final SoundPacketBean soundPacket) {
        UserRepository.getInstance().loadCourses(soundPacket.getRemote_id(), false).
                subscribe(new Observer<ResponseResult<List<CourseBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseResult<List<CourseBean>> courseBeanResponseResult) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.warn("getCourse error.", e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Same request as fetchCourses, but for a lead packet, which is keyed by its uuid.
     */
    private static void fetchLeadCourses(SoundPacketLeadBean soundPacketLead) {
        UserRepository.getInstance().loadLeadCourses(soundPacketLead.getUuid()).
                subscribe(new Observer<ResponseResult<List<CourseLeadBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseResult<List<CourseLeadBean>> courseBeanResponseResult) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.warn("getCourse error.", e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Returns false without opening anything for course type 0 or 1 with mode 0 or 1, and for
     * course type 2 with mode 2. Every other pair opens the course and returns true, for example
     * type 1 with mode 2, or any type other than 0, 1 or 2.
     */
    public static boolean tryOpenCourse(Context context, SoundPacketBase packet, CourseBase course, int mode) {
        if (course.getCourse_type() == 0 || course.getCourse_type() == 1) {
            if (mode == 0 || mode == 1) {
                return false;
            }
        } else if (course.getCourse_type() == 2) {
            if (mode == 2) {
                return false;
            }
        }

        openCourseByType(context, packet, course);

        // True is returned even when openCourseByType did nothing because the packet is neither
        // bean type.
        return true;
    }

    /**
     * The course must match the packet's kind (CourseBean with SoundPacketBean, CourseLeadBean
     * with SoundPacketLeadBean), otherwise the cast throws ClassCastException. Other packet types
     * are ignored.
     */
    public static void openCourseByType(Context context, SoundPacketBase packet, CourseBase course) {
        if (packet instanceof SoundPacketBean) {
            openCourse(context, (SoundPacketBean) packet, (CourseBean) course);
        } else if (packet instanceof SoundPacketLeadBean) {
            openLeadCourse(context, (SoundPacketLeadBean) packet, (CourseLeadBean) course);
        }
    }

    /**
     * Version 1 packets open CourseActivity only for course type 0 or 1. Version 2 also sends type
     * 2 to LightShowActivity. Every other combination goes to i.b with an unsupported-packet
     * string and opens nothing.
     */
    public static void openLeadCourse(Context context, SoundPacketLeadBean soundPacketLead, CourseLeadBean courseLeadBean) {
        if (soundPacketLead.getPacket_info_version() == 1) {
            if (courseLeadBean.getCourse_type() == 0 || courseLeadBean.getCourse_type() == 1) {
                context.startActivity(new Intent(context, CourseActivity.class).
                        putExtra("EXTRA_COURSE_BEAN", courseLeadBean).
                        putExtra("EXTRA_SOUND_PACKET", soundPacketLead));
            } else {
                i.b(context, R.string.unsport_sound_packet, Toast.LENGTH_LONG);
            }
        } else if (soundPacketLead.getPacket_info_version() == 2) {
            if (courseLeadBean.getCourse_type() == 0 || courseLeadBean.getCourse_type() == 1) {
                context.startActivity(new Intent(context, CourseActivity.class).
                        putExtra("EXTRA_COURSE_BEAN", courseLeadBean).
                        putExtra("EXTRA_SOUND_PACKET", soundPacketLead));
            } else if (courseLeadBean.getCourse_type() == 2) {
                context.startActivity(new Intent(context, LightShowActivity.class).
                        putExtra("EXTRA_COURSE_BEAN", courseLeadBean).
                        putExtra("EXTRA_SOUND_PACKET", soundPacketLead));
            } else {
                i.b(context, R.string.unsport_sound_packet, Toast.LENGTH_LONG);
            }
        } else {
            i.b(context, R.string.unsport_sound_packet, Toast.LENGTH_LONG);
        }
    }

    /**
     * Same routing as openLeadCourse, except that an unknown course type on a version 1 or 2
     * packet also deletes the packet's cache directory and uses the re-download string. An unknown
     * packet version leaves the files in place.
     */
    public static void openCourse(Context context, SoundPacketBean soundPacket, CourseBean courseBean) {
        if (soundPacket.getPacket_info_version() == 1) {
            if (courseBean.getCourse_type() == 0 || courseBean.getCourse_type() == 1) {
                context.startActivity(new Intent(context, CourseActivity.class).
                        putExtra("EXTRA_COURSE_BEAN", courseBean).
                        putExtra("EXTRA_SOUND_PACKET", soundPacket));
            } else {
                // After this deletion the packet's theme and light files are gone from the cache,
                // so later resolveDrawable and readLightFile calls for it return null.
                FileUtils.delete(CacheDirs.getPacketDir(soundPacket));
                i.b(context, R.string.unsport_sound_packet_re_download, Toast.LENGTH_LONG);
            }
        } else if (soundPacket.getPacket_info_version() == 2) {
            if (courseBean.getCourse_type() == 0 || courseBean.getCourse_type() == 1) {
                context.startActivity(new Intent(context, CourseActivity.class).
                        putExtra("EXTRA_COURSE_BEAN", courseBean).
                        putExtra("EXTRA_SOUND_PACKET", soundPacket));
            } else if (courseBean.getCourse_type() == 2) {
                context.startActivity(new Intent(context, LightShowActivity.class).
                        putExtra("EXTRA_COURSE_BEAN", courseBean).
                        putExtra("EXTRA_SOUND_PACKET", soundPacket));
            } else {
                FileUtils.delete(CacheDirs.getPacketDir(soundPacket));
                i.b(context, R.string.unsport_sound_packet_re_download, Toast.LENGTH_LONG);
            }
        } else {
            i.b(context, R.string.unsport_sound_packet, Toast.LENGTH_LONG);
        }
    }

    /**
     * Passes the packet's own last course as the course to open, so the check in openPacket and
     * the course it opens are the same object.
     */
    public static void openLastCourse(Context context, SoundPacketBase packet) {
        openPacket(context, packet, packet.getLastCoure());
    }

    /**
     * A packet opens its pads when its music model is not 1 or the user has a stored skip record
     * set. Otherwise it opens a course only when the packet's last course exists and its type is
     * neither 1 nor 2, and falls back to the pads screen in every other case.
     */
    public static void openPacket(Context context, SoundPacketBase packet, CourseBase lastCourse) {
        if (packet instanceof SoundPacketBean) {
            SoundPacketBean packetBean = (SoundPacketBean) packet;
            // The skip record is keyed by remote id for regular packets. A missing record counts
            // as not skipped.
            UserSkipSoundBean skipSound = SoundPacketDao.getInstance().querySkipSound(packetBean.getRemote_id());
            boolean isSkip = skipSound != null && skipSound.isSkip();
            if (packetBean.getMusic_model() != 1 || isSkip) {
                openPads(context, packetBean);
            } else {
                // The condition reads the packet's getLastCoure, while the course opened is the
                // lastCourse argument, so callers other than openLastCourse should pass a matching
                // course.
                if (packetBean.getLastCoure() != null && packetBean.getLastCoure().getCourse_type() != 1 && packetBean.getLastCoure().getCourse_type() != 2) {
                    // The course request is started before the screen opens and does not block it.
                    fetchCourses(packetBean);
                    openCourse(context, packetBean, (CourseBean) lastCourse);
                } else {
                    openPads(context, packetBean);
                }
            }
        } else if (packet instanceof SoundPacketLeadBean) {
            SoundPacketLeadBean packetBean = (SoundPacketLeadBean) packet;
            // Lead packets use a separate skip record keyed by uuid.
            UserSkipSoundBean skipSound = SoundPacketDao.getInstance().queryLeadSkipSound(packetBean.getUuid());
            boolean isSkip = skipSound != null && skipSound.isSkip();
            if (packetBean.getMusic_model() != 1 || isSkip) {
                openLeadPads(context, packetBean);
            } else {
                if (packetBean.getLastCoure() != null && packetBean.getLastCoure().getCourse_type() != 1 && packetBean.getLastCoure().getCourse_type() != 2) {
                    fetchLeadCourses(packetBean);
                    openLeadCourse(context, packetBean, (CourseLeadBean) lastCourse);
                } else {
                    openLeadPads(context, packetBean);
                }
            }
        }
    }

    /**
     * Version 1 opens PadsActivity and version 2 opens LightShowPadsActivity; any other version
     * goes to i.b with the unsupported-packet string.
     */
    public static void openLeadPads(Context context, SoundPacketLeadBean soundPacketLead) {
        if (soundPacketLead.getPacket_info_version() == 1) {
            Intent intent = new Intent(context, PadsActivity.class);
            // setFlags replaces any flags on the intent with CLEAR_TOP only, so an existing pads
            // screen in the task is reused and the activities above it are finished.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_SOUND_PACKET", soundPacketLead);
            context.startActivity(intent);
        } else if (soundPacketLead.getPacket_info_version() == 2) {
            Intent intent = new Intent(context, LightShowPadsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_SOUND_PACKET", soundPacketLead);
            context.startActivity(intent);
        } else {
            i.b(context, R.string.unsport_sound_packet, Toast.LENGTH_LONG);
        }
    }

    /**
     * Same version routing as openLeadPads, for a regular packet.
     */
    public static void openPads(Context context, SoundPacketBean packetBean) {
        if (packetBean.getPacket_info_version() == 1) {
            Intent intent = new Intent(context, PadsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_SOUND_PACKET", packetBean);
            context.startActivity(intent);
        } else if (packetBean.getPacket_info_version() == 2) {
            Intent intent = new Intent(context, LightShowPadsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_SOUND_PACKET", packetBean);
            context.startActivity(intent);
        } else {
            i.b(context, R.string.unsport_sound_packet, Toast.LENGTH_LONG);
        }
    }

    /**
     * Dispatches on the packet's concrete type; a packet of any other subclass opens nothing.
     */
    public static void openPadsFor(Activity activity, SoundPacketBase packet) {
        if (packet instanceof SoundPacketBean) {
            openPads(activity, (SoundPacketBean) packet);
        } else if (packet instanceof SoundPacketLeadBean) {
            openLeadPads(activity, (SoundPacketLeadBean) packet);
        }
    }
}
