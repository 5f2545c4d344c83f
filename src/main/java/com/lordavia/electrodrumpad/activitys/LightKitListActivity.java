/*
 * Shows a paged list of light kits fetched through UserRepository, always headed by a built-in
 * default kit whose files are unpacked from the app's assets. The first page is requested on
 * create. Pull-to-refresh and the refresh-lights local broadcast both go through reload(), which
 * restarts at page 1. Load-more either retries the page that last failed or works out the next
 * page from the adapter's item count. The request callbacks and the refresh layout listeners share
 * page, loading, retryPage and noMoreData, and every reply ends by telling the refresh layout
 * whether more data may follow.
 */
package com.lordavia.electrodrumpad.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidubce.BceServiceException;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.LightKitAdapter;
import com.lordavia.electrodrumpad.entity.LightKitBean;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.CacheDirs;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.utils.ZipExtractor;
import com.lordavia.electrodrumpad.view.MyRefreshLayout;
import com.lordavia.minionsaudioengine.TaskCallback;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

public class LightKitListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Reacts only to ACTION_REFRESH_LIGHTS. The adapter null check skips broadcasts that arrive
     * before initViews has built it, because the receiver is registered first in onCreate.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            if (java.util.Objects.equals(intent.getAction(), LocalBroadcasts.ACTION_REFRESH_LIGHTS)) {
                if (adapter != null) {
                    adapter.refreshUserId();
                    reload();
                }
            }
        }
    };

    /**
     * Starts over from page 1 and clears the layout's no-more-data footer so load-more works
     * again. If a request is still in flight, loadLights drops this call, and only that earlier
     * request's reply, with its own page, updates the list.
     */
    private void reload() {
        if (refreshLayout != null) {
            refreshLayout.resetNoMoreData();
        }
        page = 1;
        noMoreData = false;
        loadLights(page);
    }

    /**
     * Current page, counted from 1; reload and load-more overwrite it before each request.
     */
    int page = 1;
    private MyRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    LightKitAdapter adapter;
    private ImageButton backButton;
    /**
     * Number of kits asked for per request, and the threshold for deciding that the last page was
     * reached.
     */
    final int pageSize = 20;
    TextView defaultLightSetView;
    boolean noMoreData;
    /**
     * Outcome of the latest reply as set in onLightsLoaded: 0 means more pages may follow, 1 means
     * the last page was reached, 2 means no data came back.
     */
    int loadState;
    /**
     * True while a request is in flight; loadLights ignores calls until onNext or onError clears
     * it.
     */
    boolean loading;
    /**
     * The page whose request ended in onError, or 0 for none. Any response clears it to 0.
     */
    private int retryPage;

    LightKitBean defaultLight;
    boolean lightsUnzipped;

    /**
     * Builds the built-in kit shown first in the list. Unless ZipExtractor reports it as already
     * present, its directory is replaced and the bundled lights.zip asset is unpacked into it.
     * Failures are only logged, so the list still opens without those files.
     */
    private void initDefaultLight() {
        defaultLight = new LightKitBean(0, "七彩之光", 24, "示例作者", 0, null, "", true, "");
        //解压灯光包到指定目录
        if (!ZipExtractor.isLightKitDownloaded(defaultLight)) {
            // The directory is deleted and recreated so the unpack always starts from an empty
            // folder.
            File lightPath = CacheDirs.getLightDir(defaultLight.getId(), true);
            FileUtils.delete(lightPath);
            lightPath.mkdir();
            try {
                ZipExtractor.unzipQuietly("file:///android_asset/lights.zip", lightPath.getAbsolutePath(), new TaskCallback() {
                    @Override
                    public void onProgress(int process) {
                        Logger.debug("progress:" + process);
                    }

                    @Override
                    public void onSuccess() {
                        lightsUnzipped = true;
                    }

                    @Override
                    public void onFailure(String error) {
                        Log.w("LightKitList", "unzip default light failed:" + error);
                    }
                });
            } catch (BceServiceException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        // Runs when the adapter fires its action: this screen closes and SuperActivity opens with
        // a flag marking where it came from.
        adapter = new LightKitAdapter(this, new LightKitAdapter.ActionListener() {
            @Override
            public void onAction() {
                finish();
                Intent intent = new Intent(LightKitListActivity.this,SuperActivity.class);
                intent.putExtra("isFromLightKitListActivity",true);
                startActivity(intent);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        defaultLightSetView = findViewById(R.id.tv_default_light_set);
        refreshLayout = (MyRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                reload();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                //处理请求失败状态
                int pageToload = page;
                if (retryPage == 0) {
                    // With no failed page to retry, the next page is worked out from the loaded
                    // rows minus the default kit row. With the default plus 40 kits the count is
                    // 41, so (41 - 1) / 20 + 1 = 3. With only the default row the result is page
                    // 1.
                    pageToload = ((adapter.getItemCount() - 1) / pageSize) + 1;
                } else {
                    pageToload = retryPage;
                }
                page = pageToload;
                loadLights(page);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(this.adapter);
        backButton = (ImageButton) this.findViewById(R.id.back);
        backButton.setOnClickListener(this);
        defaultLightSetView.setOnClickListener(this);
    }

    /**
     * Applies a reply to the adapter and the refresh layout. A first page or an unsuccessful reply
     * rebuilds the list starting from the default kit, which drops older rows. Later successful
     * pages are appended.
     */
    private void onLightsLoaded(int page, List<LightKitBean> beans, boolean success) {
        if(page == 1||!success){
            this.adapter.clearBeans();
            adapter.addBean(defaultLight);
        }
        if (beans != null) {
            if (success) {
                if (beans.size() < pageSize) {
                    noMoreData = true;
                    loadState = 1;
                } else {
                    noMoreData = false;
                    if (refreshLayout != null) {
                        refreshLayout.resetNoMoreData();
                    }
                    loadState = 0;
                }
            } else {
            	// An unsuccessful reply that still carries data has just rebuilt the list from
            	// that data alone, so it is compared with everything up to this page. On page 3,
            	// 45 items are fewer than 20 * 3 = 60, so no more data is assumed.
            	if (beans.size() < pageSize * page) {
					noMoreData = true;
					loadState = 1;
				} else {
					noMoreData = false;
					if (refreshLayout != null) {
						refreshLayout.resetNoMoreData();
					}
					loadState = 0;
				}
			}
            adapter.addBeans(beans);
        } else {
            //没有返回数据
            loadState = 2;
        }
        // Ends any pull-to-refresh animation, whatever the reply held.
        refreshLayout.finishRefresh();
        // Maps loadState to the footer: 0 ends load-more normally, 1 shows the no-more-data end,
        // and 2 (null data) marks load-more as failed.
        switch (loadState) {
            case 0:
                refreshLayout.finishLoadMore(true);
                break;
            case 1:
                refreshLayout.finishLoadMoreWithNoMoreData();
                break;
            case 2:
                refreshLayout.finishLoadMore(false);
                break;
        }
    }

    /**
     * Used only on a request error. It ends both animations as failed but keeps the no-more-data
     * footer if an earlier reply had already reached the last page.
     */
    private void finishLoading(boolean success) {
        refreshLayout.finishRefresh(success);
        if (noMoreData) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.finishLoadMore(success);
        }
    }

    private long requestStartTime = 0;
    private Disposable lightsDisposable;
    /**
     * Requests one page of kits. The callbacks capture the page argument, so a reply is applied to
     * the page that was asked for even if the field changes in the meantime.
     */
    protected void loadLights(final int page) {
        if (loading) {
            return;
        }
        loading = true;
        requestStartTime = System.currentTimeMillis();
        // retryPage is passed as it stands: the page that last failed, or 0.
        UserRepository.getInstance().getLightKits(page, pageSize,retryPage)
                .subscribe(new Observer<ResponseResult<List<LightKitBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        lightsDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull ResponseResult<List<LightKitBean>> listResponseResult) {
                        Log.e("zttest", String.format("load lights cost:code %d, time:%d", listResponseResult.getCode(), System.currentTimeMillis() - requestStartTime));
                        loading = false;
                        List<LightKitBean> data = listResponseResult.getData();
                        // Only code 100 counts as success. Other codes still reach onLightsLoaded,
                        // which then rebuilds the list from whatever data came back.
                        boolean success = listResponseResult.getCode() == 100;
                        // Any reply, successful or not, ends retrying, so the next load-more goes
                        // back to counting rows.
                        retryPage = 0;
                        onLightsLoaded(page, data, success);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger.warn("getLights onError.", e);
                        loading = false;
                        // Remembers the failed page so the next load-more asks for it again
                        // instead of counting rows.
                        retryPage = page;
                        finishLoading(false);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.tv_default_light_set:
                // The result is set only when the adapter reports that the ringtone was applied;
                // otherwise the activity result is left as it was.
                if(this.adapter.setAsRingtone()){
                    setResult(RESULT_OK);
                }
                break;
        }

    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_kit_list);
        LocalBroadcasts.registerRefreshLights(receiver);
        // defaultLight must exist before any reply arrives, because onLightsLoaded puts it at the
        // top of the list.
        initDefaultLight();
        initViews();
        // The first request comes after initViews, since onLightsLoaded needs both the adapter and
        // the refresh layout.
        loadLights(page);
    }

    @Override
    public void onDestroy() {
        LocalBroadcasts.unregister(receiver);
        // Disposing the subscription stops a late reply from updating the views of this destroyed
        // screen.
        if (lightsDisposable != null) {
            lightsDisposable.dispose();
        }
        super.onDestroy();
    }
}
