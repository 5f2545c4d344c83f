/*
 * Shows a list of text labels in which at most one can be selected at a time. setItems fills the
 * list, onBindViewHolder marks the label whose position matches the stored selection, and a click
 * stores the clicked position and redraws every row so the previous label loses its selected
 * state. Callers read the choice back through getSelectedPosition.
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

import java.util.ArrayList;
import java.util.List;

public class FeedbackTypeAdapter extends RecyclerView.Adapter<FeedbackTypeAdapter.ViewHolder> {


    private List<String> items = new ArrayList<>();
    private Context context;
    /**
     * -1 means nothing is selected yet; it matches no row, so every label draws unselected until
     * the first click.
     */
    private int selectedPosition = -1;

    public FeedbackTypeAdapter(Context context) {
        this.context = context;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        String item = items.get(holder.getAdapterPosition());
        holder.typeText.setText(item);
        if (selectedPosition == holder.getAdapterPosition()) {
            holder.typeText.setSelected(true);
        } else {
            holder.typeText.setSelected(false);
        }
        holder.typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = holder.getAdapterPosition();
                // A full redraw is used because two rows change: the old selection must be cleared
                // and the new one set.
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.feedback_type_item, parent, false);
        return new ViewHolder(view);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView typeText;
        View typeLabel;

        ViewHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.type_tv);
            typeLabel = typeText;

        }
    }

    public void setItems(List<String> items) {
        this.items.clear();
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // do not show until setItems is called again.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
