/*
 * Shows question titles in a list, and tapping a row opens that question's URL in
 * AppDetailWebActivity; setQuestions replaces the whole list and redraws it.
 */
package com.lordavia.electrodrumpad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.AppDetailWebActivity;
import com.lordavia.electrodrumpad.entity.QuestionBean;

import java.util.ArrayList;
import java.util.List;

public class MoreQuestionsAdapter extends RecyclerView.Adapter<MoreQuestionsAdapter.ViewHolder>{
    private List<QuestionBean> questions=new ArrayList<>();
    private Context context;

    public MoreQuestionsAdapter(Context context){
        this.context=context;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The click listener keeps the bean from this bind, and the next rebind replaces it.
        QuestionBean question=questions.get(holder.getAdapterPosition());
        holder.titleView.setText(question.getTitle());
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDetailWebActivity.startWithUrl(context, question.getUrl());
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.question_item,parent,false);
        return new ViewHolder(view);
    }

    /**
     * The entries are copied into the adapter's own list, so the caller's list itself is not kept,
     * and later changes to it only show after another call.
     */
    public void setQuestions(List<QuestionBean> questions) {
        this.questions.clear();
        this.questions.addAll(questions);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        View rootView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView= (TextView) itemView.findViewById(R.id.question_tv);
            rootView= itemView;
        }
    }
}
