package com.lordavia.electrodrumpad.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.lordavia.electrodrumpad.service.ApiClient;
import com.lordavia.minionscore.utils.AppManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of running the app under Robolectric, as Android would: it starts the manifest's launcher activity,
 * follows the activities the app starts and finishes (with their results), grants what the app asks for as a user who
 * taps allow, hands files to the app's pending picture/audio/camera/crop/scan requests, and finds and drives views by
 * their id names in the top window.
 */
public class AppHost {

    /** An activity on the back stack, with the activity that started it for a result. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity requester;
        final Intent intent;

        Entry(ActivityController<? extends Activity> controller, Activity requester, Intent intent) {
            this.controller = controller;
            this.requester = requester;
            this.intent = intent;
        }
    }

    /** A request for a result that no activity of the app answers (picker, camera, crop, scan). */
    private static final class Pending {
        final Activity requester;
        final Intent intent;

        Pending(Activity requester, Intent intent) {
            this.requester = requester;
            this.intent = intent;
        }
    }

    /** Sounds started since the host last reported, a line each: the host's sound pool and media player fill it. */
    static final Queue<String> played = new ConcurrentLinkedQueue<>();

    /** Requests that answer with a file (a picker, the camera, a crop): they wait for {@link #pick}. */
    private static final List<String> FILE_ACTIONS = Arrays.asList(Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK,
            Intent.ACTION_OPEN_DOCUMENT, MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE,
            "com.android.camera.action.CROP");

    /** The key that the app and its updates are signed with (store and key password, and alias, "electrodrumpad"). */
    static final String SIGNING_KEY = "stubs/app-key.p12";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private final List<Pending> pending = new ArrayList<>();
    private final List<String> external = new ArrayList<>();
    private int toastsSeen;

    /** Starts the app at its launcher activity, with every permission of its manifest granted. */
    public static AppHost start() throws Exception {
        AppHost host = open();
        host.pump(500);
        return host;
    }

