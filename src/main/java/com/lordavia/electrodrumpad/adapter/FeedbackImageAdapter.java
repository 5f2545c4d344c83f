/*
 * Holds the images chosen for a feedback report plus a trailing add tile, with at most three
 * entries in all. An entry whose URL equals "add" is bound as the add tile; every other entry
 * shows the image with a delete button. imageCount tracks the real images, which are kept as the
 * first imageCount entries; getImageUrls relies on this. Taps go to OnImageActionListener, and the
 * caller answers them through addImage and removeImage.
 */
package com.lordavia.electrodrumpad.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.entity.FeedBackImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 上传反馈问题图片适配器
 */
public class FeedbackImageAdapter extends RecyclerView.Adapter<FeedbackImageAdapter.ViewHolder> {
    /**
     * Caps the number of entries; once three images are present, the add tile is dropped to stay
     * within the cap.
     */
    private static final int MAX_IMAGES = 3;
    private Context context;
    private List<FeedBackImageBean> beans = new ArrayList<>();
    /**
     * Rule: entries 0 to imageCount-1 are real images, and any add tile comes after them.
     */
    private int imageCount = 0;
    private final OnImageActionListener listener;
    public FeedbackImageAdapter(Context context, final OnImageActionListener listener) {
        this.context = context;
        this.listener = listener;
        // This no-argument bean is the trailing slot that addImage inserts in front of.
        beans.add(new FeedBackImageBean());
    }

    public interface OnImageActionListener {
        void onAddClick();
        void onDeleteClick(FeedBackImageBean bean);
        void onImageClick(View view, FeedBackImageBean bean);
    }


    private void onDeleteClicked(FeedBackImageBean bean, View v) {
        // A delete on the add tile is ignored.
        if (listener != null && !bean.getImageUrl().equals("add")) {
            listener.onDeleteClick(bean);
        }
    }
    private void onImageClicked(FeedBackImageBean bean, View v) {
        if (listener != null) {
            listener.onImageClick(v, bean);
        }
    }

    private void onAddClicked(View v) {
        if (listener != null) {
            listener.onAddClick();
        }
    }



    public void addImage(Uri uri) {
        // Inserts in front of the last entry. For example, [a, b, add] becomes [a, b, c, add],
        // which is over the cap, so the last entry is removed, leaving [a, b, c] with imageCount
        // 3.
        beans.add(beans.size() - 1, new FeedBackImageBean(uri.toString()));
        imageCount++;
        if (beans.size() > MAX_IMAGES) {
            beans.remove(beans.size() - 1);
        }
        notifyDataSetChanged();
    }

    public List<String> getImageUrls() {
        // Returns null, not an empty list, when there are no images.
        if (imageCount == 0) {
            return null;
        }
        List<String> urls = new ArrayList<>();
        // Relies on the real images being the first imageCount entries.
        for (int i = 0; i < imageCount; i++) {
            urls.add(beans.get(i).getImageUrl());
        }
        return urls;
    }


    @Override
    public int getItemCount() {
        return beans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FeedBackImageBean item = beans.get(holder.getAdapterPosition());
        if (item.getImageUrl().equals("add")) {
            holder.imageView.setVisibility(View.GONE);
            holder.addView.setVisibility(View.VISIBLE);
            holder.deleteView.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.addView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.VISIBLE);
            Glide.with(context).load(Uri.parse(item.getImageUrl())).placeholder(R.drawable.feedback_iv_defalut).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
        }
        // Listeners are set on all three views whatever their visibility, so a hidden view keeps
        // the current item's listener.
        holder.deleteView.setOnClickListener(v -> {
            onDeleteClicked(item, v);
        });

        holder.imageView.setOnClickListener(v -> {
            onImageClicked(item, v);
        });

        holder.addView.setOnClickListener(v -> {
            onAddClicked(v);
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.feedback_image_item, parent, false));
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView addView;
        View deleteView;
        View itemView;

        ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            addView = view.findViewById(R.id.add);
            deleteView = view.findViewById(R.id.del);
            itemView = view;
        }
    }

    public void removeImage(FeedBackImageBean bean) {
        // When every entry is an image (the add tile was dropped), a fresh no-argument bean is
        // appended first, so a trailing slot exists again after removal.
        if (beans.size() == imageCount) {
            beans.add(new FeedBackImageBean());
        }
        // Removes by equality with the given bean, then lowers the count by one.
        beans.remove(bean);
        imageCount -= 1;
        notifyDataSetChanged();
    }

    /**
     * imageCount is recounted from the entries that are not the add tile, so getImageUrls and
     * removeImage use the restored count.
     */
    public void setImages(List<FeedBackImageBean> items) {
        beans.clear();
        beans.addAll(items);
        imageCount = 0;
        for (FeedBackImageBean item : items) {
            if (!"add".equals(item.getImageUrl())) {
                imageCount++;
            }
        }
        notifyDataSetChanged();
    }

}
