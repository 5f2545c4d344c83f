/*
 * Runs a feedback form where the user picks a type, writes up to 500 characters of text, gives a
 * contact and may attach gallery images, then sends it through ApiRequestService.submitRepair.
 * With images, a worker thread uploads each one to object storage and posts messages to a
 * main-thread FeedbackHandler, which updates the progress text, reports failure or triggers the
 * final submission. Uploaded keys are kept in hasUploadImageMap, so a retry skips images that
 * already went up. A second path queries pending purchases and submits them as type 3 feedback
 * with a JSON payload in the extra field. A broadcast receiver keeps the submit label in step with
 * login state.
 */
package com.lordavia.electrodrumpad.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.google.gson.Gson;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.FeedbackImageAdapter;
import com.lordavia.electrodrumpad.adapter.FeedbackTypeAdapter;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.entity.FeedBackImageBean;
import com.lordavia.electrodrumpad.entity.http.NewRepairResult;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.ApiRequestService;
import com.lordavia.electrodrumpad.service.BaiduBosService;
import com.lordavia.electrodrumpad.service.BaiduBosUploader;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.ImageZoomHelper;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.widget.AdProgressDialog;
import com.lordavia.electrodrumpad.widget.FlowLayoutManager;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;
import com.lordavia.pay.core.PayCenter;
import com.lordavia.pay.core.PayConfig;
import com.lordavia.pay.core.PayProvider;
import com.lordavia.pay.core.dto.PayParam;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 新版反馈页
 */
