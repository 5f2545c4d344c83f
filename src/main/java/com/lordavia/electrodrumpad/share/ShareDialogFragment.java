/*
 * Shows a share sheet for one video Uri. newVideoInstance puts the Uri in the arguments,
 * onViewCreated reads it back and routes every row to onClick, and onClick turns the tapped row
 * into a ShareUtils channel and passes the video and a text built from share_content to
 * ShareUtils.share.
 */
package com.lordavia.electrodrumpad.share;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.utils.ShareUtils;

/**
 * Share sheet for a recorded video: one row per channel app (Facebook, YouTube, Instagram) and
 * one for any other app. Every row goes through {@link ShareUtils}, so the platform chooser opens.
 */
public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String ARG_VIDEO_URI = "ARG_VIDEO_URI";

    private Uri videoUri;

    /**
     * A sheet sharing the video at {@code videoUri}.
     */
    public static ShareDialogFragment newVideoInstance(Uri videoUri) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle args = new Bundle();
        // Because the Uri lives in the arguments bundle, it comes back when the framework
        // recreates the fragment.
        args.putParcelable(ARG_VIDEO_URI, videoUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Without arguments videoUri stays null, and ShareUtils then shares the text alone as
            // text/plain.
            videoUri = getArguments().getParcelable(ARG_VIDEO_URI);
        }
        view.findViewById(R.id.share_facebook).setOnClickListener(this);
        view.findViewById(R.id.share_youtube).setOnClickListener(this);
        view.findViewById(R.id.share_instagram).setOnClickListener(this);
        view.findViewById(R.id.share_other).setOnClickListener(this);
        // Cancel uses the same listener; its id matches no channel, so onClick only dismisses.
        view.findViewById(R.id.share_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays null for cancel or any id not listed below, which makes the method return after
        // dismissing.
        ShareUtils.ShareChannel channel = null;
        int id = v.getId();
        if (id == R.id.share_facebook) {
            channel = ShareUtils.ShareChannel.FACEBOOK;
        } else if (id == R.id.share_youtube) {
            channel = ShareUtils.ShareChannel.YOUTUBE;
        } else if (id == R.id.share_instagram) {
            channel = ShareUtils.ShareChannel.INSTAGRAM;
        } else if (id == R.id.share_other) {
            channel = ShareUtils.ShareChannel.OTHER;
        }
        FragmentActivity activity = getActivity();
        // Every tap closes the sheet before the channel check, so cancel, success and failure all
        // end with it gone.
        dismissAllowingStateLoss();
        if (channel == null || activity == null) {
            return;
        }
        // The URL returned by MarketUtils.getStoreUrl is formatted into the share_content string.
        String text = activity.getString(R.string.share_content,
                com.bytedance.sdk.commonsdk.biz.proguard.market.MarketUtils.getStoreUrl());
        // A false result comes from a null activity or an ActivityNotFoundException from the
        // chooser, and share_failed is then passed to i.a.
        if (!ShareUtils.share(activity, channel, ShareUtils.ShareType.VIDEO, null, text, videoUri)) {
            i.a(activity, R.string.share_failed);
        }
    }
}
