/*
 * Feeds a RecyclerView a practically endless run of identical rows, each inflated from
 * aboutus_item. The item count is Integer.MAX_VALUE and binding sets nothing, so every row shows
 * the layout exactly as inflated.
 */
package com.lordavia.electrodrumpad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.electrodrumpad.R;

public class CyclicTupAdapter extends RecyclerView.Adapter<CyclicTupAdapter.ViewHolder> {
    private int count;
    private Context context;

    public CyclicTupAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.aboutus_item,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // Integer.MAX_VALUE is the largest count an int allows, so in practice the list does not
        // end.
        return Integer.MAX_VALUE;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        LinearLayout itemLayout;
        TextView versionText;

        /**
         * Looks up the row layout and the version text; this adapter never writes to either.
         */
        public ViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.ll_about_us_item);
            versionText = view.findViewById(R.id.tv_app_name_version);
        }
    }
}
