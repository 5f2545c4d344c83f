/*
 * Lists the sound packs fetched by getMySoundPackets and offers a way to open the create screen,
 * loading its content lazily like a page in a pager. initViews wires the views only after the
 * fragment has been marked visible and its view exists, and whichever of setUserVisibleHint and
 * onViewCreated happens second triggers it. initViews attaches a SoundPacksAdapter with the
 * FROM_CREATE source to a vertical RecyclerView, then starts loadSoundPacks. That method's
 * observer either fills the adapter and shows the list and add button, or hides both and shows the
 * empty panel. The request's Disposable is kept so that onDestroyView can cancel it.
 */
package com.lordavia.electrodrumpad.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.BaseActivity;
import com.lordavia.electrodrumpad.activitys.CreateSoundPacksActivity;
import com.lordavia.electrodrumpad.adapter.SoundPacksAdapter;
import com.lordavia.electrodrumpad.engine.SoundPacketEditor;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.ApiRequestService;
import com.lordavia.electrodrumpad.widget.WrapContentLinearLayoutManager;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

// 音色包列表。
public class MySoundsListFragment extends Fragment {

    View rootView;
    private SoundPacksAdapter soundPacksAdapter;
    private RecyclerView audioListView;

    private Button addSoundsButton;
    private LinearLayout noMySounds;
    private int padMode = 1;

    private LinearLayout packContainer;
    private Disposable loadDisposable;
    /**
     * Set on first visibility and never reset, so a view that is created again later is set up
     * immediately in onViewCreated.
     */
    boolean visibleLoaded;

    public MySoundsListFragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_sounds_list, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        this.rootView = rootView;

        if (visibleLoaded) {
            initViews();
        }
    }

    // Views are set up lazily the first time the page becomes visible.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint() && !visibleLoaded) {
            visibleLoaded = true;
            if(rootView != null) {
                initViews();
            }
        }
    }

    private void initViews() {
        audioListView = rootView.findViewById(R.id.audioListView);

        addSoundsButton = (Button)rootView.findViewById(R.id.add_sounds);
        addSoundsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateSoundPacks();
            }
        });

        noMySounds = (LinearLayout)rootView.findViewById(R.id.no_my_sounds);
        // Both the add button and the empty panel open the same create screen.
        noMySounds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateSoundPacks();
            }
        });

        LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        audioListView.setLayoutManager(linearLayoutManager);
        // packContainer is read here, so setPackContainer has to run before the page is first
        // shown for the adapter to receive it.
        soundPacksAdapter = new SoundPacksAdapter((BaseActivity) getActivity(), SoundPacksAdapter.ListSource.FROM_CREATE,
                0, packContainer, audioListView);
        audioListView.setAdapter(soundPacksAdapter);

        loadSoundPacks();

        Logger.debug("onViewCreated.");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug("my soundlist fragment onStart.");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Disposing keeps a late response from reaching the views of the destroyed layout.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public RecyclerView getAudioListView() {
        return audioListView;
    }

    public void openCreateSoundPacks() {
        Activity activity = getActivity();
        // Returns without doing anything when the fragment is not attached to an activity.
        if (activity == null) {
            return;
        }

        activity.startActivity(new Intent(getActivity(), CreateSoundPacksActivity.class)
                .putExtra("EXTRA_CREATE_PADMODE", 3)
                .putExtra("EXTRA_CONTAIN", SoundPacketEditor.EditMode.CREATE.getCode()));
    }

    protected void loadSoundPacks(){
        // Calls made before first visibility, or before the view exists, return without sending a
        // request.
        if(!visibleLoaded || rootView == null){
            return;
        }
        ApiRequestService.getInstance().getMySoundPackets("1").subscribe(new Observer<ResponseResult<List<SoundPacketBase>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                loadDisposable = d;
                Logger.debug("listMusic loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<List<SoundPacketBase>> listResponseResult) {
                Logger.debug("listMusic loadData onNext.");

                // Skips the update only when all three fields are null, which holds only if
                // initViews has not run.
                if(soundPacksAdapter == null && noMySounds == null && audioListView == null){
                    return;
                }

                List<SoundPacketBase> tmpData = listResponseResult.getData();
                // Non-empty data shows the list and the add button and hides the empty panel;
                // empty data does the opposite.
                if(listResponseResult.getData().size() > 0){
                    noMySounds.setVisibility(View.GONE);
                    addSoundsButton.setVisibility(View.VISIBLE);
                    audioListView.setVisibility(View.VISIBLE);

                    List soundPacketBeans = new ArrayList<>();
                    // Only SoundPacketBean items are passed on. For example, three results of
                    // which one is another SoundPacketBase subtype give a two-row list, and if
                    // none match, the list is shown empty while the empty panel stays hidden.
                    for(SoundPacketBase p: listResponseResult.getData()){
                        if(p instanceof SoundPacketBean) {
                            soundPacketBeans.add((SoundPacketBean) p);
                        }
                    }
                    soundPacksAdapter.setData(soundPacketBeans);
                }else{
                    addSoundsButton.setVisibility(View.GONE);
                    noMySounds.setVisibility(View.VISIBLE);
                    audioListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged, leaving the views as the layout or the last response
                // left them.
                Logger.warn("listMusic loadData error.",e);
            }

            @Override
            public void onComplete() {
                Logger.debug("listMusic loadData onComplete.");
            }
        });
    }

    public void setPackContainer(LinearLayout packContainer) {
        this.packContainer = packContainer;
    }

    protected void refreshSoundPacks(){
        // initViews must have run first, because soundPacksAdapter is created there; this stops
        // whatever position the adapter reports as playing.
        soundPacksAdapter.stopPlayer(soundPacksAdapter.getPlayingPosition());
    }
}
