/*
 * Lists recorded videos in a RecyclerView built on BaseAdRecyclerViewAdapter. Positions where
 * getItem returns a Video get their own row type, and any other position is left to the base
 * class, which is also given a scene name and a layout resource. A video row shows its thumbnail,
 * title and date added, opens VideoDetailActivity on tap, and opens an options dialog on long
 * press or from its edit button. The dialog's delete, rename and share actions go through
 * RecordActivity, the MediaStore, and either a share chooser or SharePopup.
 */
package com.lordavia.electrodrumpad.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.electrodrumpad.GenericFileProvider;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.RecordActivity;
import com.lordavia.electrodrumpad.activitys.VideoDetailActivity;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.electrodrumpad.utils.ShareUtils;
import com.lordavia.electrodrumpad.widget.ActionDialog;
import com.lordavia.electrodrumpad.widget.ConfirmDialog;
import com.lordavia.electrodrumpad.widget.RenameDialog;
import com.lordavia.electrodrumpad.widget.SharePopup;
import com.lordavia.minionscore.utils.FileUtils;
import com.lordavia.minionscore.utils.entity.Video;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoListAdapter extends BaseAdRecyclerViewAdapter<Video> {
    private static final int VIEW_TYPE_VIDEO = 2;
    private List<Video> videos = new ArrayList<>();
    private Activity activity;
    private com.bytedance.sdk.commonsdk.biz.proguard.m7.a adHelper;

    public VideoListAdapter(Activity activity, com.bytedance.sdk.commonsdk.biz.proguard.m7.a adHelper, ViewGroup adContainer) {
        super(activity, adContainer);
        this.activity = activity;
        this.adHelper = adHelper;
        pageSize = 6;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item means the base class owns the position.
        if (getItem(position) != null) {
            return VIEW_TYPE_VIDEO;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == VIEW_TYPE_VIDEO) {
            final VideoViewHolder videoHolder = (VideoViewHolder) holder;
            Video video = getItem(position);
            // new Date takes milliseconds, so getDateAdded must be in milliseconds for the
            // yyyy-MM-dd text to be right.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Glide.with(activity).load(video.getUri()).into(videoHolder.thumbnailView);

            videoHolder.nameText.setText(video.getTitle());
            videoHolder.timeText.setText(sDateFormat.format(new Date(video.getDateAdded())));
            videoHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOptionsDialog(videoHolder.getAdapterPosition());
                }
            });
            // One listener serves the row and its thumbnail; it looks the video up by the position
            // at click time so the right item opens after rows move.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Video video = getItem(videoHolder.getAdapterPosition());
                    Intent intent = new Intent(activity, VideoDetailActivity.class);
                    // The Video travels as a Parcelable extra, together with its album value under
                    // a separate key.
                    intent.putExtra("VIDEODETAIL_VIDEO", (Parcelable) video);
                    intent.putExtra("VIDEODETAIL_PATH", video.getAlbum());
                    activity.startActivity(intent);
                }
            };
            videoHolder.rootView.setOnClickListener(onClickListener);
            videoHolder.thumbnailView.setOnClickListener(onClickListener);
            // Returning true consumes the long press, so the click listener does not also fire.
            View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showOptionsDialog(videoHolder.getAdapterPosition());
                    return true;
                }
            };
            videoHolder.rootView.setOnLongClickListener(longClickListener);
            videoHolder.thumbnailView.setOnLongClickListener(longClickListener);
        }
        // The base class's bind runs for every holder, video rows included, after the video fields
        // are set.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_VIDEO) {
            return new VideoViewHolder(inflater.inflate(R.layout.video_item, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }


    /**
     * The ActionDialog is given the position and passes it back to each callback, which looks the
     * video up again from it.
     */
    public void showOptionsDialog(final int position) {
        final Video item = getItem(position);
        Dialog actionDialog = new ActionDialog(activity, position, new ActionDialog.OptionListener() {
            @Override
            public void onDelete(final int position) {
                final Video video = getItem(position);
                // Deletes only after confirmation; the host activity is cast to RecordActivity, so
                // the adapter must be created with one. On success it shows a message, redraws
                // every row and sends the delete-video broadcast; a failure changes nothing.
                Dialog dialog = new ConfirmDialog(activity, activity.getResources().getString(R.string.is_del), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onYes() {
                        ((RecordActivity) activity).deleteWithCallback(video.getUri(), new RecordActivity.DeleteCallback() {
                            @Override
                            public void onDeleteSuccess(Uri uri) {
                                i.d(activity, activity.getString(R.string.delete_succeed, video.getTitle()), Toast.LENGTH_SHORT);
                                notifyDataSetChanged();
                                LocalBroadcasts.sendDeleteVideo();
                            }

                            @Override
                            public void onDeleteFailure(Uri uri) {

                            }
                        });
                    }

                    @Override
                    public void onNo() {

                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }

            @Override
            public void onRename(final int position) {
                final Video video = getItem(position);
                // The dialog edits the name without its extension, e.g. "drum.mp4" is shown as
                // "drum". A title with no dot is shown whole.
                final int dot = video.getTitle().lastIndexOf(".");
                RenameDialog dialog = new RenameDialog(activity, dot < 0 ? video.getTitle() : video.getTitle().substring(0, dot));
                dialog.setRenameListener(new RenameDialog.RenameListener() {
                    @Override
                    public void onRename(String newName) {
                        // An empty name shows a message and leaves the file and the row unchanged.
                        if (TextUtils.isEmpty(newName)) {
                            i.b(getContext(), R.string.file_not_empty, Toast.LENGTH_SHORT);
                        } else {
                            // The extension cut off for the dialog is put back: "drum.mp4" renamed
                            // to "take1" is stored as "take1.mp4".
                            newName = newName + (dot < 0 ? "" : video.getTitle().substring(dot));
                            ContentValues values = new ContentValues();
                            // DISPLAY_NAME and TITLE both get the full name, extension included.
                            values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName);
                            values.put(MediaStore.MediaColumns.TITLE, newName);
                            FileUtils.updateMediaValues(activity, video.getUri(), values);
                            i.b(getContext(), R.string.rename_success, Toast.LENGTH_SHORT);
                            // The local Video gets the new title too, so only this row needs
                            // redrawing.
                            video.setTitle(newName);
                            notifyItemChanged(position);
                        }
                    }

                });
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }

            @Override
            public void onShare(int position) {
                Video item = getItem(position);
                // Ad-free builds share the media Uri straight through a system chooser; other
                // builds show SharePopup with the album value and adHelper.
                if (MyApp.isAdFreeChannel() || MyApp.isAdFreeVersion()) {
                    com.bytedance.sdk.commonsdk.biz.proguard.analytics.AnalyticsTracker.getInstance().trackEvent("点击", "音频详情-分享", "");
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/*");
                    Uri musicUri = item.getUri();
                    // From Android N on, the file provider authority is set first; both branches
                    // put the same Uri in EXTRA_STREAM.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        GenericFileProvider.setAuthority("com.lordavia.electrodrumpad.minions.fileProvider");
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.putExtra(Intent.EXTRA_STREAM, musicUri);
                    } else {
                        share.putExtra(Intent.EXTRA_STREAM, musicUri);
                    }
                    // The share text is a string resource filled with the store URL from
                    // MarketUtils.
                    share.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.share_content, com.bytedance.sdk.commonsdk.biz.proguard.market.MarketUtils.getStoreUrl()));
                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(Intent.createChooser(share, item.getTitle()));
                } else {
                    new SharePopup(activity, item.getAlbum(), adHelper, ShareUtils.ShareType.VIDEO).showDimmed();
                }
            }
        }, adHelper);
        // Tapping outside cancels the dialog without running any action.
        actionDialog.setCanceledOnTouchOutside(true);
        actionDialog.show();
    }

    /**
     * Fixed values handed to the base class through these overrides.
     */
    @Override
    protected String getSceneName() {
        return "item_big_list";
    }

    @Override
    protected int getAdLayoutRes() {
        return R.layout.express_ad_view_item;
    }

    /**
     * Holds the row views, found once when the holder is created, so binding does not search the
     * layout again.
     */
    private static class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView timeText;
        ImageView editButton;
        ImageView thumbnailView;
        View rootView;

        VideoViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.fileName);
            nameText = (TextView) itemView.findViewById(R.id.fileName);
            timeText = (TextView) itemView.findViewById(R.id.create_time);
            editButton = (ImageView) itemView.findViewById(R.id.ivEdit);
            thumbnailView = (ImageView) itemView.findViewById(R.id.icon);
            rootView = itemView;
        }
    }
}
