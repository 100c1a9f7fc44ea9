/*
 * Shows the home device list. Each row has an icon, a name, an online state, and either a power
 * switch or, for the thermometer_yt1 model, a temperature and humidity summary. setDevices stores
 * the list and indexes each device's power operation by device ID, and onBindViewHolder reads that
 * index to set the switch. In edit mode rows show a drag handle instead of the switch and summary,
 * taps and long presses are ignored, and touching the handle asks the OnItemLongClickListener to
 * start a drag. Row clicks, long presses and switch changes come back to the adapter, which reads
 * the position tag written during binding and passes it on.
 */
package com.smart.ezlife.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.smart.ezlife.R;
import com.smart.ezlife.config.ServerConfig;
import com.smart.ezlife.data.DeviceBean;
import com.smart.ezlife.device.model.DeviceOperation;
import com.smart.ezlife.device.model.PowerOperation;
import com.smart.ezlife.format.TemperatureConverter;
import com.smart.framework.component.SCheckBox;
import com.smart.framework.component.listener.OnItemLongClickListener;
import com.smart.framework.util.DateUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceHolder> implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener, SCheckBox.OnCheckedChangeListener {
    private List<DeviceBean> devices;
    /**
     * Maps a device ID to that device's first operation of type "power"; it is rebuilt from
     * scratch on each setDevices.
     */
    private Map<String, PowerOperation> powerOpers;
    private OnItemLongClickListener itemListener;
    private CheckedListener checkedListener;
    private LayoutInflater inflater;
    /**
     * Toggled by setEditMode, which redraws every row so each one switches between the handle
     * layout and the switch layout.
     */
    private boolean editMode = false;

    public DeviceAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * The list and every device's operation list must be non-null. Null operations and null types
     * are skipped, and only the first "power" entry per device is kept. A later device with the
     * same ID overwrites an earlier one. With refresh false nothing is redrawn, and the caller has
     * to notify.
     */
    public void setDevices(List<DeviceBean> devices, boolean refresh) {
        this.devices = devices;
        this.powerOpers = new HashMap();
        for (DeviceBean device : devices) {
            for (DeviceOperation op : device.getOpers()) {
                if (op == null || op.getType() == null) {
                    continue;
                }
                if ("power".equals(op.getType())) {
                    // Any operation typed "power" must be a PowerOperation instance, or this cast
                    // throws.
                    PowerOperation powerOperation = (PowerOperation) op;
                    powerOpers.put(device.getDeviceID(), powerOperation);
                    break;
                }
            }
        }
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setItemListener(OnItemLongClickListener listener) {
        this.itemListener = listener;
    }

    public void setCheckedListener(CheckedListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        View view = inflater.inflate(R.layout.item_home_device_list, parent, false);
        DeviceHolder holder = new DeviceHolder(view);
        // Listeners are attached once per holder; each bind only updates the tags they read.
        holder.itemLayout.setOnClickListener(this);
        holder.itemLayout.setOnLongClickListener(this);
        holder.checkBox.setOnCheckedChangeListener(this);
        holder.sortView.setOnTouchListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder, int position) {
        // Set in both modes because onClick and onLongClick read it.
        holder.itemLayout.setTag(position);
        DeviceBean item = devices.get(position);
        if (editMode) {
            holder.sortView.setVisibility(View.VISIBLE);
            // The handle carries its own holder so onTouch can pass it to onStartDrag.
            holder.sortView.setTag(holder);
            holder.checkBox.setVisibility(View.GONE);
            holder.extraView.setVisibility(View.GONE);
        } else {
            holder.sortView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            PowerOperation op = powerOpers.get(item.getDeviceID());
            if (op != null) {
                // The value must be an Integer; only OPTION_ON shows as on. Any other value, or no
                // power operation, shows as off.
                int value = (Integer) op.getValue();
                holder.checkBox.setCheckedImmediate(value == PowerOperation.OPTION_ON);
            } else {
                holder.checkBox.setCheckedImmediate(false);
            }
            if ("thermometer_yt1".equals(item.getDevice())) {
                // INVISIBLE rather than GONE keeps the switch's space, so thermometer rows lay out
                // like the others.
                holder.checkBox.setVisibility(View.INVISIBLE);
                Map<String, Object> extra = item.getExtra();
                if (item.getExtra() != null) {
                    Resources res = holder.extraView.getResources();
                    // The extras map holds temperature and time as Double. A missing temperature
                    // shows "--". Otherwise a config unit of 1 selects Fahrenheit through
                    // TemperatureConverter, and any other unit selects Celsius.
                    Float t = extra.containsKey("temperature") ? ((Double) extra.get("temperature")).floatValue() : null;
                    boolean fah = item.getConfig().getTemperatureUnit() == 1;
                    String tfmt = t == null
                            ? "--"
                            : fah
                            ? res.getString(R.string.temperature_fahrenheit_format,
                            TemperatureConverter.toFahrenheit(t))
                            : res.getString(R.string.temperature_celsius_format, t);
                    // Humidity is shown as String.valueOf of whatever the map holds. A missing
                    // humidity shows "--", and a missing time shows an empty string.
                    String h = extra.containsKey("humidity") ? String.valueOf(extra.get("humidity")) : "--";

                    String time = extra.containsKey("time")
                            ? DateUtils.formatUnixSeconds(((Double) extra.get("time")).intValue()) : "";

                    String desc = res.getString(R.string.sensor_summary_info, tfmt, h, time);

                    SpannableString ss = new SpannableString(desc);
                    RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f);
                    RelativeSizeSpan hsizeSpan = new RelativeSizeSpan(1.2f);

                    // The offsets treat the summary as starting with tfmt. The first span enlarges
                    // all of tfmt except its last character. The second span runs from the end of
                    // tfmt to the first "%", so the formatted text must contain a "%" after the
                    // temperature.
                    ss.setSpan(sizeSpan, 0, tfmt.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ss.setSpan(hsizeSpan, tfmt.length(), desc.indexOf("%"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.extraView.setText(ss);
                    holder.extraView.setVisibility(View.VISIBLE);
                } else {
                    holder.extraView.setVisibility(View.GONE);
                }
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.extraView.setVisibility(View.GONE);
            }

            // Offline devices that have a power operation show the alternate switch images and
            // cannot be toggled. Thermometers and devices without a power operation stay
            // clickable. Example: a plug with a power operation and isOnline 0 is disabled, while
            // the same plug with isOnline 1 is enabled.
            if (item.getIsOnline() <= 0 && !"thermometer_yt1".equals(item.getDevice()) && op != null) {
                holder.checkBox.setAlternateImages(true);
                holder.checkBox.setClickable(false);
            } else {
                holder.checkBox.setAlternateImages(false);
                holder.checkBox.setClickable(true);
            }

            // onCheckedChanged reads this tag. It is not written in edit mode, where the switch is
            // hidden.
            holder.checkBox.setTag(position);
        }

        // Uses the same placeholder order as the product list: the first substring of the
        // lowercased model that matches wins.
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

        if (!TextUtils.isEmpty(item.getIcon())) {
            holder.imageView.setImageURI(ServerConfig.resolveUrl(item.getIcon()));
        } else {
            holder.imageView.setImageURI((String) null);
        }

        // The name falls back from the alias to the localized name, and then to the fixed text
        // "Lamp".
        if (!TextUtils.isEmpty(item.getAlias())) {
            holder.nameView.setText(item.getAlias());
        } else {
            String i18n = item.getI18NName();
            if (TextUtils.isEmpty(i18n)) {
                i18n = "Lamp";
            }
            holder.nameView.setText(i18n);
        }
        // Thermometers always keep the normal background and only toggle the offline label. Other
        // devices also take the disabled background when offline.
        if ("thermometer_yt1".equals(item.getDevice())) {
            holder.itemLayout.setBackgroundResource(R.drawable.general_white_shadow_bg);
            holder.onlineView.setVisibility(item.getIsOnline() <= 0 ? View.VISIBLE : View.GONE);
        } else {
            if (item.getIsOnline() > 0) {
                holder.itemLayout.setBackgroundResource(R.drawable.general_white_shadow_bg);
                holder.onlineView.setVisibility(View.GONE);
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.general_forbid_touch_shadow_bg);
                holder.onlineView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored in edit mode, and also when no listener is set.
        if (editMode) {
            return;
        }
        if (itemListener != null) {
            int position = (int) view.getTag();
            itemListener.onItemClick(view, position, position);
        }
    }

    @Override
    public void onCheckedChanged(View view, boolean isChecked) {
        // Views that carry no position tag are ignored.
        if (checkedListener != null && view.getTag() != null) {
            int position = (Integer) view.getTag();
            checkedListener.onChecked(isChecked, position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // In edit mode, returning false leaves the long press unconsumed. Otherwise it is
        // consumed, even when no listener is set.
        if (editMode) {
            return false;
        }
        if (itemListener != null) {
            int position = (int) v.getTag();
            itemListener.onItemLongClick(v, position, position);
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN starts a drag, and returning false lets the handle's other touch
        // handling continue.
        if (itemListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            DeviceHolder holder = (DeviceHolder) v.getTag();
            itemListener.onStartDrag(holder);
        }
        return false;
    }

    /**
     * Redraws the row that holds this device, found by equals; a device not in the list is
     * ignored.
     */
    public void removeDevice(DeviceBean device) {
        int index = devices.indexOf(device);
        if (index > -1) {
            notifyItemChanged(index);
        }
    }

    /**
     * Receives switch changes along with the row position read from the switch's tag.
     */
    public interface CheckedListener {
        public void onChecked(boolean checked, int position);
    }

    public class DeviceHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;    // 灯条目
        private SimpleDraweeView imageView;    // 灯或插座图片
        private SCheckBox checkBox;        // 灯开关
        private TextView nameView;        // 灯名称
        private TextView onlineView;    // 灯离线状态提示
        private ImageView sortView;        // 灯排序视图
        /**
         * Sensor summary line, visible only for thermometer_yt1 rows outside edit mode when the
         * device has extras.
         */
        private TextView extraView;

        public DeviceHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item_device_item_ll);
            imageView = (SimpleDraweeView) view.findViewById(R.id.item_device_img_imv);
            checkBox = (SCheckBox) view.findViewById(R.id.item_device_cbv);
            nameView = (TextView) view.findViewById(R.id.item_device_name);
            onlineView = (TextView) view.findViewById(R.id.device_online_state_tv);
            sortView = (ImageView) view.findViewById(R.id.item_device_sort_iv);
            extraView = (TextView) view.findViewById(R.id.item_extra_info_tv);
        }
    }
}
