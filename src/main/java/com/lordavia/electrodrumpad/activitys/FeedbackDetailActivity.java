/*
 * Shows the message thread of one repair feedback record and lets the user reply with text or one
 * picked image, or end the record. The record passed in the launching intent supplies the id for
 * every server call. loadRepairDetail fetches the records at start and on pull-to-refresh, and
 * showRecords sorts them oldest first into the adapter. Text replies go straight to
 * submitFeedback, while image replies are first uploaded on a worker thread that reports progress,
 * success or failure back to the main thread through MessageHandler. A progress dialog is built
 * once and reused, and stays up from startSubmit until the submit call completes or fails.
 */
package com.lordavia.electrodrumpad.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.h;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.core.component.AdBaseActivity;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.FeedbackDetailItemAdapter;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.entity.RepairDetail;
import com.lordavia.electrodrumpad.entity.RepairHistoryBean;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.ApiRequestService;
import com.lordavia.electrodrumpad.service.BaiduBosService;
import com.lordavia.electrodrumpad.service.BaiduBosUploader;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.ImageZoomHelper;
import com.lordavia.electrodrumpad.widget.AdProgressDialog;
import com.lordavia.electrodrumpad.widget.WrapContentLinearLayoutManager;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 维修详情页面
 */
public class FeedbackDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FeedbackDetailActivity";
    private EditText contentEdit;
    private FeedbackDetailItemAdapter adapter;
    private View sendButton;
    private View sendImageButton;
    private ImageView bigImageView;

    /**
     * Created in onCreate on the main thread, so the upload thread can post to it and
     * handleMessage runs on the UI thread.
     */
    private MessageHandler handler;
    /**
     * Read from the intent in onCreate; initViews and every request read it, so it must be set
     * before either runs.
     */
    private RepairHistoryBean repairHistory;
    /**
     * Built lazily by showProgress; dismissed only by the upload-error message and by
     * submitFeedback's onError or onComplete.
     */
    private AdProgressDialog progressDialog;
    /**
     * Message codes handled by MessageHandler; the upload thread sends all three.
     */
    private static final int MSG_SUBMIT = 1;
    private static final int MSG_UPLOAD_ERROR = 2;
    private static final int MSG_PROGRESS = 3;
    private static final String PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Request code matched in onActivityResult for the image picker.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private ImageZoomHelper imagePreviewHelper;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Maps a picked image URI string to the remote key it was stored under. It is written by the
     * upload callbacks and read on the worker thread, and it is kept across sends, so an image
     * that already succeeded is not uploaded again if the same URI is sent again.
     */
    private Map<String, String> uploadedUrls = new HashMap<>();

    /**
     * Calls getVerifyCode with the record id; only a response code of 0 returns RESULT_OK to the
     * caller and closes the screen. Errors are only logged, so the screen stays open.
     */
    private void finishRepair() {
        ApiRequestService.getInstance().getVerifyCode(repairHistory.getId()).subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("FeedbackDetailActivity finishRepair onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<String> result) {
                if (result.getCode() == 0) {
                    setResult(RESULT_OK);
                    FeedbackDetailActivity.this.finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.warn("FeedbackDetailActivity finishRepair onError.", e);
            }

            @Override
            public void onComplete() {
                Logger.debug("FeedbackDetailActivity finishRepair onComplete.");
            }
        });
    }

    /**
     * Carries the reply text and the final remote image keys from the upload thread to
     * submitFeedback inside a Message.
     */
    private static class Submission implements Serializable {
        String content;
        List<String> imageUrls;

        public Submission(String content, List<String> imageUrls) {
            this.content = content;
            this.imageUrls = imageUrls;
        }
    }

    /**
     * Holds the activity weakly so a pending message does not keep a closed screen alive, and
     * drops any message once the activity is gone or flagged destroyed.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<FeedbackDetailActivity> activityRef;

        public MessageHandler(FeedbackDetailActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            FeedbackDetailActivity activity = activityRef.get();
            if (activity.destroyed) {
                return;
            }
            switch (msg.what) {
                case MSG_SUBMIT:
                    activity.submitFeedback((Submission) msg.obj);
                    break;
                case MSG_UPLOAD_ERROR:
                    i.b(activity, R.string.error_upload_img, Toast.LENGTH_SHORT);
                    activity.progressDialog.dismiss();
                    break;
                case MSG_PROGRESS:
                    // arg1 is the index before that image is uploaded, so with two images the text
                    // reads "0/2" and then "1/2".
                    activity.showProgress(activity.getString(R.string.img_uploading, msg.arg1 + "/" + msg.arg2));
                    break;
            }
        }
    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        sendButton = findViewById(R.id.send);
        sendImageButton = findViewById(R.id.send_img);
        sendButton.setOnClickListener(this);
        sendImageButton.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.content_et);

        View end_feedback = findViewById(R.id.end_feedback);
        View divider_feedback = findViewById(R.id.bottom_LL);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly one send button is visible: the image button while the field is empty,
                // the text send button once it has any character.
                if (contentEdit.getText().length() > 0) {
                    sendImageButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    sendImageButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }
        });
        // Status 2 hides the end-record button and its bottom bar; any other status shows them.
        // The click listener is attached either way.
        if (repairHistory.getStatus() == 2) {
            end_feedback.setVisibility(View.GONE);
            divider_feedback.setVisibility(View.GONE);
        } else {
            end_feedback.setVisibility(View.VISIBLE);
            divider_feedback.setVisibility(View.VISIBLE);
        }
        end_feedback.setOnClickListener(this);
        refreshLayout = this.findViewById(R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned on here and turned off by loadRepairDetail's onError or
                // onComplete.
                loadRepairDetail();
                refreshLayout.setRefreshing(true);

            }
        });
        RecyclerView feedBackRV = this.findViewById(R.id.feedback_rv);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        feedBackRV.setLayoutManager(layoutManager);
        // The listener reads imagePreviewHelper only when an image is tapped, so creating the
        // helper after the adapter still works.
        adapter = new FeedbackDetailItemAdapter(this, new FeedbackDetailItemAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(View view, String url) {
                imagePreviewHelper.showImageUrl(view, url);
            }
        });
        feedBackRV.setAdapter(adapter);
        imagePreviewHelper = new ImageZoomHelper((ViewGroup) findViewById(R.id.container), (ImageView) findViewById(R.id.big_image_show_iv), 600);

    }

    /**
     * Orders records by created_at ascending. The long difference is reduced to -1, 0 or 1 instead
     * of being cast to int, because a gap of more than about 24.8 days in milliseconds would
     * overflow int and flip the sign. Example: 1000 ms against 3000 ms gives diff -2000 and
     * returns -1, so the earlier record sorts first.
     */
    private static int compareByCreatedAt(RepairDetail.Record o1, RepairDetail.Record o2) {
        Date d1 = h.a(o1.getCreated_at());
        Date d2 = h.a(o2.getCreated_at());
        long diff = (d1.getTime() - d2.getTime());
        return diff > 0 ? 1 : (diff == 0 ? 0 : -1);
    }


    /**
     * The refresh spinner is cleared in onComplete and onError. Records are replaced only when the response
     * code is 0.
     */
    private void loadRepairDetail() {
        ApiRequestService.getInstance().getRepairDetailById(repairHistory.getId()).subscribe(new Observer<ResponseResult<RepairDetail>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("FeedbackDetailActivity getRepairDetail onSubscribe.");

            }

            @Override
            public void onNext(ResponseResult<RepairDetail> result) {
                if (result.getCode() == 0) {
                    RepairDetail repairDetail = result.getData();
                    showRecords(repairDetail);
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.warn("FeedbackDetailActivity getRepairDetail onError.", e);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onComplete() {
                Logger.debug("FeedbackDetailActivity getRepairDetail onComplete.");
                refreshLayout.setRefreshing(false);
            }
        });
    }


    /**
     * Runs the whole upload and the final check on a new thread, then hands the outcome to the
     * main thread only through handler messages.
     */
    private void uploadImages(final String content, final List<String> images) {
        new Thread(new Runnable() {

            @Override
            public void run() {


                int i = 0;
                // Each step posts progress, then uploads the image unless uploadedUrls already has
                // it. After a new upload the loop stops if the map holds fewer than i + 1 entries,
                // meaning no key had been stored when uploadUri returned. Example with three new
                // images: a stored key at i = 0 gives size 1 and the loop goes on; none stored
                // gives 0 < 1 and it breaks.
                while (i < images.size()) {
                    Message progressMsg = handler.obtainMessage(MSG_PROGRESS);
                    progressMsg.arg1 = i;
                    progressMsg.arg2 = images.size();
                    progressMsg.sendToTarget();
                    final String originUrl = images.get(i);
                    if (!uploadedUrls.containsKey(originUrl)) {
                        Uri uri = Uri.parse(originUrl);
                        String pathStr = FileUtils.getFileInfo(uri, MyApp.getContext()).getPath();
                        String extend = "";
                        // 获取文件后缀
                        if (!TextUtils.isEmpty(pathStr) && pathStr.contains(".")) {
                            extend = pathStr.substring(pathStr.lastIndexOf("."));
                        }
                        // For user 42 and a .jpg file the key is image_assets/prod/feedback/42/
                        // followed by the current milliseconds and ".jpg".
                        final String remoteKey = "image_assets/prod/feedback/" + UserRepository.getInstance().getUser().getId() + "/" + System.currentTimeMillis() + extend;
                        BaiduBosUploader.forBucket("music-pad-assets").uploadUri(remoteKey, uri, new BaiduBosService.DownloadListener() {
                            @Override
                            public void onProgress(int progress) {
                                Logger.debug(TAG, "putFile progress:" + progress + "  -" + remoteKey);
                            }

                            @Override
                            public void onComplete() {
                                uploadedUrls.put(originUrl, remoteKey);
                            }

                            @Override
                            public void onError() {
                                Logger.debug(TAG, "putFile onError:");
                            }

                        });
                        // 上传失败则不再继续上传后面的图片
                        if (uploadedUrls.size() < i + 1) {
                            break;
                        }
                    }
                    i++;
                }

                // Keys are gathered in the order of images. The reply is submitted only if every
                // image has a key, counting keys left from earlier sends; otherwise
                // MSG_UPLOAD_ERROR closes the dialog.
                List<String> newUrls = new ArrayList<>();
                for (String imageUrl : images) {
                    if (!TextUtils.isEmpty(uploadedUrls.get(imageUrl))) {
                        newUrls.add(uploadedUrls.get(imageUrl));
                    }
                }
                if (newUrls.size() == images.size()) {
                    Message msg = handler.obtainMessage(MSG_SUBMIT);
                    msg.obj = new Submission(content, newUrls);
                    msg.sendToTarget();
                } else {
                    handler.sendEmptyMessage(MSG_UPLOAD_ERROR);
                }
            }
        }).start();
    }

    /**
     * Sorts the detail's own record list in place, then gives the adapter both the detail and that
     * sorted list; a null list leaves the adapter as it was.
     */
    private void showRecords(RepairDetail detail) {
        List<RepairDetail.Record> records = detail.getRecords();
        if (records == null) return;
        Collections.sort(records, (o1, o2) -> compareByCreatedAt(o1, o2));
        //按时间排序
        adapter.setDetail(detail, records);
    }

    /**
     * Runs on the main thread, either from startSubmit or from MSG_SUBMIT. It changes the dialog
     * text to submit_ing and sends text and keys with the record id through getRepairDetail. On
     * code 0 the input is cleared, which through the text watcher brings the image button back,
     * and the returned records replace the list. The dialog closes on onError or onComplete
     * whatever the code.
     */
    private void submitFeedback(final Submission submission) {

        showProgress(getString(R.string.submit_ing));
        ApiRequestService.getInstance().getRepairDetail(repairHistory.getId(), submission.content, submission.imageUrls).subscribe(new Observer<ResponseResult<RepairDetail>>() {

            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("NewFeedBackActivity onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<RepairDetail> result) {
                if (result.getCode() == 0) {
                    contentEdit.setText("");
                    RepairDetail data = result.getData();
                    showRecords(data);
                }
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
            }

            @Override
            public void onComplete() {
                Logger.debug("NewFeedBackActivity onComplete.");
                progressDialog.dismiss();
            }
        });
    }


    /**
     * Intent extra key; it must hold a Serializable RepairHistoryBean, or onCreate finishes at
     * once.
     */
    public static final String EXTRA_REPAIR_REPAIR_HISTORY_BEAN = "EXTRA_REPAIR_REPAIR_HISTORY_BEAN";


    /**
     * The first call builds a dialog with ads off that cannot be closed by back or an outside
     * touch while a request runs; later calls only change its text and show it.
     */
    private void showProgress(String text) {
        if (progressDialog == null) {
            progressDialog = new AdProgressDialog(this);
            progressDialog.setShowAds(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    /**
     * A null or empty image list submits at once with an empty list; otherwise the images are
     * uploaded first. Both paths start under the in_processing dialog.
     */
    private void startSubmit(String content, List<String> images) {
        showProgress(getString(R.string.in_processing));

        if (images != null && images.size() > 0) {
            uploadImages(content, images);
        } else {
            submitFeedback(new Submission(content, new ArrayList<String>()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful pick sends an image-only reply with empty text; a cancelled pick does
        // nothing.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_IMAGE) {
            if (data != null) {
                Uri selectedImage = data.getData();
                List<String> images = new ArrayList<>();
                images.add(selectedImage.toString());
                startSubmit("", images);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            this.finish();
        } else if (v.getId() == R.id.end_feedback) {
            finishRepair();
        } else if (v.getId() == R.id.send) {
            String content = contentEdit.getText().toString();

            // Blank text is ignored; text over 500 characters is rejected with 500 formatted into
            // content_too_long and passed to i.d.
            if (TextUtils.isEmpty(content)) {
                return;
            }
            if (content.length() > 500) {
                i.d(this, getString(R.string.content_too_long, 500), Toast.LENGTH_SHORT);
                return;
            }
            startSubmit(content, null);
        } else if (v.getId() == R.id.send_img) {

            // Only the write permission is requested, under code 10, but the picker opens if the
            // allowed list holds either it or READ_MEDIA_IMAGES; otherwise nothing happens.
            Map<String, String> requirePermissions = new HashMap<>();
            requirePermissions.put(PERMISSION_WRITE_EXTERNAL_STORAGE, null);
            checkAndRequestPermission2(10, requirePermissions, new AdBaseActivity.PermissionListener() {
                @Override
                public void onPermissionResult(int requestCode, List<String> permissionAllow, List<String> permissionDeny, boolean neverAsk) {
                    if (permissionAllow.contains(PERMISSION_WRITE_EXTERNAL_STORAGE) || permissionAllow.contains("android.permission.READ_MEDIA_IMAGES")) {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, REQUEST_PICK_IMAGE);
                    }
                }
            }, false);

        } else if (v.getId() == R.id.big_image_show_iv) {
            bigImageView.setVisibility(View.GONE);
            bigImageView.setImageResource(R.drawable.feedback_iv_defalut);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: repairHistory is read before initViews, which reads its status, and
        // before loadRepairDetail, which reads its id. The handler is created before any send can
        // start.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_detail);
        repairHistory = (RepairHistoryBean) this.getIntent().getSerializableExtra(EXTRA_REPAIR_REPAIR_HISTORY_BEAN);
        if (repairHistory == null) {
            this.finish();
            return;
        }
        initViews();
        handler = new MessageHandler(this);
        loadRepairDetail();

    }


}
