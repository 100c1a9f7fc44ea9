/*
 * Lists SMS recharge goods with a name and prices in CNY and USD, and forwards taps and long
 * presses to an OnItemLongClickListener. Binding stores the position as the item view's tag. Both
 * the adapter's onClick and the long-click lambda set in onCreateViewHolder read that tag and pass
 * it on as position and id.
 */
package com.smart.ezlife.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.ezlife.data.model.SmsRechargeGoodsListData;
import com.smart.framework.component.listener.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.List;

public class SmsGoodsAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Never null: setGoods swaps in an empty list when given null, so getItemCount works both
     * before and after data arrives.
     */
    private List<SmsRechargeGoodsListData.SmsRechargeGoodsBean> goods = new ArrayList<>();
    private OnItemLongClickListener listener;

    public SmsGoodsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(OnItemLongClickListener listener) {
        this.listener = listener;
    }

    public void setGoods(List<SmsRechargeGoodsListData.SmsRechargeGoodsBean> goods) {
        this.goods = goods == null ? new ArrayList<SmsRechargeGoodsListData.SmsRechargeGoodsBean>() : goods;
        notifyDataSetChanged();
    }

    public SmsRechargeGoodsListData.SmsRechargeGoodsBean getItem(int position) {
        return goods.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_sms_recharge_goods, null);
        // The root view gets the click listeners because it also carries the position tag.
        view.setOnClickListener(this);
        view.setOnLongClickListener(v -> {
            if (listener != null) {
                // The long press always reports itself consumed, even when no listener is set.
                listener.onItemLongClick(v, (int) v.getTag(), (int) v.getTag());
            }
            return true;
        });
        return new GoodsHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SmsRechargeGoodsListData.SmsRechargeGoodsBean good = goods.get(position);
        GoodsHolder goodsHolder = (GoodsHolder) holder;
        Resources res = context.getResources();
        goodsHolder.itemView.setTag(position);
        goodsHolder.titleView.setText(good.goodsName);
        // Each price goes through String.valueOf before the format resource, so it appears exactly
        // as Java prints the field's value.
        goodsHolder.cnyView.setText(res.getString(R.string.sms_recharge_goods_cny_format,
                String.valueOf(good.priceCNY)));
        goodsHolder.usdView.setText(res.getString(R.string.sms_recharge_goods_usd_format,
                String.valueOf(good.priceUSD)));
    }

    @Override
    public int getItemCount() {
        return goods.size();
    }

    @Override
    public void onClick(View view) {
        // Taps are dropped when no listener is set; otherwise the tag supplies both the position
        // and id arguments.
        if (listener != null) {
            int position = (int) view.getTag();
            listener.onItemClick(view, position, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share a single view type.
        return 0;
    }

    class GoodsHolder extends RecyclerView.ViewHolder {
        private TextView titleView, cnyView, usdView;

        public GoodsHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title_tv);
            cnyView = (TextView) view.findViewById(R.id.price_cny_tv);
            usdView = (TextView) view.findViewById(R.id.price_usd_tv);
        }
    }
}
