/*
 * Shows a list of lead sound packs in a page that loads lazily. The list views are wired, and the
 * server request is made, only once the fragment has been marked visible and also has its view.
 * Whichever of setUserVisibleHint and onViewCreated happens second calls initViews, so the order
 * in which the host sets visibility and creates the view does not matter. initViews builds a
 * vertical RecyclerView with a SoundPacksAdapter and then calls loadSoundPacks. That method's
 * observer shows either the list or the empty message, depending on whether the response has
 * items, and its subscription is disposed together with the view.
 */
package com.lordavia.electrodrumpad.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.BaseActivity;
import com.lordavia.electrodrumpad.activitys.ToLeadMusicActivity;
import com.lordavia.electrodrumpad.adapter.SoundPacksAdapter;
import com.lordavia.electrodrumpad.entity.SoundPacketLeadBean;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.ApiRequestService;
import com.lordavia.electrodrumpad.widget.WrapContentLinearLayoutManager;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class LeadSoundsListFragment extends Fragment {

    /**
     * Set the first time the page is visible and never cleared, so a view that is created again
     * later is set up straight away in onViewCreated.
     */
    boolean visibleLoaded;
    View rootView;

    private SoundPacksAdapter soundPacksAdapter;
    private RecyclerView audioListView;

    private TextView addLeadSounds, noLeadSounds;
    private int type;
    private LinearLayout packContainer;
    /**
     * Subscription of the running pack request; it is disposed and cleared in onDestroyView.
     */
    private Disposable loadDisposable;

    public LeadSoundsListFragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lead_sounds_list, container, false);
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
        addLeadSounds = (TextView) rootView.findViewById(R.id.add_lead_sounds);
        noLeadSounds = (TextView) rootView.findViewById(R.id.no_lead_sounds);
        // Starts in the empty state; onNext switches to the list only when the response holds
        // items, and after an error this state stays.
        noLeadSounds.setVisibility(View.VISIBLE);
        audioListView.setVisibility(View.GONE);

        addLeadSounds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ToLeadMusicActivity.class));
            }
        });

        LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        audioListView.setLayoutManager(linearLayoutManager);
        // The adapter gets whatever packContainer holds at this moment, so setPackContainer must
        // be called before the page is first shown for the adapter to receive it.
        soundPacksAdapter = new SoundPacksAdapter((BaseActivity) getActivity(), SoundPacksAdapter.ListSource.FROM_LEAD,
                0, packContainer, audioListView);
        audioListView.setAdapter(soundPacksAdapter);

        Logger.debug("onViewCreated.");

        loadSoundPacks();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug("lead sounds list fragment onStart.");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Disposing keeps a late response from reaching the views of this destroyed layout.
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

    protected void loadSoundPacks(){
        // Calls made before first visibility, or before the view exists, return without sending a
        // request.
        if(!visibleLoaded || rootView == null){
            return;
        }
        ApiRequestService.getInstance().getSoundPacketLeads().subscribe(new Observer<ResponseResult<List<SoundPacketLeadBean>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                loadDisposable = d;
                Logger.debug("listMusic loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<List<SoundPacketLeadBean>> listResponseResult) {
                Logger.debug("listMusic loadData onNext.");

                // Returns only if all three fields are still null, which is the case only when
                // initViews never ran.
                if(soundPacksAdapter == null && noLeadSounds == null && audioListView == null){
                    return;
                }

                if(listResponseResult.getData().size() > 0){
                    audioListView.setVisibility(View.VISIBLE);

                    // Copies the response items into a new list for the adapter; for example, two
                    // packs in the data give a two-row list and hide the empty message.
                    List soundPacketLeadBeans = new ArrayList<>();
                    for(SoundPacketLeadBean p: listResponseResult.getData()){
                        soundPacketLeadBeans.add(p);
                    }
                    soundPacksAdapter.setData(soundPacketLeadBeans);
                    noLeadSounds.setVisibility(View.GONE);
                    audioListView.setVisibility(View.VISIBLE);
                }else{
                    audioListView.setVisibility(View.GONE);
                    noLeadSounds.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged; the views keep whatever state they last had.
                Logger.warn("listMusic loadData error.",e);
            }

            @Override
            public void onComplete() {
                Logger.debug("listMusic loadData onComplete.");
            }
        });
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPackContainer(LinearLayout packContainer) {
        this.packContainer = packContainer;
    }

    /**
     * Stops playback at the adapter's current playing position; initViews must have run first,
     * because the adapter is created there.
     */
    protected void refreshSoundPacks(){
        soundPacksAdapter.stopPlayer(soundPacksAdapter.getPlayingPosition());
    }
}
