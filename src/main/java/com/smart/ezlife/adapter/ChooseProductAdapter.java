/*
 * Shows a list of device products, each row with a placeholder icon chosen by device type, an
 * optional remote image, a localized name and a description. onBindViewHolder fills a
 * ProductHolder from the DeviceBean at its position and stores that position as the row layout's
 * tag. Every holder routes row clicks back to the adapter's onClick, which reads the tag and
 * forwards it to the OnItemClickListener.
 */
package com.smart.ezlife.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.smart.ezlife.R;
import com.smart.ezlife.config.ServerConfig;
import com.smart.ezlife.data.DeviceBean;
import com.smart.framework.component.listener.OnItemClickListener;

import java.util.List;

/**
 * 选择产品列表
 */
public class ChooseProductAdapter extends RecyclerView.Adapter<ChooseProductAdapter.ProductHolder>
        implements View.OnClickListener {
    private LayoutInflater inflater;
    /**
     * Backing list read directly by getItem, onBindViewHolder and getItemCount, so it must not be
     * null once the adapter is attached to a RecyclerView.
     */
    private List<DeviceBean> devices;
    private OnItemClickListener listener;

    public ChooseProductAdapter(Context context, List<DeviceBean> devices) {
        this.devices = devices;
        this.inflater = LayoutInflater.from(context);

    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setDevices(List<DeviceBean> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    public DeviceBean getItem(int position) {
        return devices.get(position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent,
                                            int viewType) {
        View view = inflater.inflate(R.layout.item_list_choose_product, parent, false);
        ProductHolder holder = new ProductHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ProductHolder holder, int position) {
        DeviceBean item = devices.get(position);

        // The placeholder comes from the first substring that matches, tested in this order. For
        // example, "Smart_Plug_01" lowercases to "smart_plug_01", fails "light", matches "plug"
        // and gets icon_plug. getDevice must not return null here.
        String device = item.getDevice().toLowerCase();
        GenericDraweeHierarchy hierarchy = holder.imageView.getHierarchy();
        if (device.contains("light")) {
            hierarchy.setPlaceholderImage(R.drawable.icon_light);
        } else if (device.contains("plug")) {
            hierarchy.setPlaceholderImage(R.drawable.icon_plug);
        } else if (device.contains("fragrance_lamp")) {
            hierarchy.setPlaceholderImage(R.drawable.icon_lamp);
        } else if (device.contains("thermometer")) {
            hierarchy.setPlaceholderImage(R.drawable.icon_thermometer);
        } else {
            hierarchy.setPlaceholderImage(R.drawable.ic_launcher);
        }
        // With no icon path, the image is cleared so the placeholder chosen above shows; a
        // non-empty path is passed through ServerConfig.resolveUrl before loading.
        if (!TextUtils.isEmpty(item.getIcon())) {
            holder.imageView.setImageURI(ServerConfig.resolveUrl(item.getIcon()));
        } else {
            holder.imageView.setImageURI((String) null);
        }

        holder.nameView.setText(item.getI18NName());
        holder.contentView.setText(item.getI18NMsg());

        // onClick reads this tag back. It is written on every bind so a recycled holder reports
        // its current position.
        holder.itemLayout.setTag(position);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onClick(View view) {
        // The position is passed as both the position and id arguments; with no listener the click
        // is dropped.
        int position = (int) view.getTag();
        if (listener != null) {
            listener.onItemClick(view, position, position);
        }
    }

    class ProductHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;    // 选择产品条目
        private SimpleDraweeView imageView;    // 产品图片
        private TextView nameView;        // 产品名称
        private TextView contentView;        // 产品介绍

        public ProductHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item_list_choose_product_item_ll);
            imageView = (SimpleDraweeView) view.findViewById(R.id.item_list_choose_product_head_imv);
            nameView = (TextView) view.findViewById(R.id.item_list_choose_product_name);
            contentView = (TextView) view.findViewById(R.id.item_list_choose_product_content);
            // All holders share the adapter as their click listener, so onClick tells rows apart
            // only by the tag.
            itemLayout.setOnClickListener(ChooseProductAdapter.this);
        }
    }
}
