/*
 * Lists countries or cities by name and marks the selected one with a check image. Each bind tags
 * the row's content view with its position. The adapter is that view's click listener and turns
 * the tag back into a position for the OnItemClickListener.
 */
package com.smart.ezlife.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.ezlife.data.CountrySortBean;
import com.smart.framework.component.listener.OnItemClickListener;

import java.util.List;

/**
 * 城市列表
 */
public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityHolder> implements View.OnClickListener {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<CountrySortBean> items;
    private OnItemClickListener listener;

    public CityAdapter(Context context, List<CountrySortBean> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);

    }

    public List<CountrySortBean> getItems() {
        return items;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps the list without notifying the RecyclerView, so the caller has to request a redraw;
     * returns this for chaining.
     */
    public CityAdapter setItems(List<CountrySortBean> items) {
        this.items = items;
        return this;
    }

    @Override
    public CityHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View view = inflater.inflate(R.layout.item_city, parent, false);
        CityHolder holder = new CityHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CityHolder holder, int position) {
        CountrySortBean item = items.get(position);
        holder.nameView.setText(item.getCountryName());
        // Selection comes from each bean's own flag, so moving the selection means updating the
        // flags and then rebinding.
        if (item.isSelect()) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.GONE);
        }
        holder.contentView.setTag(position);
    }

    public CountrySortBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any items arrive.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onClick(View view
    ) {
        // The tag is read only when a listener is set, and the position goes out as both position
        // and id.
        if (listener != null) {
            int position = (Integer) view.getTag();
            listener.onItemClick(view, position, position);
        }
    }

    class CityHolder
            extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView selectedView;
        View contentView;

        public CityHolder(View view
        ) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.cc_tvcity);
            selectedView = (ImageView) view.findViewById(R.id.cc_selected_img);
            contentView = view.findViewById(R.id.content);
            contentView.setOnClickListener(CityAdapter.this);
        }
    }
}