    /** Opens the launcher activity on the device as a user's; the app has not yet run past its first frame. */
    private static AppHost open() throws Exception {
        AppHost host = new AppHost();
        PackageInfo info = host.app.getPackageManager()
                .getPackageInfo(host.app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(host.app).grantPermissions(info.requestedPermissions);
            shadowOf(host.app.getPackageManager()).setCanRequestPackageInstalls(
                    Arrays.asList(info.requestedPermissions).contains(Manifest.permission.REQUEST_INSTALL_PACKAGES));
        }
        host.toastsSeen = ShadowToast.shownToastCount();
        // The app as installed on a device carries its signing certificate: that of the update key in stubs/.
        java.security.KeyStore key = java.security.KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(SIGNING_KEY)) {
            key.load(in, "electrodrumpad".toCharArray());
        }
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).signatures =
                new Signature[] {new Signature(key.getCertificate("electrodrumpad").getEncoded())};
        // The device as a user's: the Alipay and WeChat apps (WeChat signed as its SDK checks, naming a pay entry), a
        // video encoder, and frames drawn as the host lets time pass.
        host.install("com.eg.android.AlipayGphone", new Bundle());
        Bundle wechat = new Bundle();
        wechat.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntryActivity");
        host.install("com.tencent.mm", wechat, new Signature(wechatSignature()));
        ShadowMediaCodec.addEncoder("video/avc",
                new ShadowMediaCodec.CodecConfig(8 << 20, 8 << 20, (in, out) -> out.put(in)));
        ShadowChoreographer.setPaused(true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(host.app.getPackageName());
        ResolveInfo ri = host.app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(host.app, ri.activityInfo.name);
        host.launch(launcher, null);
        return host;
    }

    /**
     * Closes the app as a user who swipes it away (every activity ends; its files, settings and database stay) and
     * opens it again from its launcher: its first screen is on top.
     */
    public AppHost restart() throws Exception {
        for (Entry e : new ArrayList<>(stack)) {
            e.controller.get().finish();
            close(e);
        }
        return open();
    }

    /** Installs another app on the device, with its manifest's meta-data and signed with the given certificates. */
    private void install(String packageName, Bundle metaData, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signatures;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = metaData;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The certificate that the WeChat SDK requires of the installed WeChat app. */
    private static String wechatSignature() throws ReflectiveOperationException {
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        return (String) f.get(null);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /**
     * Lets the app run for about {@code ms} of its own time: main-looper tasks, background work, started activities.
     * Its clock moves on only once its calls to the server are answered, as on a quick device and network.
     */
    public void pump(long ms) {
        long step = 50;
        int quiet = 0;
        for (long t = 0; t < ms || quiet < 3; t += step) {
            settle();
            ShadowLooper.idleMainLooper(step, java.util.concurrent.TimeUnit.MILLISECONDS);
            boolean changed = follow();
            quiet = changed ? 0 : quiet + 1;
            if (t > ms + 5000) {
                break;
            }
        }
        frame();
        // What the app handed to its worker threads (such as starting a sample) lands before the host reports.
        java.util.concurrent.ThreadPoolExecutor workers = (java.util.concurrent.ThreadPoolExecutor) AppManager.getExecutor();
        for (int i = 0; i < 50 && workers.getActiveCount() + workers.getQueue().size() > 0; i++) {
            nap();
        }
    }

    /** Waits (up to 10 s) until the app's calls to its server have been answered. */
    private static void settle() {
        ApiClient client = ReflectionHelpers.getStaticField(ApiClient.class, "instance");
        okhttp3.OkHttpClient api = client == null ? null : ReflectionHelpers.getField(client, "httpClient");
        long until = System.nanoTime() + 10_000_000_000L;
        do {
            nap();
        } while (api != null && api.dispatcher().runningCallsCount() > 0 && System.nanoTime() < until);
    }

    /** Lets 10 ms of real time pass, for the app's own threads. */
    private static void nap() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Lets one frame's time pass, so that what the last tasks showed is laid out and attached to its window. */
    private static void frame() {
        ShadowLooper.idleMainLooper(ShadowChoreographer.getFrameDelay().toMillis(), TimeUnit.MILLISECONDS);
    }

    /** Starts what the app asked for, answers permission requests, and closes finished activities. */
    private boolean follow() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            changed = true;
            Activity requester = top();
            boolean forResult = false;
            ShadowActivity.IntentForResult ifr = shadowOf(app).peekNextStartedActivityForResult();
            if (ifr != null && ifr.intent.filterEquals(next)) {
                shadowOf(app).getNextStartedActivityForResult();
                forResult = ifr.requestCode >= 0; // a plain start from an activity is recorded with -1
            }
            ResolveInfo ri = app.getPackageManager().resolveActivity(next, 0);
            boolean own = ri != null && app.getPackageName().equals(ri.activityInfo.packageName);
            if (own) {
                next.setClassName(app, ri.activityInfo.name);
                launch(next, forResult ? requester : null);
            } else if (forResult && requester != null && takesFile(next)) {
                pending.add(new Pending(requester, next));
            } else {
                external.add(describe(next));
            }
        }
        for (Entry e : new ArrayList<>(stack)) {
            Activity a = e.controller.get();
            ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
            if (req != null && !answered.contains(req)) {
                answered.add(req);
                int[] granted = new int[req.requestedPermissions.length];
                a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
                changed = true;
            }
            if (a.isFinishing() || a.isDestroyed()) {
                close(e);
                changed = true;
            }
        }
        return changed;
    }

    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();

    private static boolean takesFile(Intent i) {
        Parcelable inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
        return FILE_ACTIONS.contains(i.getAction()) || inner instanceof Intent && takesFile((Intent) inner);
    }

    private void launch(Intent intent, Activity requester) {
        int flags = intent.getFlags();
        // The manifest's launch mode acts as the matching flag: singleTask as CLEAR_TOP, singleTop as SINGLE_TOP.
        int mode = launchMode(intent);
        flags |= mode == ActivityInfo.LAUNCH_SINGLE_TASK ? Intent.FLAG_ACTIVITY_CLEAR_TOP
                : mode == ActivityInfo.LAUNCH_SINGLE_TOP ? Intent.FLAG_ACTIVITY_SINGLE_TOP : 0;
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry e : new ArrayList<>(stack)) {
                e.controller.get().finish();
                close(e);
            }
        } else if ((flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                if (e.controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || i == stack.size() - 1) {
                        while (stack.size() - 1 > i) {
                            Entry above = stack.get(stack.size() - 1);
                            above.controller.get().finish();
                            close(above);
                        }
                        e.controller.newIntent(intent);
                        return;
                    }
                }
            }
        }
        Activity below = top();
        if (below != null) {
            stack.get(stack.size() - 1).controller.pause();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Entry entry = new Entry(Robolectric.buildActivity(cls, intent), requester, intent);
            stack.add(entry);
            entry.controller.setup();
            frame();
            entry.controller.windowFocusChanged(true);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (below != null && !below.isFinishing()) {
            for (Entry e : stack) {
                if (e.controller.get() == below) {
                    e.controller.stop();
                }
            }
        }
    }

    private int launchMode(Intent intent) {
        try {
            return app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    /** Destroys a finished activity, hands its result to the activity that asked for it and resumes the one below. */
    private void close(Entry e) {
        if (!stack.contains(e)) {
            return;
        }
        boolean wasTop = stack.get(stack.size() - 1) == e;
        Activity a = e.controller.get();
        stack.remove(e);
        if (!a.isDestroyed()) {
            e.controller.pause().stop().destroy();
        }
        if (e.requester != null && !e.requester.isDestroyed()) {
            shadowOf(e.requester).receiveResult(e.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.restart().resume();
        }
    }

    /** The root view of the top window: the last shown dialog or popup of the top activity, else its own window. */
    public View topWindow() {
        List<View> windows = windows();
        return windows.isEmpty() ? null : windows.get(0);
    }

    /** The shown windows from the top: the top window and, under a popup, each window beneath it down to a dialog. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        Activity top = top();
        List<View> roots = rootViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View r = roots.get(i);
            if (isActivityWindow(r)) {
                continue;
            }
            Activity owner = owner(r.getContext());
            if (r.isAttachedToWindow() && r.getVisibility() == View.VISIBLE && (owner == null || owner == top)) {
                windows.add(r);
                if (dialogOf(r) != null) {
                    return windows;
                }
            }
        }
        if (top != null) {
            windows.add(top.getWindow().getDecorView());
        }
        return windows;
    }

    /** Whether the root is the own window of an activity on the stack (the top one is the fallback below). */
    private boolean isActivityWindow(View root) {
        for (Entry e : stack) {
            if (root == e.controller.get().getWindow().peekDecorView()) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static List<View> rootViews() {
        try {
            Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
            Object global = wmg.getMethod("getInstance").invoke(null);
            Field f = wmg.getDeclaredField("mViews");
            f.setAccessible(true);
            return new ArrayList<>((List<View>) f.get(global));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Activity owner(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /**
     * Describes the top window (and, under a popup, the windows beneath it): its kind and class, then each shown view
     * with its id name, class, text and state.
     */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity top = top();
        for (View root : windows()) {
            if (sb.length() > 0) {
                sb.append("beneath: ");
            }
            Dialog dialog = dialogOf(root);
            if (dialog != null) {
                sb.append("dialog ").append(dialog.getClass().getName());
            } else if (top != null && root == top.getWindow().getDecorView()) {
                sb.append("activity ").append(top.getClass().getName());
            } else {
                sb.append("window ").append(root.getClass().getName());
            }
            sb.append('\n');
            describe(root, 1, sb);
        }
        return sb.length() == 0 ? "no window\n" : sb.toString();
    }

    private static Dialog dialogOf(View root) {
        for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && d.getWindow().peekDecorView() == root) {
                return d;
            }
        }
        return null;
    }

    private void describe(View v, int depth, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        String id = idName(v);
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if ((text == null || text.length() == 0) && v instanceof EditText && ((EditText) v).getHint() != null) {
            text = "hint: " + ((EditText) v).getHint();
        }
        boolean plainContainer = v instanceof ViewGroup && id == null;
        if (!plainContainer || v instanceof Checkable) {
            char[] pad = new char[depth * 2];
            Arrays.fill(pad, ' ');
            sb.append(pad).append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (text != null && text.length() > 0) {
                sb.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
            }
            if (v instanceof Checkable) {
                sb.append(((Checkable) v).isChecked() ? " [checked]" : " [unchecked]");
            }
            sb.append(v.isSelected() ? " [selected]" : "").append(v.isPressed() ? " [lit]" : "")
                    .append(v.isEnabled() ? "" : " [disabled]");
            if (v instanceof WebView) {
                sb.append(" url=").append(((WebView) v).getUrl());
            }
            if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
                sb.append(" items=").append(((RecyclerView) v).getAdapter().getItemCount());
            } else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
                sb.append(" items=").append(((AdapterView<?>) v).getAdapter().getCount());
            } else if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
                sb.append(" page=").append(((ViewPager) v).getCurrentItem()).append('/')
                        .append(((ViewPager) v).getAdapter().getCount());
            }
            sb.append('\n');
            depth++;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), depth, sb);
            }
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The shown views of the top window (and the windows beneath a popup) whose id has this name, in layout order. */
    public List<View> find(String idName) {
        List<View> found = new ArrayList<>();
        for (View root : windows()) {
            collect(root, idName, found);
        }
        return found;
    }

    /** The shown views whose text, or else (where none has that text) tag, is exactly this. */
    private List<View> named(String name) {
        List<View> byText = new ArrayList<>();
        List<View> byTag = new ArrayList<>();
        for (View root : windows()) {
            named(root, name, byText, byTag);
        }
        return byText.isEmpty() ? byTag : byText;
    }

    private static void named(View v, String name, List<View> byText, List<View> byTag) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && name.contentEquals(((TextView) v).getText())) {
            byText.add(v);
        } else if (v.getTag() != null && name.equals(String.valueOf(v.getTag()))) {
            byTag.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                named(g.getChildAt(i), name, byText, byTag);
            }
        }
    }

    private static void collect(View v, String idName, List<View> out) {
        if (!v.isShown()) {
            return;
        }
        if (idName.equals(idName(v))) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), idName, out);
            }
        }
    }

    /** Whether the top window shows this text (as {@link #screen} prints it), waiting up to 15 s as a user would. */
    public boolean shows(String text) {
        return waitFor(() -> screen().contains(text));
    }

    /** The first shown view with that id (or else text or tag); a user waits up to 15 s for it to show. */
    public View view(String idName) {
        if (!waitFor(() -> !shown(idName).isEmpty())) {
            throw new IllegalArgumentException("no shown view with id, text or tag " + idName);
        }
        return shown(idName).get(0);
    }

    /** The shown views with that id, or else that text or tag. */
    private List<View> shown(String idName) {
        List<View> views = find(idName);
        return views.isEmpty() ? named(idName) : views;
    }

    /** Lets the app run until the condition holds, for up to 15 s as a user would wait: whether it holds. */
    private boolean waitFor(java.util.function.BooleanSupplier condition) {
        long until = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > until) {
                return false;
            }
            pump(100);
        }
        return true;
    }

    /**
     * Taps the view with that id (or else that text or tag), or item n of the list, recycler, pager or tabs with that
     * id (or the n-th view with that id).
     */
    public void tap(String idName, Integer n) {
        View v = view(idName);
        if (n == null) {
            finger(v, 0);
        } else if (v instanceof Spinner) {
            ((Spinner) v).setSelection(n);
        } else if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            View item = list.getChildAt(n - list.getFirstVisiblePosition());
            list.performItemClick(item, n, list.getAdapter().getItemId(n));
        } else if (v instanceof RecyclerView) {
            finger(itemView((RecyclerView) v, n), 0);
        } else if (v instanceof ViewPager) {
            ((ViewPager) v).setCurrentItem(n);
        } else if (v instanceof TabLayout) {
            ((TabLayout) v).getTabAt(n).select();
        } else {
            finger(find(idName).get(n), 0);
        }
        pump(300);
    }

    /**
     * Puts a finger down at the view's centre and lifts it after {@code hold} ms: the view takes it if it reacts to
     * touch (a disabled one then ignores it), else its window does at that point (such as a pad that its layout plays).
     */
    private void finger(View v, long hold) {
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View target = v;
        if (!v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            x += at[0];
            y += at[1];
            target = v.getRootView();
            target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        }
        if (hold > 0) {
            pump(hold);
        }
        target.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis() + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Holds a finger on the view, or item n of the list or recycler with that id (or the n-th view with that id). */
    public void longTap(String idName, Integer n) {
        View v = view(idName);
        if (v instanceof RecyclerView && n != null) {
            v = itemView((RecyclerView) v, n);
        } else if (v instanceof AdapterView && n != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            v = list.getChildAt(n - list.getFirstVisiblePosition());
        } else if (n != null) {
            v = find(idName).get(n);
        }
        finger(v, ViewConfiguration.getLongPressTimeout() + 100);
        pump(300);
    }

    /** Drags a finger down (to refresh) or up (to load more) across the view with that id, as a user pulls a list. */
    public void swipe(String idName, boolean down) {
        View v = view(idName);
        View root = v.getRootView();
        android.graphics.Rect shown = new android.graphics.Rect();
        v.getGlobalVisibleRect(shown);
        float x = shown.exactCenterX();
        float y = shown.exactCenterY();
        float step = down ? 30 : -30;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            frame();
            root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x,
                    y + i * step, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + 10 * step, 0));
        for (int i = 0; i < 40; i++) {
            drawFrame(root);
            frame();
        }
        pump(1500);
    }

    /**
     * Draws the window as the display's next frame would (Robolectric draws none), so a view animation ends as on a
     * device, with the view's own end callback (such as the refresh circle's), which Robolectric's runner never calls.
     */
    private static void drawFrame(View root) {
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime",
                SystemClock.uptimeMillis() + ShadowChoreographer.getFrameDelay().toMillis());
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888)));
    }

    private static View itemView(RecyclerView rv, int n) {
        rv.scrollToPosition(n);
        rv.measure(View.MeasureSpec.makeMeasureSpec(Math.max(rv.getWidth(), 1080), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(rv.getHeight(), 1920), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(n);
        if (holder == null) {
            throw new IllegalArgumentException("no item " + n);
        }
        return holder.itemView;
    }

    /** Types the text into the field with that id. */
    public void type(String idName, String text) {
        EditText field = (EditText) view(idName);
        field.requestFocus();
        field.setText(text);
        field.setSelection(field.getText().length());
        pump(200);
    }

    /** Turns the device: the top activity is made again in the other orientation, as Android does. */
    public void rotate() {
        Configuration c = new Configuration(app.getResources().getConfiguration());
        c.orientation = c.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        stack.get(stack.size() - 1).controller.configurationChange(c);
        pump(500);
    }

    /** Presses back: closes the top dialog or popup, else goes back in the top activity. */
    public void back() {
        View root = topWindow();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        pump(300);
    }

    /** Answers the oldest request for a picture, audio file, camera shot, crop or scan with this file. */
    public void pick(File file) throws Exception {
        if (pending.isEmpty()) {
            throw new IllegalStateException("nothing asks for a file");
        }
        Pending p = pending.remove(0);
        Intent data = new Intent();
        Uri out = outputUri(p.intent.getExtras());
        if (out != null) {
            try (InputStream in = new FileInputStream(file);
                 OutputStream os = out.getScheme().equals("file") ? new FileOutputStream(out.getPath())
                         : app.getContentResolver().openOutputStream(out)) {
                byte[] buf = new byte[8192];
                for (int r; (r = in.read(buf)) > 0; ) {
                    os.write(buf, 0, r);
                }
            }
            data.setData(out);
            for (String key : p.intent.getExtras().keySet()) {
                if (p.intent.getExtras().get(key) instanceof Uri) {
                    data.putExtra(key, out);
                }
            }
        } else {
            data.setData(Uri.fromFile(file));
        }
        shadowOf(p.requester).receiveResult(p.intent, Activity.RESULT_OK, data);
        pump(500);
    }

    private static Uri outputUri(Bundle extras) {
        if (extras == null) {
            return null;
        }
        for (String key : extras.keySet()) {
            Object v = extras.get(key);
            if (v instanceof Uri && key.toLowerCase().contains("output")) {
                return (Uri) v;
            }
        }
        return null;
    }

    /** Draws the top window into a PNG file. */
    public void shot(File png) throws Exception {
        View root = topWindow();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    /** Toasts shown, sounds played and outside activities started since the last call, one line each. */
    public List<String> news() {
        List<String> lines = new ArrayList<>();
        if (ShadowToast.shownToastCount() > toastsSeen) {
            lines.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        toastsSeen = ShadowToast.shownToastCount();
        for (String sound; (sound = played.poll()) != null; ) {
            lines.add(sound);
        }
        for (String e : external) {
            lines.add("started outside the app: " + e);
        }
        external.clear();
        for (Pending p : pending) {
            lines.add("waiting for a file (pick): " + describe(p.intent));
        }
        return lines;
    }

    private static String describe(Intent i) {
        StringBuilder sb = new StringBuilder(String.valueOf(i.getAction()));
        if (i.getData() != null) {
            sb.append(' ').append(i.getData());
        }
        if (i.getType() != null) {
            sb.append(' ').append(i.getType());
        }
        if (i.getComponent() != null) {
            sb.append(' ').append(i.getComponent().getClassName());
        }
        Parcelable inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner instanceof Intent) {
            sb.append(" -> ").append(describe((Intent) inner));
        }
        return sb.toString();
    }
}
