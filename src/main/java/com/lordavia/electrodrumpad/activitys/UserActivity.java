/*
 * Shows a logged-in user's profile (name, email status, gender, birthday, head portrait) and lets
 * them edit it. onResume reads the cached user from UserRepository, fills the views with
 * refreshUserInfo, then fetchUser fetches the server copy and saves it again, keeping the locally
 * stored portrait path. Field edits go through updateUserInfo. A new portrait goes from camera or
 * album to startCrop, then onActivityResult, then updateUserInfo with an object key, then
 * uploadHeadImage, which copies the cropped file into the head cache, rewrites the saved user and
 * posts to handler to refresh. localImagePath, pendingImageKey and cropOutputUri carry state
 * between these steps, so the crop result must arrive before the upload starts.
 */
package com.lordavia.electrodrumpad.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidubce.services.bos.BosClient;
import com.baidubce.util.StringUtils;
import com.bigkoo.pickerview.b;
import com.lordavia.core.component.AdBaseActivity;
import com.lordavia.electrodrumpad.GenericFileProvider;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.entity.User2;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.BaiduBosService;
import com.lordavia.electrodrumpad.service.BaiduBosUploader;
import com.lordavia.electrodrumpad.service.BaiduBosDownloader;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.widget.AdProgressDialog;
import com.lordavia.electrodrumpad.widget.GenderPopupWindow;
import com.lordavia.electrodrumpad.widget.PermissionTipDialog;
import com.lordavia.electrodrumpad.widget.PhotoPopupWindow;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the click listener for its own views; the cases are handled in onClick.
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {
    // 请求码常量
    private static final int REQUEST_CAPTURE = 0;       // 拍照请求
    private static final int REQUEST_PICK_IMAGE = 1;    // 相册请求
    /**
     * These request codes are matched in onActivityResult; the crop code is passed to UCrop.start,
     * so the cropped result comes back under it.
     */
    private static final int REQUEST_CROP = 2;          // 裁剪请求
    private static final int REQUEST_STORAGE_PERMISSION = 9;

    /**
     * Compared against the granted lists in the permission callbacks of requestPhotoPermission.
     */
    private static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;
    private static final String READ_STORAGE_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    // 状态变量
    private Activity activity;
    private LinearLayout loadingLayout;
    private ImageView userImage;
    private TextView emailStatusText;
    private LinearLayout mainLayout, emailLayout;
    private LinearLayout femaleLayout, secretLayout, sexLayout;
    private EditText nameInput, emailInput;
    private TextView birthdayText;
    private b birthdayPicker;
    private User2 user;

    /**
     * The show*Layout methods keep this value in step with whichever gender panel is visible.
     */
    private int sexState = -1;  // 0:男, 1:女, -1:保密
    /**
     * Object key for the new portrait, set after cropping. It is sent to the server as the path
     * and reused as the upload key, and it is reset to null when the upload finishes or fails.
     */
    private String pendingImageKey = null;
    /**
     * Filesystem path of the cropped image; uploadHeadImage reads it, so the crop result has to
     * set it first.
     */
    private String localImagePath = "";
    /**
     * Set in launchCamera and read back when the capture result arrives, to start cropping the
     * taken photo.
     */
    private Uri cameraUri;
    private File cameraFile;
    /**
     * Chosen in startCrop so that onActivityResult knows which file the crop wrote.
     */
    private Uri cropOutputUri;

    private BosClient bosClient;
    /**
     * Last picked date as year-month-day without zero padding, e.g. 1995-3-7.
     */
    private String birthday;
    private static final int SEX_UNSPECIFIED = 0;
    private AdProgressDialog progressDialog;

    // 初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only inflates and binds views; data is loaded in onResume, so returning from the name or
        // email editors re-reads the user.
        setContentView(R.layout.activity_user);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        user = UserRepository.getInstance().getUser();
        // No cached user means no one is logged in: listeners are told to refresh and the screen
        // closes instead of showing an empty form.
        if (user == null) {
            LocalBroadcasts.sendRefreshUserData();
            LocalBroadcasts.sendRefreshUserImage();
            finish();
            return;
        }
        // Cached data is shown first, the birthday picker is built once user is set so it can
        // preselect the stored date, and only then is the server copy requested.
        refreshUserInfo();
        initBirthdayPicker();
        fetchUser();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, the keyboard is hidden if the touch lands outside the focused EditText; the
        // press is still dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null && isTouchOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other events go to the window first and fall back to onTouchEvent when nothing there
        // consumes them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the event's x/y with the view's bounds in window coordinates. The comparisons are
     * strict, so a touch exactly on an edge counts as outside. A view at (40,200) of size 300x60
     * contains touches with 40<x<340 and 200<y<260. A null or non-EditText view returns false.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !((event.getX() > left) && (event.getX() < right)
                    && (event.getY() > top) && (event.getY() < bottom));
        }
        return false;
    }

    /**
     * Returns false at the first PERMISSION_DENIED entry; an empty array yields true.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 头像上传完成后刷新界面
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 更新用户信息
                    // Re-reads the user that uploadHeadImage has just reloaded, so the new
                    // portrait path is shown.
                    refreshUserInfo();
                    loadingLayout.setVisibility(View.GONE);
                    com.bytedance.sdk.commonsdk.biz.proguard.h6.i.a(activity, R.string.user_yes);
                    LocalBroadcasts.sendRefreshUserImage();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取用户信息
     */
    private void fetchUser() {
        UserRepository.getInstance().fetchUserInfo()
                .subscribe(new Observer<ResponseResult<User2>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug("UserActivity getUser onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<User2> data) {
                        // Code 0 is success; any other code is ignored here, and the loading
                        // layout waits for onComplete.
                        if (data.getCode() == 0) {
                            User2 user = data.getData();
                            // Activate maps to three states: empty means no email is bound, "true"
                            // means verified, and any other value means pending, passed on as
                            // "token".
                            if (StringUtils.isEmpty(user.getActivate())) {
                                updateEmailStatus("");
                            } else {
                                if (user.getActivate().equals("true")) {
                                    updateEmailStatus("true");
                                } else {
                                    updateEmailStatus("token");
                                }
                            }
                            // The server copy's portrait field is replaced with the path from the
                            // cached user, which uploadHeadImage sets to a local cache file, so
                            // the local image survives the refresh.
                            String path = UserActivity.this.user.getHead_portrait();
                            // The stored user file is deleted before the merged user is saved.
                            UserRepository.getInstance().deleteUserFile();
                            user.setHead_portrait(path);
                            UserRepository.getInstance().saveUser(user);
                            refreshUserInfo();
                            LocalBroadcasts.sendRefreshUserData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Hands the failure to the repository along with this activity. Under the
                        // RxJava contract, onComplete does not follow onError, so the loading
                        // layout is not hidden on this path.
                        UserRepository.getInstance().clearIfNotLoggedIn(activity);
                        Logger.warn("UserActivity getUser onError.", e);
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("UserActivity getUser onSubscribe.");
                        loadingLayout.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Called on each onResume, so the picker is rebuilt each time with today as the end of the
     * range.
     */
    private void initBirthdayPicker() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());

        Calendar startDate = Calendar.getInstance();
        startDate.set(1900, 1, 1);
        Calendar endDate = Calendar.getInstance();
        // endDate takes today's year, month and day; it bounds the range passed to m0 and is also
        // passed to d0.
        endDate.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));

        birthdayPicker = new b.a(this, new b.b_2() {
            @Override
            public void a(Date date, View v) {
                Calendar cd = Calendar.getInstance();
                // Calendar months are zero-based, hence the +1: 7 March 1995 gives MONTH 2 and the
                // text 1995-3-7.
                cd.setTime(date);
                birthday = "" + cd.get(Calendar.YEAR) + "-" + (cd.get(Calendar.MONTH) + 1) + "-" + cd.get(Calendar.DATE);
                birthdayText.setText(birthday);
                if (UserActivity.this.user != null) {
                    // Sends only the birthday change: path, name and email are null, and sex is
                    // resent from the current user.
                    updateUserInfo(null, null, null, UserActivity.this.user.getE_sex(), birthday);
                }
            }
        }).V(false)
                .y0(new boolean[]{true, true, true, false, false, false})
                .Z(getResources().getColor(R.color.window_bg))
                .u0(getResources().getColor(R.color.window_bg))
                .l0(true)
                .p0(getResources().getColor(R.color.text_color_normal))
                .a0(getResources().getColor(R.color.text_color_other))
                .r0(getResources().getColor(R.color.text_color_normal))
                .c0(20)
                .m0(startDate, endDate)
                .d0(endDate)
                .j0(1.8f)
                .T();

        Calendar c = Calendar.getInstance();
        // Parses the stored yyyy-MM-dd birthday for preselection; unpadded values such as 1995-3-7
        // also parse. On a ParseException the trace is printed and D is not called.
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
        if (UserActivity.this.user != null && !StringUtils.isEmpty(UserActivity.this.user.getE_birthday())) {
            Date startData = null;
            try {
                startData = dfs.parse(UserActivity.this.user.getE_birthday());
                if (startData != null) {
                    c.setTime(startData);
                }
                birthdayPicker.D(c);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求照片权限
     */
    public void requestPhotoPermission(int flag) {
        // Flag 0 asks for album access and flag 1 for the camera; other values do nothing.
        switch (flag) {
            case 0:
                Map<String, String> map = new HashMap<>();
                // Android 13 (TIRAMISU) and later ask for READ_MEDIA_IMAGES with a tip text; older
                // versions ask for write storage with no tip.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    map.put(Manifest.permission.READ_MEDIA_IMAGES, buildTip(R.string.udc_desc_read_media_photo));
                } else {
                    map.put(WRITE_STORAGE_PERMISSION, null);
                }
                // Request codes 10 and 50 go to checkAndRequestPermission2 and are separate from
                // the activity result codes.
                checkAndRequestPermission2(10, map, new AdBaseActivity.PermissionListener() {

                    @Override
                    public void onPermissionResult(int requestCode, List<String> granted, List<String> noPermission, boolean forceNotice) {
                        // The callback acts only when the needed permission is in the granted
                        // list; on denial nothing happens here.
                        if (granted.contains(WRITE_STORAGE_PERMISSION) || granted.contains(Manifest.permission.READ_MEDIA_IMAGES)) {
                            // The pick intent is limited to images; its result returns under
                            // REQUEST_PICK_IMAGE and goes on to cropping.
                            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                                    .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(i, REQUEST_PICK_IMAGE);
                        }
                    }
                }, false);
                break;
            case 1:
                Map<String, String> map2 = new HashMap<>();
                map2.put(CAMERA_PERMISSION, null);
                checkAndRequestPermission2(50, map2, new AdBaseActivity.PermissionListener() {

                    @Override
                    public void onPermissionResult(int requestCode, List<String> granted, List<String> noPermission, boolean forceNotice) {
                        if (granted.contains(CAMERA_PERMISSION)) {
                            launchCamera();
                        }
                    }
                }, false);
                break;
            default:
                break;
        }
    }

    /**
     * 更新邮箱状态
     */
    private void updateEmailStatus(String activate) {
        // activate must be non-null, since equals is called on it. Any value other than "token" or
        // "true", including "", shows the unbound text in red.
        if (activate.equals("token")) {
            emailStatusText.setTextColor(getResources().getColor(R.color.text_color_other));
            emailStatusText.setText(R.string.token_email);
        } else if (activate.equals("true")) {
            emailStatusText.setTextColor(getResources().getColor(R.color.text_color_normal));
            emailStatusText.setText(R.string.yes_email);
        } else {
            emailStatusText.setTextColor(getResources().getColor(R.color.red));
            emailStatusText.setText(R.string.no_email);
        }
    }

    /**
     * 更新用户信息
     */
    public void updateUserInfo(String path, String name, String email, int sex, String birthday) {
        // Shows loading until a result arrives. A non-empty path marks a portrait change: on
        // success it chains into uploadHeadImage, and the loading layout stays visible until the
        // upload ends.
        loadingLayout.setVisibility(View.VISIBLE);
        UserRepository.getInstance().updateUserInfo(path, name, email, sex, birthday).subscribe(new Observer<ResponseResult<User2>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("UserActivity onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<User2> result) {
                // A result that arrives after the activity is destroyed is dropped, so destroyed
                // views are not touched.
                if (isDestroyed()) return;
                switch (result.getCode()) {
                    case 0:     // SUCCESS
                        User2 user = result.getData();
                        if (!StringUtils.isEmpty(path)) {
                            uploadHeadImage(user);
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            com.bytedance.sdk.commonsdk.biz.proguard.h6.i.a(activity, R.string.user_yes);
                            // Same portrait-keeping merge as in fetchUser, then the field is
                            // re-read from the repository so it matches the saved copy.
                            String path = UserActivity.this.user.getHead_portrait();
                            UserRepository.getInstance().deleteUserFile();
                            user.setHead_portrait(path);
                            UserRepository.getInstance().saveUser(user);
                            UserActivity.this.user = UserRepository.getInstance().getUser();
                            refreshUserInfo();
                            LocalBroadcasts.sendRefreshUserData();
                        }
                        break;
                    // 1010 means the email is already registered and 1111 gets the failure text;
                    // unknown codes only hide the loading layout.
                    case 1010:  // EMAIL_EXISTS
                        loadingLayout.setVisibility(View.GONE);
                        com.bytedance.sdk.commonsdk.biz.proguard.h6.i.a(activity, R.string.email_registered);
                        break;
                    case 1111:
                        loadingLayout.setVisibility(View.GONE);
                        com.bytedance.sdk.commonsdk.biz.proguard.h6.i.a(activity, R.string.user_no);
                        break;
                    default:
                        loadingLayout.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingLayout.setVisibility(View.GONE);
                UserRepository.getInstance().clearIfNotLoggedIn(activity);
                Logger.warn("UserActivity onError.", e);
                // Only an IOException gets the network-error message; other errors are just
                // logged.
                if (e instanceof IOException) {
                    com.bytedance.sdk.commonsdk.biz.proguard.h6.i.b(UserActivity.this, R.string.request_network_error, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onComplete() {
                Logger.debug("UserActivity onSubscribe.");
            }
        });

    }

    /**
     * 跳转裁剪界面
     */
    public void startCrop(Uri uri, int flag) {
        // The output file is named by the current millis in the head_temp directory, so each crop
        // writes a new file; its URI is kept for the result.
        File smallFile = new File(FileUtils.getDirectory("head_temp"), System.currentTimeMillis() + ".jpeg");
        cropOutputUri = Uri.fromFile(smallFile);

        // Cropping is square, at most 300x300, and saved as JPEG at quality 20, which keeps the
        // uploaded file small.
        com.yalantis.ucrop.UCrop crop = com.yalantis.ucrop.UCrop.of(uri, cropOutputUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(300, 300);
        com.yalantis.ucrop.UCrop.Options options = new com.yalantis.ucrop.UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setAllowedGestures(3, 3, 3);
        options.setCompressionQuality(20);
        options.setHideBottomControls(true);
        crop.withOptions(options);
        // The result comes back to onActivityResult under REQUEST_CROP.
        crop.start(this, REQUEST_CROP);
    }

    /**
     * 性别选择对话框
     */
    private void showSexDialog() {
        new GenderPopupWindow(this).show();
    }

    /**
     * 照片来源选择
     */
    private void showPhotoSourceDialog() {
        // Album maps to flag 0 and camera to flag 1 in requestPhotoPermission.
        new PhotoPopupWindow(this, new PhotoPopupWindow.PhotoSourceListener() {
            @Override
            public void onAlbumSelected() {
                requestPhotoPermission(0);
            }

            @Override
            public void onPhotographSelected() {
                requestPhotoPermission(1);
            }
        }).show();
    }

    /**
     * 显示权限提示对话框
     */
    private void showPermissionTip(String message) {
        // The message is read as HTML; both callbacks are empty here, so this activity does
        // nothing when the dialog is cancelled or confirmed.
        PermissionTipDialog dialog = new PermissionTipDialog(this);
        dialog.setCallback(new PermissionTipDialog.PermissionTipCallback() {
            @Override
            public void onCancel() {}

            @Override
            public void onConfirm() {}
        });
        dialog.setDescription(Html.fromHtml(message));
        dialog.show();
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        // Also called from async callbacks and handler, so it returns early once the activity is
        // destroyed. It re-reads user from the repository each time.
        if (isDestroyed()) return;
        user = UserRepository.getInstance().getUser();
        if (null != user) {
            nameInput.setText(user.getE_name());
            if (!StringUtils.isEmpty(user.getEmail())) {
                emailInput.setText(user.getEmail());
                // Once an email exists, TYPE_NULL stops the field from taking typed input; email
                // changes go through the email row's click handler instead.
                emailInput.setInputType(InputType.TYPE_NULL);
            }
            //1-女,0-男,-1-保密
            switch (user.getE_sex()) {
                case 1:
                    showFemaleLayout();
                    break;
                case 0:
                    showMaleLayout();
                    break;
                case -1:
                    showSecretLayout();
                    break;
            }
            if (StringUtils.isEmpty(user.getActivate())) {
                updateEmailStatus("");
            } else {
                if (user.getActivate().equals("true")) {
                    updateEmailStatus("true");
                } else {
                    updateEmailStatus("token");
                }
            }
            if (!StringUtils.isEmpty(user.getE_birthday())) {
                birthdayText.setText(user.getE_birthday());
            }
            // Loading the portrait into userImage is left to the repository.
            UserRepository.getInstance().loadHeadPortrait(user, UserActivity.this, userImage);

            // Reads this.user when clicked, so it sees the latest refresh. Only a bound email with
            // activate equal to "true" shows the bound message; a missing email, an empty
            // activation or a pending activation opens EmailActivity with type 0.
            emailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils.isEmpty(UserActivity.this.user.getActivate()) ||
                            StringUtils.isEmpty(UserActivity.this.user.getEmail())) {
                        Intent intent = new Intent();
                        intent.setClass(activity, EmailActivity.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("email", UserActivity.this.user.getEmail());
                        activity.startActivity(intent);
                    } else {
                        if (UserActivity.this.user.getActivate().equals("true")) {
                            com.bytedance.sdk.commonsdk.biz.proguard.h6.i.a(activity, R.string.email_binding);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(activity, EmailActivity.class);
                            intent.putExtra("type", 0);
                            intent.putExtra("email", UserActivity.this.user.getEmail());
                            activity.startActivity(intent);
                        }
                    }
                }
            });
        } else {
            // With no saved user, this screen closes and the login screen opens.
            finish();
            startActivity(new Intent(activity, ThreeLoginActivity.class));
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // activity is the Context used inside the anonymous callbacks.
        activity = UserActivity.this;
        loadingLayout = (LinearLayout) findViewById(R.id.load);
        userImage = (ImageView) findViewById(R.id.user_img);
        emailStatusText = (TextView) findViewById(R.id.is_email);
        sexLayout = (LinearLayout) findViewById(R.id.ll_sex);
        birthdayText = (TextView) findViewById(R.id.time_me);
        nameInput = (EditText) findViewById(R.id.name_input);
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        femaleLayout = (LinearLayout) findViewById(R.id.ll_woman);
        secretLayout = (LinearLayout) findViewById(R.id.ll_secret);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ll_sex).setOnClickListener(this);
        findViewById(R.id.time).setOnClickListener(this);
        findViewById(R.id.ll_user_img).setOnClickListener(this);
        findViewById(R.id.name_input).setOnClickListener(this);
        emailInput = (EditText) findViewById(R.id.email_input);
        emailLayout = (LinearLayout) findViewById(R.id.ll_email);
    }

    /**
     * Each show*Layout method makes exactly one of the three panels visible and sets sexState to
     * match; mainLayout is the male panel.
     */
    public void showMaleLayout() {
        mainLayout.setVisibility(View.VISIBLE);
        femaleLayout.setVisibility(View.GONE);
        secretLayout.setVisibility(View.GONE);
        sexState = 0;
    }

    public void showSecretLayout() {
        mainLayout.setVisibility(View.GONE);
        femaleLayout.setVisibility(View.GONE);
        secretLayout.setVisibility(View.VISIBLE);
        sexState = -1;
    }

    public void showFemaleLayout() {
        mainLayout.setVisibility(View.GONE);
        femaleLayout.setVisibility(View.VISIBLE);
        secretLayout.setVisibility(View.GONE);
        sexState = 1;
    }

    /**
     * 处理活动结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Capture is detected by the output file existing, not by data, because the camera was
        // handed EXTRA_OUTPUT. The three request checks below are independent ifs.
        if (requestCode == REQUEST_CAPTURE) {
            if (cameraFile != null && cameraFile.exists()) {
                startCrop(cameraUri, 0);
            }
        }
        if (requestCode == REQUEST_PICK_IMAGE && null != data) {
            Uri uri = data.getData();
            if (null != uri) {
                startCrop(uri, 1);
            }
        }
        if (requestCode == REQUEST_CROP && resultCode == RESULT_OK && null != data) {
            // The path comes from cropOutputUri, the file URI chosen in startCrop, not from the
            // returned intent.
            localImagePath = cropOutputUri.getPath();
            if (localImagePath != null && localImagePath.length() != 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(localImagePath);
                // The cropped image is shown at once, before the server update and the upload
                // finish.
                userImage.setImageBitmap(bitmap);

                // The key is derived from the user id and passed as path, so updateUserInfo goes
                // on to uploadHeadImage on success.
                pendingImageKey = BaiduBosDownloader.headPortraitPath(user.getId());
                updateUserInfo(pendingImageKey, null, null, user.getE_sex(), null);
            }
        }
    }

    /**
     * 上传头像到BOS服务
     */
    private void uploadHeadImage(User2 user) {
        // Uploads the file at localImagePath to the music-pad bucket under pendingImageKey. The
        // method ends by posting to handler, so the refresh runs on the thread that handler
        // belongs to.
        File file = new File(localImagePath);
        BaiduBosUploader uploader = BaiduBosUploader.forBucket("music-pad");
        uploader.uploadFileAsync(pendingImageKey, file, new BaiduBosService.DownloadListener() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onComplete() {
                // 删除旧头像
                if (!TextUtils.isEmpty(UserRepository.getInstance().getUser().getHead_portrait())) {
                    File f = new File(UserRepository.getInstance().getUser().getHead_portrait());
                    if (f.exists()) {
                        f.delete();
                    }
                }

                // 用新名字保存最新的头像
                String headPortraitName = User2.getHeadImgLocalName(UserActivity.this.user.getId(), pendingImageKey);
                File localFile = new File(CacheDirs.getBaiduHeadDir(), headPortraitName);
                FileUtils.copyFile(file.getPath(), localFile.getPath());

                // 把最新的头像路径写入到user中
                UserRepository.getInstance().deleteUserFile();
                user.setHead_portrait(localFile.toString());
                FileUtils.writeObject(user, UserRepository.getInstance().getUserFile().getAbsolutePath());
                UserRepository.getInstance().reloadUser();
                // Clearing the key marks the upload as finished.
                pendingImageKey = null;

                handler.sendEmptyMessage(0);
            }

            @Override
            public void onError() {
                // On failure the loading layout is hidden and the key dropped; userImage keeps
                // showing the cropped bitmap until the next refresh.
                loadingLayout.setVisibility(View.GONE);
                pendingImageKey = null;
                com.bytedance.sdk.commonsdk.biz.proguard.h6.i.a(activity, R.string.network_error);
                Logger.error("图片上传失败:");
            }
        });
    }

    /**
     * Runs only if some app handles the capture intent. The photo goes to the app cache as
     * <millis>.png.
     */
    private void launchCamera() {
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (it.resolveActivity(getPackageManager()) != null) {
            cameraFile = new File(getCacheDir(), Calendar.getInstance().getTimeInMillis() + ".png");
            /** 在 Android 7.0 中使用 FileProvider 来创建 URI */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cameraUri = GenericFileProvider.getFileUri(cameraFile, "com.lordavia.electrodrumpad.minions.fileProvider");
                GenericFileProvider.setAuthority("com.lordavia.electrodrumpad.minions.fileProvider");

                it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                it.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            } else {
                cameraUri = Uri.fromFile(cameraFile);
                it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            }
            startActivityForResult(it, REQUEST_CAPTURE);
        }
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        // Opening the name field starts EditUserActivity with type 0 and the current text; the
        // edit shows up when onResume re-reads the user.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.name_input:
                intent.setClass(activity, EditUserActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("value", String.valueOf(nameInput.getText()));
                activity.startActivity(intent);
                break;
            case R.id.ll_sex:
                showSexDialog();
                break;
            case R.id.ll_user_img:
                showPhotoSourceDialog();
                break;
            case R.id.time:
                birthdayPicker.v();
            default:
                break;
        }
    }
}
