/*
 * Shows a list of sound packs fetched from UserRepository and passes a chosen pack id back to the
 * activity that started this one. The list is reloaded on every resume and whenever a local
 * ACTION_REFRESH_SOUNDPACKS broadcast arrives. Both paths go through loadSoundPacks, which
 * replaces the adapter's data with the first page of 20 packs. A pack id returned by a child
 * activity started with REQUEST_SELECT_SOUND is relayed unchanged as this activity's own result.
 */
package com.lordavia.electrodrumpad.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidubce.util.StringUtils;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.SoundPacksAdapter;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.widget.WrapContentLinearLayoutManager;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FreeModeActivity extends BaseActivity {
    public static final int REQUEST_SELECT_SOUND = 1;
    private LinearLayout loadingLayout;
    private SoundPacksAdapter soundPacksAdapter;
    /**
     * Never changed in this class, so every load requests page 1.
     */
    private int page = 1;

    /**
     * Registered in onCreate and unregistered in onDestroy, so refresh broadcasts are handled only
     * while the activity exists.
     */
    private BroadcastReceiver soundChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent with a null or empty action is ignored before the action is compared.
            if (TextUtils.isEmpty(intent.getAction())) return;
            if (Objects.equals(intent.getAction(), LocalBroadcasts.ACTION_REFRESH_SOUNDPACKS)) {
                loadSoundPacks();
            }
        }
    };

    /**
     * Requests 20 packs for the current page and replaces the whole adapter list with them, so
     * repeated calls do not append.
     */
    private void loadSoundPacks() {
        UserRepository.getInstance().getSoundPacketsLegacy(page, 20, 0, false)
                .subscribe(new Observer<ResponseResult<List<SoundPacketBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug("listMusic loadData onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<List<SoundPacketBean>> response) {
                        Logger.debug("listMusic loadData onNext.");
                        // Each bean is copied into a list typed as SoundPacketBase, because that
                        // is the list handed to the adapter.
                        final List<com.lordavia.electrodrumpad.entity.SoundPacketBase> audioMusicBeanList = new ArrayList<>();
                        for (SoundPacketBean bean : response.getData()) {
                            audioMusicBeanList.add(bean);
                        }
                        soundPacksAdapter.setData(audioMusicBeanList);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // On failure the error is only logged, and the adapter keeps whatever it
                        // showed before.
                        Logger.warn("listMusic loadData error.", t);
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("listMusic loadData onComplete.");
                    }
                });
    }

    /**
     * The id is sent as a String extra under "i", the same key and type that onActivityResult
     * reads. For example, 12 becomes "12".
     */
    public void finishWithResult(int soundPackId) {
        Intent intent = new Intent();
        intent.putExtra("i", soundPackId + "");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_SOUND:
                    if (data != null) {
                        // A missing or empty "i" extra leaves this activity open. Otherwise the
                        // value is parsed as an int and returned to the caller, so "7" is relayed
                        // as 7.
                        String si = data.getStringExtra("i");
                        if (!StringUtils.isEmpty(si)) {
                            int id = Integer.valueOf(si);
                            finishWithResult(id);
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_mode);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loadingLayout = findViewById(R.id.load);
        initCommonViews();
        // The receiver is registered before the list exists, but a broadcast can only be handled
        // after onCreate has finished, by which time the adapter is set.
        LocalBroadcasts.registerRefreshSoundpacks(soundChangeReceiver);
        RecyclerView recyclerView = findViewById(R.id.audioListView);
        LinearLayoutManager manager = new WrapContentLinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The adapter receives the loading layout and the RecyclerView along with the
        // FROM_FREE_MODE source.
        soundPacksAdapter = new SoundPacksAdapter(this, SoundPacksAdapter.ListSource.FROM_FREE_MODE, -1, loadingLayout, recyclerView);
        recyclerView.setAdapter(soundPacksAdapter);
        showFloatAd(findViewById(R.id.float_ad));
    }

    @Override
    public void onDestroy() {
        // Stops whatever the adapter is playing before the receiver is unregistered and the
        // activity is torn down.
        soundPacksAdapter.stopPlayer(soundPacksAdapter.getPlayingPosition());
        LocalBroadcasts.unregister(soundChangeReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // This call also performs the first load after onCreate, since onResume always follows it.
        loadSoundPacks();
        super.onResume();
    }
}
