/*
 * Screen that lists recordings in two tabs, audio and video, and deletes a recording by URI,
 * reporting the result through a callback. deleteWithCallback first tries a direct delete. On
 * Android Q and later, when that throws a RecoverableSecurityException, it launches the system
 * consent request and keeps the URI and callback in fields until onActivityResult retries through
 * deleteAndNotify. The video list gets a listener whose success method requests integral through
 * IntegralUtils.
 */
package com.lordavia.electrodrumpad.activitys;

import android.app.RecoverableSecurityException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.e;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.g;
import com.bytedance.sdk.commonsdk.biz.proguard.m7.a;
import com.google.android.material.tabs.TabLayout;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.MyViewPagerAdapter;
import com.lordavia.electrodrumpad.entity.ConversionIntegrl;
import com.lordavia.electrodrumpad.fragment.AudioListFragment;
import com.lordavia.electrodrumpad.fragment.VideoListFragment;
import com.lordavia.electrodrumpad.utils.IntegralUtils;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;

public class RecordActivity extends BaseActivity {
    private SharedPreferences integralPrefs;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Set only while a consent request is outstanding, and cleared after the retry in
     * onActivityResult.
     */
    private Uri pendingDeleteUri; // 暂存待删除的 URI
    /**
     * Shared by the direct attempt and the deferred retry; each deleteWithCallback call replaces
     * it, so a retry reports to the most recently supplied callback.
     */
    private DeleteCallback deleteCallback; // 删除回调

    /**
     * Request code that onActivityResult matches to recognise the result of the delete consent
     * request.
     */
    public static final int REQUEST_DELETE = 11;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private a fileOperationListener = new a() {

        @Override
        public void a(String message) {
            // Each time this method is called, it requests integral with 1 as the first argument;
            // both outcomes of that request are ignored.
            IntegralUtils.requestIntegral(1, RecordActivity.this, new g() {
                @Override
                public void a(ConversionIntegrl integral) {
                }

                @Override
                public void onError(Throwable throwable) {
                }
            });
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(String error) {

        }
    };

    private void initViewPager() {
        this.integralPrefs = this.getSharedPreferences("Integral", 0);
        this.tabLayout = (TabLayout) this.findViewById(R.id.tab);
        this.viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        // Tab order follows the order of addFragment calls: index 0 is audio and index 1 is video,
        // and only the video fragment receives the listener.
        MyViewPagerAdapter adapter = new MyViewPagerAdapter(this.getSupportFragmentManager(), this.viewPager.getId());
        adapter.addFragment(new AudioListFragment(), this.getString(R.string.music));
        adapter.addFragment(new VideoListFragment(this.fileOperationListener), this.getString(R.string.video));
        // A limit of 2 keeps both pages alive while switching tabs.
        this.viewPager.setOffscreenPageLimit(2);
        this.viewPager.setCurrentItem(0);
        this.viewPager.setAdapter(adapter);
        // The tabs are built from the adapter set just above.
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.tabLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Deletes a file uri, or a content uri through the resolver; a file that is still there
     * afterwards throws.
     */
    private void deleteUri(Uri uri) throws java.io.IOException {
        // A file URI is deleted through java.io.File, and a file that was already gone counts as
        // deleted because exists() is then false. Any other scheme goes to the content resolver,
        // where success means that no exception was thrown.
        if ("file".equals(uri.getScheme())) {
            java.io.File file = new java.io.File(uri.getPath());
            if (!file.delete() && file.exists()) throw new java.io.IOException("File not deleted: " + uri);
        } else getContentResolver().delete(uri, null, null);
    }

    /**
     * Retry path used after consent; unlike deleteWithCallback, it treats every exception as a
     * failure and never asks for consent again.
     */
    private void deleteAndNotify(Uri uri) {
        try {
            deleteUri(uri);
            if (deleteCallback != null) {
                deleteCallback.onDeleteSuccess(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (deleteCallback != null) {
                deleteCallback.onDeleteFailure(uri);
            }
        }
    }

    public void deleteWithCallback(Uri uri, DeleteCallback callback) {
        deleteCallback = callback;
        // The stored callback is replaced even when uri is null, and in that case no callback is
        // called.
        if (uri == null) return;


        try {
            // 尝试直接删除
            deleteUri(uri);

            if (deleteCallback != null) {
                deleteCallback.onDeleteSuccess(uri);
            }
        } catch (Exception e) {
            // The SDK check comes first, so RecoverableSecurityException is only referenced on Q
            // and later, where the class exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    e instanceof RecoverableSecurityException) {
                RecoverableSecurityException securityException =
                        (RecoverableSecurityException) e;

                IntentSender intentSender = securityException
                        .getUserAction()
                        .getActionIntent()
                        .getIntentSender();

                try {
                    // Stored before launching so that onActivityResult can find it; the delete
                    // then finishes from that result rather than in this method.
                    pendingDeleteUri = uri; // 暂存待删除的 URI
                    startIntentSenderForResult(
                            intentSender,
                            REQUEST_DELETE,
                            null,
                            0,
                            0,
                            0,
                            null
                    );
                } catch (IntentSender.SendIntentException ex) {
                    ex.printStackTrace();
                    if (deleteCallback != null) {
                        deleteCallback.onDeleteFailure(uri);
                    }
                }
            } else {
                // Any other exception, or any exception before Q, reports failure at once.
                if (deleteCallback != null) {
                    deleteCallback.onDeleteFailure(uri);
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_DELETE) {
            // The retry runs whatever resultCode is; if consent was refused, the delete throws
            // again and deleteAndNotify reports failure.
            if (pendingDeleteUri != null) {
                // 授权请求返回后，重新尝试删除
                deleteAndNotify(pendingDeleteUri);
                pendingDeleteUri = null;
            }
        }

        // Every result, including REQUEST_DELETE, is also passed to e.a().p before reaching the
        // superclass.
        e.a().p(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_record);
        this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                RecordActivity.this.finish();
            }
        });
        this.initViewPager();
        this.setupActivity();
        showFloatAd((ViewGroup) findViewById(R.id.float_ad));
        loadBannerAd((ViewGroup) findViewById(R.id.lvAds));
    }

    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcasts.unregister(this.receiver);
    }

    /**
     * For a non-null uri, the outcome arrives either during deleteWithCallback or, when consent is
     * needed, from onActivityResult.
     */
    public interface DeleteCallback {
        void onDeleteSuccess(Uri uri);

        void onDeleteFailure(Uri uri);
    }
}