public class NewFeedBackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to startActivityForResult by the add-image callback and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    private static final String TAG = "NewFeedBackActivity";
    /**
     * Checked in onClick: content of exactly 500 characters is accepted, and 501 or more is
     * rejected.
     */
    public static final int MAX_CONTENT_LENGTH = 500;
    private FeedbackTypeAdapter typeAdapter;
    private FeedbackImageAdapter imageAdapter;
    private EditText contentEditText;
    private EditText contactEditText;

    /**
     * Created in onCreate, before any upload thread can post to it; message codes are 1 submit, 2
     * upload failed and 3 progress.
     */
    private FeedbackHandler uploadHandler;//上传图片用

    /**
     * Written from upload completion callbacks and read by the worker thread. It is never cleared,
     * so entries survive a failed attempt and let the next submit skip those URIs.
     */
    private Map<String, String> hasUploadImageMap = new HashMap<>();//上传成功的图片原路径-线上路径集合


    private ImageView bigImageView;
    private AdProgressDialog progressDialog;
    private TextView submitTextView;
    private ImageZoomHelper imageZoomHelper;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the label only refreshes while the
     * activity is alive.
     */
    private BroadcastReceiver userDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSubmitText();
        }
    };
    /**
     * Shown in initViews only when the pay channel is registered; otherwise it is GONE and cannot
     * be clicked.
     */
    private View payAbnormityView;

    //检查异常订单
    private void checkAbnormalOrder() {
        // The dialog stays up until a callback below dismisses it or submitFeedback reuses it with
        // its own message.
        showProgress(getString(R.string.in_processing));
        PayCenter.getInstance().queryPurchases(this, new PayProvider.PurchaseCallback() {
            @Override
            public void onLoaded(List<PayParam> purchases) {
                // A null or empty result means there is nothing to report, so the dialog is closed
                // and nothing is submitted.
                if (purchases == null || purchases.size() <= 0) {
                    progressDialog.dismiss();
                    i.b(NewFeedBackActivity.this, R.string.no_abnormity_order, 1);
                    return;
                }
                Map<String, String> list = new HashMap<>();
                for (Object object : purchases) {
                    PayParam params = (PayParam) object;
                    list.put("inAppPurchaseData", params.getKey());
                    list.put("inAppPurchaseDataSignature", params.getValue());
                    // Stores 0 when MyApp.isFeatureE() is true and 1 otherwise.
                    list.put("is_international", String.valueOf(MyApp.isFeatureE() ? 0 : 1));
                }
                if (list.size() > 0) {
                    String jsonString = new Gson().toJson(list);
                    // Uses type 3, the localized abnormity text as content, no images and an empty
                    // contact. The non-empty extra is what later makes submitFeedback clear the
                    // pending order-check flag.
                    FeedbackRequest request = new FeedbackRequest(3, getString(R.string.abnormity_order), new ArrayList<>(), "");
                    request.extra = jsonString;
                    submitFeedback(request);
                } else {
                    progressDialog.dismiss();
                    i.b(NewFeedBackActivity.this, R.string.no_abnormity_order, 1);
                }
            }

            @Override
            public void onFail(String msg) {
                progressDialog.dismiss();
                i.b(NewFeedBackActivity.this, R.string.no_abnormity_order, 1);
            }
        });

    }

    /**
     * The adapter's selected position is sent as the feedback type, so the order of this string
     * array decides which type code each label submits.
     */
    private void initFeedbackTypes() {
        String[] arrays = getResources().getStringArray(R.array.feedback_type_arrays);
        typeAdapter.setItems(Arrays.asList(arrays));
    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        submitTextView = (TextView) findViewById(R.id.submit);
        submitTextView.setOnClickListener(this);
        payAbnormityView = findViewById(R.id.submit_pay_abnormity);
        payAbnormityView.setOnClickListener(this);

        RecyclerView type_rl = (RecyclerView) findViewById(R.id.type_rl);
        type_rl.setLayoutManager(new FlowLayoutManager(this, true));
        type_rl.setAdapter(typeAdapter = new FeedbackTypeAdapter(this));

        RecyclerView image_rl = (RecyclerView) findViewById(R.id.image_rl);
        image_rl.setLayoutManager(new FlowLayoutManager(this, true));
        // These callbacks add images through the system picker, remove an image, or open a tapped
        // image in the zoom overlay.
        image_rl.setAdapter(imageAdapter = new FeedbackImageAdapter(this, new FeedbackImageAdapter.OnImageActionListener() {
            @Override
            public void onAddClick() {
                Map<String, String> permissionMap = new HashMap<>();
                // On API 33 and above only READ_MEDIA_IMAGES is requested, with a rationale text.
                // Older versions request WRITE_EXTERNAL_STORAGE with a null tip.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    permissionMap.put(Manifest.permission.READ_MEDIA_IMAGES, buildTip(R.string.udc_desc_read_media_photo));
                } else {
                    permissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, null);
                }
                checkAndRequestPermission2(10, permissionMap, new PermissionListener() {
                    @Override
                    public void onPermissionResult(int requestCode, List<String> grantedPermissions, List<String> deniedPermissions, boolean allGranted) {
                        // The picker opens only if one of the two image permissions was granted; a
                        // denial does nothing further.
                        if (grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) || grantedPermissions.contains(Manifest.permission.READ_MEDIA_IMAGES)) {
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                        }
                    }
                }, false);
            }

            @Override
            public void onDeleteClick(FeedBackImageBean item) {
                imageAdapter.removeImage(item);
            }

            @Override
            public void onImageClick(View view, FeedBackImageBean item) {
                // The stored image URL string is parsed back into a Uri for the zoom overlay.
                imageZoomHelper.showImageUri(view, Uri.parse(item.getImageUrl()));
            }
        }));

        contentEditText = (EditText) findViewById(R.id.content_et);
        contactEditText = (EditText) findViewById(R.id.contact_et);

        // The hint matches the validation in onClick, where an email is required only when pro is
        // unlocked.
        if (MyApp.isProUnlocked()) {
            contactEditText.setHint(R.string.input_email);
        } else {
            contactEditText.setHint(R.string.input_phone_email);
        }

        ViewGroup zoomerViewContainer = (ViewGroup) findViewById(R.id.container);
        ImageView zoomedImgView = (ImageView) findViewById(R.id.big_image_show_iv);
        imageZoomHelper = new ImageZoomHelper(zoomerViewContainer, zoomedImgView, 600);

        // The abnormal-order entry exists only when this pay channel is available.
        if (PayCenter.getInstance().hasChannel(PayConfig.PayType.HUAWEI_PAY)) {
            payAbnormityView.setVisibility(View.VISIBLE);
        } else {
            payAbnormityView.setVisibility(View.GONE);
        }

    }

    /**
     *
     * <p>功能描述：判断是否为邮箱</p>
     * <p>邮箱正则</p>
     * <p>参数：字符串</p>
     *
     */
    private boolean isEmail(String content) {
        String patternEmail = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern pattern = Pattern.compile(patternEmail);
        return pattern.matcher(content).matches();
    }

    /**
     * Empty input fails the digit match and returns false before the length test. "12345678901"
     * passes, and a 10-digit string fails on length.
     */
    private boolean isPhoneNumber(String content) {
        //只能是数字，且共十一位
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher isNum = pattern.matcher(content);
        if (!isNum.matches()) {
            return false;
        } else if (content.length() != 11) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows its own progress text, so it can be called from the handler, the purchase callback or
     * submit. Success finishes the activity with RESULT_OK. Any non-zero code or error dismisses
     * the dialog and leaves the form as it is.
     */
    private void submitFeedback(FeedbackRequest request) {
        showProgress(getString(R.string.submit_ing));
        ApiRequestService.getInstance()
                .submitRepair(request.type, request.content, request.images, request.contact, request.extra)
                .subscribe(new Observer<ResponseResult<NewRepairResult>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug(TAG + " onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<NewRepairResult> returnBean) {
                        if (returnBean.getCode() == 0) {
                            Logger.debug(TAG + " onNext id:" + returnBean.getData().getId());
                            setResult(RESULT_OK);
                            finish();
                            // Only the abnormal-order path sets extra, so only that path turns off
                            // the pending order check after a successful submit.
                            if (!TextUtils.isEmpty(request.extra)) {
                                PayCenter.getInstance().setNeedCheckOrder(false);
                            }
                            i.b(NewFeedBackActivity.this, R.string.submit_feedback_success, 0);
                        } else {
                            progressDialog.dismiss();
                            i.b(NewFeedBackActivity.this, R.string.request_network_error, 0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        i.b(NewFeedBackActivity.this, R.string.request_network_error, 0);
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug(TAG + " onComplete.");
                        // Also dismisses on a normal completion, including after a successful
                        // response has already called finish.
                        progressDialog.dismiss();
                    }

                });
    }

    /**
     * Runs on a new thread so uploads stay off the UI thread, and all UI work goes through
     * uploadHandler. The final message depends on every URI having an uploaded key in the map.
     */
    private void uploadImages(final int type, final String content, final List<String> uriList, final String contact) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < uriList.size(); i++) {
                    // arg1 is the zero-based index, so for three images the first progress text
                    // reads "0/3" and the last reads "2/3".
                    Message msg = uploadHandler.obtainMessage(3);//发送显示正在上传照片的Message
                    msg.arg1 = i;
                    msg.arg2 = uriList.size();
                    msg.sendToTarget();
                    final String uirString = uriList.get(i);
                    Logger.debug("upload start i：" + i + ",uirString:" + uirString);
                    // A URI uploaded in an earlier attempt is skipped here but still counted in
                    // the collection step below.
                    if (hasUploadImageMap.containsKey(uirString)) {
                        Logger.debug("upload failed(hasUploadImageMap.size() <= (i + 1)) i：" + i + ",uirString:" + uirString);
                        continue;
                    }
                    Uri uri = Uri.parse(uirString);
                    String imgName = FileUtils.queryFileInfo(uri, MyApp.getContext()).getFileName();
                    String kuozhanming = "";
                    // Takes the text from the last dot onward, so "photo.2.jpg" gives ".jpg". A
                    // name with no dot, or an empty name, gives no extension.
                    if (!TextUtils.isEmpty(imgName) && imgName.contains(".")) {
                        kuozhanming = imgName.substring(imgName.lastIndexOf("."));
                    }
                    // The key combines the user id and the current milliseconds. For user 42 and
                    // ".png" it becomes image_assets/prod/feedback/42/<millis>.png.
                    final String key = "image_assets/prod/feedback/" + UserRepository.getInstance().getUser().getId() + "/" + System.currentTimeMillis() + kuozhanming;
                    BaiduBosUploader.forBucket("music-pad-assets")
                            .uploadUri(key, uri, new BaiduBosService.DownloadListener() {
                                @Override
                                public void onComplete() {
                                    Logger.debug("upload onComplete uirString:" + uirString);
                                    hasUploadImageMap.put(uirString, key);
                                }

                                @Override
                                public void onProgress(int percent) {
                                    Logger.debug("putFile progress:" + percent + "  -" + key);
                                }

                                @Override
                                public void onError() {
                                    Logger.debug("putFile onError:");
                                }
                            });
                    Logger.debug("upload end i：" + i + ",uirString:" + uirString);

                    // The loop stops once the map holds fewer than i + 1 entries. For example,
                    // after the third image (i = 2) it needs at least three entries. A stop here
                    // leaves some URIs without keys, so the size check below sends the failure
                    // message.
                    if (hasUploadImageMap.size() < i + 1) {
                        Logger.debug("upload failed(hasUploadImageMap.size() <= (i + 1)) i：" + i + ",uirString:" + uirString);
                        break;
                    }
                }

                // Collects the remote keys in the same order as uriList. Any URI without a key
                // lowers the count.
                final List<String> images = new ArrayList<>();
                for (String uri : uriList) {
                    if (!TextUtils.isEmpty(hasUploadImageMap.get(uri))) {
                        images.add(hasUploadImageMap.get(uri));
                    }
                }
                Logger.debug("upload for end uriList.size():" + uriList.size() + ",paths.size():" + images.size());
                // Submission is all-or-nothing: one missing image turns the whole attempt into
                // message 2.
                if (images.size() == uriList.size()) {
                    Message msg = uploadHandler.obtainMessage(1);//发送提交反馈的Message
                    msg.obj = new FeedbackRequest(type, content, images, contact);
                    msg.sendToTarget();
                } else {
                    uploadHandler.sendEmptyMessage(2);//上传失败
                }
            }
        }).start();
    }

    /**
     * The dialog is built once and then reused. Later calls only change the text, which lets the
     * repeated progress messages of type 3 update it in place. Because it cannot be canceled, the
     * user cannot return to the form mid-upload.
     */
    private void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new AdProgressDialog(this);
            progressDialog.setShowAds(false);
            progressDialog.setCanceledOnTouchOutside(false);//点外面不能点掉
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * With a null or empty image list, the upload thread is skipped and an empty list is submitted
     * directly.
     */
    private void submit(int type, String content, List<String> images, String contact) {
        showProgress(getString(R.string.in_processing));

        if (images != null && images.size() > 0) {
            uploadImages(type, content, images, contact);
        } else {
            submitFeedback(new FeedbackRequest(type, content, new ArrayList<>(), contact));
        }
    }

    /**
     * Called at startup and by userDataReceiver, so the label follows whether a user file exists.
     */
    private void updateSubmitText() {
        if (UserRepository.getInstance().hasNoUserFile()) {
            submitTextView.setText(R.string.no_login);
        } else {
            submitTextView.setText(R.string.submit);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data_Intent) {
        super.onActivityResult(requestCode, resultCode, data_Intent);
        // Canceled picks, other request codes and a null intent are ignored. Each picked image is
        // appended to the adapter.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PICK_IMAGE && data_Intent != null) {
            Uri uri = data_Intent.getData();
            imageAdapter.addImage(uri);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.submit) {
            // When this returns true, the submission is abandoned before any validation.
            if (UserRepository.getInstance().clearIfNotLoggedIn(this)) {
                return;
            }
            // A negative position means no type is selected.
            int type = typeAdapter.getSelectedPosition();
            String content = contentEditText.getText().toString();
            String contact = contactEditText.getText().toString();
            if (type < 0) {
                i.b(this, R.string.feedback_type_not_select, 0);
                return;
            }

            // Checks run in order: type, empty content, length, then email. The first failure
            // shows its message and stops.
            if (TextUtils.isEmpty(content)) {
                i.b(this, R.string.feedback_content_not_null, 0);
                return;
            } else if (content.length() > MAX_CONTENT_LENGTH) {
                i.d(this, getString(R.string.content_too_long, MAX_CONTENT_LENGTH), 0);
                return;
            }

            // Without pro, the contact field is sent as entered, with no format check.
            if (MyApp.isProUnlocked()) {
                if (!isEmail(contact)) {
                    i.b(this, R.string.email_error, 0);
                    return;
                }
            }

            submit(type, content, imageAdapter.getImageUrls(), contact);
        } else if (v.getId() == R.id.submit_pay_abnormity) {
            // The order check needs a user file. Without one, the user is asked to log in and no
            // purchase query runs.
            if (UserRepository.getInstance().hasNoUserFile()) {
                i.b(this, R.string.please_log_in, 1);
                return;
            }
            checkAbnormalOrder();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_feedback);

        initViews();
        initFeedbackTypes();
        // Built on the main thread, so the handler uses the main looper and worker-thread messages
        // are handled on the UI thread.
        uploadHandler = new FeedbackHandler(this);
        updateSubmitText();
        // Paired with the unregister call in onDestroy.
        LocalBroadcasts.registerRefreshUserData(userDataReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcasts.unregister(userDataReceiver);
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep it alive. It drops
     * any message that arrives after the activity is gone or flagged as destroyed.
     */
    private static class FeedbackHandler extends Handler {
        private WeakReference<NewFeedBackActivity> activityRef;

        public FeedbackHandler(NewFeedBackActivity reference) {
            this.activityRef = new WeakReference<NewFeedBackActivity>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            NewFeedBackActivity activity = activityRef.get();
            // The upload thread can outlive the screen, so late messages must not touch a
            // destroyed activity's dialog.
            if (activity.destroyed) {
                return;
            }
            switch (msg.what) {
                case 1:
                    FeedbackRequest request = (FeedbackRequest) msg.obj;
                    activity.submitFeedback(request);
                    break;
                case 2:
                    i.b(activity, R.string.error_upload_img, 0);
                    // Only closes the dialog. The keys already uploaded stay in hasUploadImageMap
                    // for the next submit.
                    activity.progressDialog.dismiss();
                    break;
                case 3://上传的时候UI显示正在上传图片进度
                    activity.showProgress(activity.getString(R.string.img_uploading, msg.arg1 + "/" + msg.arg2));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Carries the arguments for submitRepair from the worker thread to the handler in msg.obj.
     * extra stays null unless it is set by the abnormal-order path.
     */
    private static class FeedbackRequest implements Serializable {
        String content;
        List<String> images;
        int type;
        String contact;

        String extra;

        public FeedbackRequest(int type, String content, List<String> images, String contact) {
            this.type = type;
            this.content = content;
            this.images = images;
            this.contact = contact;
        }
    }

}
