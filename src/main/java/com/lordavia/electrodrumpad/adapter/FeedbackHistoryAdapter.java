/*
 * Lists the user's past feedback. Each row's title is the bracketed feedback type, looked up from
 * feedback_type_arrays by issue_type, followed by the content. The progress label depends on
 * status: 0 is in progress, 1 is waiting, and 2 is finished. For status 1 the last record's
 * content is shown only when someone other than the current user wrote it. Tapping a row opens
 * FeedbackDetailActivity with the history bean.
 */
package com.lordavia.electrodrumpad.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.FeedbackDetailActivity;
import com.lordavia.electrodrumpad.entity.RepairHistoryBean;
import com.lordavia.electrodrumpad.service.UserRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 历史反馈问题列表展示适配器
 */
public class FeedbackHistoryAdapter extends RecyclerView.Adapter<FeedbackHistoryAdapter.ViewHolder> {

    private Activity activity;
    private List<RepairHistoryBean> histories = new ArrayList<>();

    public FeedbackHistoryAdapter(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RepairHistoryBean history = histories.get(holder.getAdapterPosition());
        String content = "[" + activity.getResources().getStringArray(R.array.feedback_type_arrays)[history.getIssue_type()] + "]" + history.getIssue_content();
        holder.titleView.setText(content);
        // Cleared on every bind so a recycled row does not keep another item's reply text.
        holder.resultView.setText("");
        // This default also covers status values other than 0, 1 and 2.
        String currentProgress = activity.getString(R.string.process_progress_ing);
        if (history.getStatus() == 0) {
            currentProgress = activity.getString(R.string.process_progress_ing);
        } else if (history.getStatus() == 1) {
            currentProgress = activity.getString(R.string.process_progress_wait);
            if (history.getLast_record() != null) {
                // Compares the last record's author id with the current user's id; the user's own
                // replies are not shown here.
                if (history.getLast_record().getUser().getId() != UserRepository.getInstance().getUser().getId()) {
                    holder.resultView.setText(history.getLast_record().getIssue_content());
                }
            }
        } else if (history.getStatus() == 2) {
            currentProgress = activity.getString(R.string.process_progress_end);
        }
        holder.processProgressView.setText(currentProgress);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 2 is the code under which the launching activity's result callback
                // will see this result.
                activity.startActivityForResult(new Intent(activity, FeedbackDetailActivity.class)
                        .putExtra("EXTRA_REPAIR_REPAIR_HISTORY_BEAN", history), 2);
            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.feedback_history_item, parent, false));
    }


    public void setHistories(List<RepairHistoryBean> histories) {
        this.histories.clear();
        this.histories.addAll(histories);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView processProgressView;
        TextView resultView;
        View itemView;

        ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title_tv);
            processProgressView = view.findViewById(R.id.process_progress_tv);
            resultView = view.findViewById(R.id.result_tv);
            // This field hides RecyclerView.ViewHolder's itemView and points at the R.id.item
            // child, so the row click is attached to that child view.
            itemView = view.findViewById(R.id.item);
        }
    }


}
