/*
 * Shows VIP price plans as selectable rows and keeps one plan selected. setPrices picks the first
 * promotional plan as the default, or the first plan when none is on promotion. Tapping a row
 * selects its plan, redraws every row and tells the PriceSelectListener. Each row shows either the
 * plan's preformatted price strings or prices computed from whole amounts in hundredths.
 */
package com.lordavia.electrodrumpad.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.entity.VipPrice;

import java.util.ArrayList;
import java.util.List;

public class VipPriceAdapter extends RecyclerView.Adapter<VipPriceAdapter.ViewHolder> {

    private List<VipPrice> prices = new ArrayList<>();
    private Context context;
    private VipPrice selectedPrice;

    private PriceSelectListener listener;


    public VipPriceAdapter(Context context) {
        this.context = context;
    }

    public VipPrice getSelectedPrice() {
        return selectedPrice;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        VipPrice vipPrice = prices.get(position);
        // Plans are compared by identity, so the selection only highlights when it is an object
        // from the current list.
        if (selectedPrice == vipPrice) {
            holder.rootView.setSelected(true);
        } else {
            holder.rootView.setSelected(false);
        }
        holder.validityText.setText(context.getString(R.string.months,String.valueOf(vipPrice.getValidity_period_by_month())));
        // A non-empty show price means every display string comes from the plan; otherwise the
        // currency unit is a resource and amounts are divided by 100, so a preferential of 1800
        // shows as "18.0".
        if (!TextUtils.isEmpty(vipPrice.getShowPrice())) {
            holder.unitText.setText(vipPrice.getShowUnit());
            holder.priceText.setText(vipPrice.getShowPrice());
            holder.originalPriceText.setText(context.getString(R.string.price_org, vipPrice.getShowOriginalPrice()));
            holder.originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.unitText.setText(context.getString(R.string.currency_unit));
            holder.priceText.setText(String.valueOf(vipPrice.getPreferential() / 100.0F));
            holder.originalPriceText.setText(context.getString(R.string.price_org, String.valueOf(vipPrice.getPrice() / 100.0F)));
            holder.originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        if (!vipPrice.isIs_promotion()) {
            holder.discountText.setVisibility(View.GONE);
        } else {
            holder.discountText.setVisibility(View.VISIBLE);
            holder.discountText.setText(R.string.flash_sales);
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is -1 while the row is being removed or awaiting layout, so such
                // taps are ignored.
                int position = holder.getAdapterPosition();
                if (position < 0) {
                    return;
                }
                selectedPrice = prices.get(position);
                // A full redraw is needed because the previously selected row must lose its
                // highlight too.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onPriceSelected(selectedPrice);
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.vip_price_item, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return prices.size();
    }

    /**
     * The selection only changes when the new list has a promotional plan or nothing was selected
     * before; with no earlier selection the list must not be empty, since get(0) would throw.
     */
    public void setPrices(List<VipPrice> prices) {
        this.prices.clear();
        this.prices.addAll(prices);
        // When several plans are on promotion, the first in list order wins.
        for (VipPrice p : this.prices) {
            if (p.isIs_promotion()) {
                selectedPrice = p;
                break;
            }
        }
        if (selectedPrice == null) selectedPrice = this.prices.get(0);
        notifyDataSetChanged();
    }

    public void setListener(PriceSelectListener listener) {
        this.listener = listener;
    }

    public interface PriceSelectListener {
        void onPriceSelected(VipPrice selectedPrice);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView validityText;
        TextView unitText;
        TextView priceText;
        TextView discountText;
        TextView originalPriceText;
        View rootView;

        ViewHolder(View itemView) {
            super(itemView);
            validityText = (TextView) itemView.findViewById(R.id.vip_time_tv);
            unitText = (TextView) itemView.findViewById(R.id.vip_price_unit);
            priceText = (TextView) itemView.findViewById(R.id.price_tv);
            originalPriceText = (TextView) itemView.findViewById(R.id.origin_price);
            discountText = (TextView) itemView.findViewById(R.id.discount_tv);
            rootView = itemView;
        }
    }
}
