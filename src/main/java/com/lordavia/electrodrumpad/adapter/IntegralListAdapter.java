/*
 * Lists points records by extending an ad-capable base adapter with one extra row type. Positions
 * whose getItem result is non-null get the points layout and are bound here. All other positions
 * fall back to the base class for both view type and view creation. The base binding runs after
 * the points binding for every row.
 */
package com.lordavia.electrodrumpad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.entity.IntegralList;

import java.text.SimpleDateFormat;

/**
 * 积分记录适配器
 */


public class IntegralListAdapter extends BaseAdRecyclerViewAdapter<IntegralList> {

    private static final int VIEW_TYPE_INTEGRAL = 2;

    private Context context;

    public IntegralListAdapter(Context context, ViewGroup listener) {
        super(context, listener);
        this.context = context;

    }

    @Override
    public int getItemViewType(int position) {
        IntegralList item = getItem(position);
        if (item != null) {
            return VIEW_TYPE_INTEGRAL;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == VIEW_TYPE_INTEGRAL) {
            IntegralViewHolder viewHolder = (IntegralViewHolder) holder;
            IntegralList item = getItem(position);
            viewHolder.typeText.setText(item.getI_type(context));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Formats the update time as year-month-day, dropping the time of day.
            String time = sdf.format(item.getUpdated_at());
            viewHolder.dateText.setText(time);

            // A positive amount is shown green with an explicit plus, so 5 becomes "+5"; zero and
            // negatives are red, and -3 shows as "-3" because the sign already comes from the
            // number.
            if(item.getNum()>0){
                viewHolder.amountText.setTextColor(context.getResources().getColor(R.color.green));
                viewHolder.amountText.setText("+"+item.getNum());
            }else{
                viewHolder.amountText.setTextColor(context.getResources().getColor(R.color.red));
                viewHolder.amountText.setText(""+item.getNum());
            }

        }
        // Called for every row, including points rows, after the points fields are filled.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_INTEGRAL) {
            return new IntegralViewHolder(inflater.inflate(R.layout.integral_item, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected int getAdLayoutRes() {
        // Supplies the express ad item layout to the base adapter.
        return R.layout.express_ad_view_item;
    }

    private static class IntegralViewHolder extends RecyclerView.ViewHolder {
        TextView typeText;
        TextView dateText;
        TextView amountText;

        IntegralViewHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.type);
            dateText = (TextView) itemView.findViewById(R.id.time);
            amountText = (TextView) itemView.findViewById(R.id.num);
        }
    }
}
