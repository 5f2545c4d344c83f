/*
 * Shows the records of one feedback thread. The row at position 0 also shows a header: the
 * feedback type, looked up from feedback_type_arrays by the detail's issue_type, plus the
 * submission time, a split line and a prefix on its content. Every row shows its record's time and
 * an avatar, up to three images and the content when non-empty. The avatar is loaded through
 * UserRepository when the record's user is the current user, and is a fixed drawable otherwise.
 * Image taps are passed to OnImageClickListener. setDetail replaces the records and the detail,
 * then redraws everything.
 */
package com.lordavia.electrodrumpad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bytedance.sdk.commonsdk.biz.proguard.h6.h;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.entity.RepairDetail;
import com.lordavia.electrodrumpad.service.UserRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 反馈详情对象适配器
 */
public class FeedbackDetailItemAdapter extends RecyclerView.Adapter<FeedbackDetailItemAdapter.ViewHolder> {

    private Context context;
    private OnImageClickListener listener;
    private List<RepairDetail.Record> records = new ArrayList<>();
    /**
     * Row 0 reads this, so a non-null detail must have been set before the first row is bound; a
     * null detail in setDetail keeps the previous one.
     */
    private RepairDetail repairDetail;


    public interface OnImageClickListener {
        void onImageClick(View view, String url);
    }

    public FeedbackDetailItemAdapter(Context context, OnImageClickListener listener) {
        this.context = context;
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The record comes from the adapter position, while the header choice below uses the
        // position parameter.
        RepairDetail.Record item = records.get(holder.getAdapterPosition());
        String content = null;
        if (position == 0) {
            holder.typeLayout.setVisibility(View.VISIBLE);
            holder.submitTimeLayout.setVisibility(View.VISIBLE);
            // issue_type indexes feedback_type_arrays directly, e.g. issue_type 1 gives the
            // array's second entry, in square brackets.
            String type = "[" + context.getResources().getStringArray(R.array.feedback_type_arrays)[repairDetail.getIssue_type()] + "]";
            holder.feedbackTypeView.setText(type);
            content = "[" + context.getString(R.string.feedback_detail) + "]" + item.getIssue_content();
            String submitTime = h.d(repairDetail.getCreated_at());
            holder.submitTimeView.setText(submitTime);
            holder.splitView.setVisibility(View.VISIBLE);
        } else {
            holder.typeLayout.setVisibility(View.GONE);
            holder.submitTimeLayout.setVisibility(View.GONE);
            content = item.getIssue_content();
            holder.splitView.setVisibility(View.GONE);
        }
        // Row 0's content is never empty because of its prefix, so only later rows can hide this
        // view.
        if (TextUtils.isEmpty(content)) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(content);
        }


        String createTime = h.d(item.getCreated_at());
        holder.createTimeView.setText(createTime);
        // Avatars match by user id between the current user and the record's author.
        if (UserRepository.getInstance().getUser().getId() == item.getUser().getId()) {
            UserRepository.getInstance().loadHeadPortrait(item.getUser(), context, holder.headView);
        } else {
            holder.headView.setImageResource(R.drawable.feedback_head);
        }

        List<String> imageUrls = item.getIssue_images();

        // INVISIBLE still takes up layout space; the layout becomes visible once a non-empty URL
        // is found.
        holder.imageLayout.setVisibility(View.INVISIBLE);
        if (imageUrls != null && imageUrls.size() > 0) {
            List<ImageView> imageViews = new ArrayList<>();
            imageViews.add(holder.firstImageView);
            imageViews.add(holder.secondImageView);
            imageViews.add(holder.thirdImageView);
            // All three slots are hidden first because the holder may be recycled from a row with
            // more images.
            for (ImageView imageView : imageViews) {
                imageView.setVisibility(View.GONE);
            }
            int count = 0;
            // count advances only for non-empty URLs, so images fill the leading slots. Only three
            // slots exist, so non-empty URLs beyond the third are not shown.
            for (int i = 0; i < imageUrls.size() && count < imageViews.size(); i++) {
                if (!TextUtils.isEmpty(imageUrls.get(i))) {
                    holder.imageLayout.setVisibility(View.VISIBLE);
                    ImageView imageView = imageViews.get(count);
                    imageView.setVisibility(View.VISIBLE);
                    count++;
                    // The stored path is appended to a fixed base URL, and the same full URL is
                    // passed to the click listener.
                    String url = "https://assets.example/" + imageUrls.get(i);
                    Glide.with(context).load(url).placeholder(R.drawable.feedback_iv_defalut).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
                    imageView.setOnClickListener(v -> {
                        notifyImageClick(url, v);
                    });
                }

            }
        }
    }

    private void notifyImageClick(String url, View v) {
        if (listener != null) {
            listener.onImageClick(v, url);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.feedback_detail_item, parent, false));
    }


    public void setDetail(RepairDetail detail, List<RepairDetail.Record> records) {
        this.records.clear();
        // Records are copied into this adapter's own list rather than keeping the caller's list.
        this.records.addAll(records);
        if (detail != null) {
            this.repairDetail = detail;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return records.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView contentView;
        ImageView headView;
        ViewGroup imageLayout;
        ImageView firstImageView;
        ImageView secondImageView;
        ImageView thirdImageView;
        TextView feedbackTypeView;
        TextView submitTimeView;
        TextView createTimeView;
        View submitTimeLayout;
        View typeLayout;
        View splitView;

        View itemView;

        ViewHolder(View view) {
            super(view);
            contentView = view.findViewById(R.id.content_tv);
            headView = view.findViewById(R.id.head_iv);
            imageLayout = view.findViewById(R.id.image_ll);
            firstImageView = view.findViewById(R.id.imageView1);
            secondImageView = view.findViewById(R.id.imageView2);
            thirdImageView = view.findViewById(R.id.imageView3);
            feedbackTypeView = view.findViewById(R.id.feedback_type_tv);
            submitTimeView = view.findViewById(R.id.submit_time);
            createTimeView = view.findViewById(R.id.create_time_tv);
            submitTimeLayout = view.findViewById(R.id.submit_time_ll);
            typeLayout = view.findViewById(R.id.type_ll);
            splitView = view.findViewById(R.id.split_view);
            itemView = view;
        }
    }


}
