/*
 * Shows one artist's page. It reads the artist id and name from the launching intent, builds a
 * collapsing header over a vertical list of sound packs, then fetches the artist details and that
 * artist's sound packs on every resume and every pull-to-refresh. The two requests run
 * independently through RxJava observers: the artist response fills the name and banner or closes
 * the screen, and the list response replaces the adapter data. The app bar offset listener and
 * finishRefresh share pendingRefreshDisable, so swipe refresh is switched off only once a running
 * refresh has ended.
 */
package com.lordavia.electrodrumpad.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.f;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.google.android.material.appbar.AppBarLayout;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.SoundPacksAdapter;
import com.lordavia.electrodrumpad.entity.Artist;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.ApiRequestService;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.view.FitImageView;
import com.lordavia.electrodrumpad.widget.WrapContentLinearLayoutManager;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MusicianActivity extends BaseActivity {
    private int artistId;
    private String artistName;
    private TextView nameView;
    private FitImageView musicianPhoto;
    private FitImageView musicianPhotoBorder;
    private Artist artist;
    private LinearLayout loadView;
    private RecyclerView recyclerView;
    private SoundPacksAdapter soundPacksAdapter;
    private ImageView leftPicture;
    /**
     * Only read here, so every sound-pack request from this class asks for page 1.
     */
    private int page = 1;
    private int statusBarHeight;
    private View topLayout;
    private TextView topTitleView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set when the bar collapses while the spinner is running. It is cleared either by
     * finishRefresh, which applies the disable, or by the bar expanding again.
     */
    private boolean pendingRefreshDisable = false;

    /**
     * Both the error and completion callbacks of the sound-pack request call this, so the spinner
     * stops however that request ends. The artist request never touches the spinner.
     */
    private void finishRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        if (pendingRefreshDisable) {
            swipeRefreshLayout.setEnabled(false);
            pendingRefreshDisable = false;
        }
    }

    private void loadArtist(final int artist_id) {
        ApiRequestService.getInstance().getArtist(artist_id).subscribe(new Observer<ResponseResult<Artist>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("artist onSubscribe" + d.toString());
            }

            @Override
            public void onNext(ResponseResult<Artist> artistResponseResult) {
                // A response can arrive after the activity is destroyed; returning here avoids
                // updating views or calling finish on a dead screen.
                if (isDestroyed()) {
                    return;
                }
                // A nonzero code is only logged, and any data in the same response is still
                // applied below.
                if (artistResponseResult.getCode() != 0) {
                    Logger.debug("artist result_failed" + artistResponseResult.toString() + "artist_id = " + artist_id);
                }
                if (artistResponseResult.getData() != null) {
                    Logger.debug("artist result_success id = " + artist_id);
                    artist = artistResponseResult.getData();
                    nameView.setText(artist.getArtist_name());
                    Logger.debug("artist path:" + "https://bucket.example/" + artist.getBanner_url());
                    // The banner path from the response is appended to a fixed base. The
                    // placeholder icon shows until the image loads, and DiskCacheStrategy.ALL
                    // caches both the source and the resized image.
                    Glide.with(MusicianActivity.this).load("https://assets.example" +
                            artist.getBanner_url()).placeholder(R.drawable.musican_icon)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(musicianPhoto);
                } else {
                    // A response without data shows a message and closes the page, whatever the
                    // code was.
                    i.a(MusicianActivity.this, R.string.no_such_artist);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged, so the name from the intent and any earlier banner stay
                // on screen.
                Logger.debug(" 网络获取音乐人数据失败" + e.toString());
            }

            @Override
            public void onComplete() {
                Logger.debug("网络获取音乐人数据成功");
            }
        });
    }

    private void initViews() {
        loadView = findViewById(R.id.load);
        nameView = findViewById(R.id.musician_name);
        // Shows the name passed in the intent right away; loadArtist later overwrites it with the
        // server's value.
        nameView.setText(artistName);
        musicianPhoto = findViewById(R.id.musician_photo);
        musicianPhotoBorder = findViewById(R.id.musician_photo_border);
        leftPicture = findViewById(R.id.left_picture);
        recyclerView = findViewById(R.id.musician_recycleview);
        soundPacksAdapter = new SoundPacksAdapter(this, SoundPacksAdapter.ListSource.FROM_ALL, 3, loadView, recyclerView);
        recyclerView.setAdapter(soundPacksAdapter);
        swipeRefreshLayout = findViewById(R.id.swipe_layout);

        // Vertical list; setAdapter already ran, and the list lays out once the manager is
        // attached.
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        topLayout = findViewById(R.id.ll_top);
        topTitleView = findViewById(R.id.top_title);
        topTitleView.setText(artistName);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        AppBarLayout app_bar = findViewById(R.id.app_bar);
        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The offset is 0 when the bar is fully expanded and grows negative as it
                // collapses. For example, -100 gives alpha 155, about 0.61 opacity, and anything
                // below -255 is clamped to 0.
                int alpha = 255 + verticalOffset;
                if (alpha < 0) {
                    alpha = 0;
                }
                topLayout.setAlpha(alpha / 255f);
                // The small title appears once the bar has moved 50 px or more: -50 shows it and
                // -49 hides it.
                if (verticalOffset <= -50) {
                    topTitleView.setVisibility(View.VISIBLE);
                } else {
                    topTitleView.setVisibility(View.GONE);
                }
                // Pull-to-refresh only works while the app bar is fully expanded;
                // a running refresh is disabled once it finishes.
                if (verticalOffset >= 0) {
                    swipeRefreshLayout.setEnabled(true);
                    // Clearing the flag here keeps a deferred disable from ending a refresh
                    // started after the bar expanded again.
                    pendingRefreshDisable = false;
                } else {
                    if (swipeRefreshLayout.isRefreshing()) {
                        pendingRefreshDisable = true;
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads both the list and the header. Only the list request stops the spinner.
                loadMusicList(artistId);
                loadArtist(artistId);
            }
        });
        // true scales the spinner in as it appears; it travels from -20 px to 100 px below the
        // top.
        swipeRefreshLayout.setProgressViewOffset(true, -20, 100);
    }

    public int getArtistId() {
        return artistId;
    }

    /**
     * Public, so other code holding this activity can trigger a reload. The arguments 1 and -1 are
     * passed to syncSoundPackets as they stand, along with the artist id and the fixed page.
     */
    public void loadMusicList(int artistId) {
        Logger.debug("listMusic 艺术家");
        UserRepository.getInstance().syncSoundPackets(1, -1, artistId, page)
                .subscribe(new Observer<ResponseResult<List<SoundPacketBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug("listMusic loadData onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<List<SoundPacketBean>> listHttpResponseResult) {
                        Logger.debug("listMusic loadData onNext.listHttpResponseResult:"
                                + (listHttpResponseResult.getData() != null ? listHttpResponseResult.getData().size() : 0));
                        // The result may arrive when no adapter is set; in that case it is
                        // dropped.
                        if (soundPacksAdapter == null) {
                            return;
                        }
                        // Copies the beans into a list of the base type that setData takes. A null
                        // or empty result returns early, so the adapter keeps what it already
                        // shows.
                        List<SoundPacketBase> temp = new ArrayList<>();
                        if (listHttpResponseResult.getData() != null) {
                            for (SoundPacketBean data : listHttpResponseResult.getData()) {
                                temp.add(data);
                            }
                        }
                        if (temp.size() == 0) {
                            return;
                        }
                        soundPacksAdapter.setData(temp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        finishRefresh();
                        Logger.warn("网络获取音乐人音乐列表数据失败", e);
                    }

                    @Override
                    public void onComplete() {
                        finishRefresh();
                        Logger.debug(" 网络获取音乐人音乐列表数据成功.");
                    }
                });
    }

    /**
     * Sends the position back as a string extra under "i" with RESULT_OK (for example, 4 becomes
     * "4"), so the receiver must parse it before closing.
     */
    public void setResultAndFinish(int position_packets) {
        Intent intent = new Intent();
        intent.putExtra("i", position_packets + "");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry artist_id as an Integer. The cast unboxes it, so a missing extra
        // throws a NullPointerException.
        artistId = (int) getIntent().getSerializableExtra("artist_id");
        artistName = (String) getIntent().getSerializableExtra("artist_name");
        Logger.debug("Artist loadData onNext." + artistId);
        // The layout must be set before initViews, because every findViewById there depends on it.
        setContentView(R.layout.activity_musicain);
        initWindow();
        statusBarHeight = f.d(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show after onCreate and again each time the screen returns to the
        // foreground, so data is refetched every time.
        loadMusicList(artistId);
        loadArtist(artistId);
    }

}
