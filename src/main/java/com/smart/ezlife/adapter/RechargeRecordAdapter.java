/*
 * Feeds a RecyclerView with SMS recharge records, and can keep an end-of-list footer in the same
 * list as an ordinary entry. Callers load a page with replaceAll or replaceWithFooter and add
 * later pages with appendItems or appendWithFooter. The footer variants append one placeholder
 * record whose viewType is TYPE_FOOTER. getItemViewType reads each record's own viewType, so a
 * real record must carry TYPE_ITEM to get a record row. hasMore and getLastTime read the same
 * list, so their answers depend on whether a footer sits at the end.
 */
package com.smart.ezlife.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.ezlife.data.model.SmsRechargeRecordListData;
import com.smart.framework.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class RechargeRecordAdapter extends RecyclerView.Adapter {
    public  static int TYPE_ITEM = 1;
    public  static int TYPE_FOOTER = 2;

    public static int MODE_DEFAULT = 0;
    public static int MODE_NORMAL = 1;
    public static int MODE_EDIT = 2;
    public static int MODE_DELETE = 3;

    private int mode = MODE_DEFAULT;
    public int getMode() {
        return mode;
    }
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Single backing list for all positions. A footer, once added, is just another element, so
     * positions and getItemCount include it.
     */
    private List<SmsRechargeRecordListData.SmsRechargeRecordBean> items = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    public RechargeRecordAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void replaceAll(List<SmsRechargeRecordListData.SmsRechargeRecordBean> list){
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void appendItems(List<SmsRechargeRecordListData.SmsRechargeRecordBean> list){
        int oldCount = items.size();
        items.addAll(list);
        // Notifies only the new range, so earlier rows keep their views. For example, 20 existing
        // records plus 10 new ones give an insert of 10 rows at position 20.
        notifyItemRangeInserted(oldCount, list.size());
    }

    public void appendWithFooter(List<SmsRechargeRecordListData.SmsRechargeRecordBean> list){
        int oldCount = items.size();
        items.addAll(list);
        addFooter();
        // The extra 1 counts the footer appended after the new records. With 20 existing and 10
        // new, positions 20 to 30 are reported, 11 rows in all.
        notifyItemRangeInserted(oldCount, list.size() + 1);
    }

    public void replaceWithFooter(List<SmsRechargeRecordListData.SmsRechargeRecordBean> list){
        items.clear();
        items.addAll(list);
        addFooter();
        notifyDataSetChanged();
    }

    // the footer is a placeholder record that only carries the footer view type
    private void addFooter(){
        SmsRechargeRecordListData.SmsRechargeRecordBean footer = new SmsRechargeRecordListData.SmsRechargeRecordBean();
        footer.viewType = TYPE_FOOTER;
        // Stamps the footer with the current Unix time in whole seconds, cast to int, so
        // getLastTime returns this value whenever the footer is last.
        footer.time = (int)(System.currentTimeMillis()/1000L);
        items.add(footer);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_ITEM){
            View view = inflater.inflate(R.layout.item_sms_recharge_record_list_view, null);
            return new RecordHolder(view);
        }else if(viewType == TYPE_FOOTER){
            View view = inflater.inflate(R.layout.item_no_more, null);
            return new NoMoreHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on holder class. A record row shows its formatted time, its order number when
        // present, its price and a "+" prefixed count, so a rechargeCount of 50 shows "+50".
        if(holder instanceof RecordHolder){
            RecordHolder recordHolder = (RecordHolder)holder;
            SmsRechargeRecordListData.SmsRechargeRecordBean record = items.get(position);
            recordHolder.titleView.setText(record.title);
            recordHolder.timeView.setText(DateUtils.formatUnixSecondsShort(record.time));
            if(record.orderNo != null){
                recordHolder.detailView.setText(context.getString(R.string.order_no__format, record.orderNo));
            }else{
                // Cleared explicitly so that a recycled row does not keep the previous record's
                // order text.
                recordHolder.detailView.setText(null);
            }
            recordHolder.priceView.setText(record.price);
            recordHolder.smsCountView.setText("+"+record.rechargeCount);
        }else if(holder instanceof NoMoreHolder){
            NoMoreHolder noMoreHolder = (NoMoreHolder)holder;
            // A size of at most 1 means the footer is the only entry, so it reads as "no data"
            // rather than "no more".
            if(items.size() <= 1){
                noMoreHolder.noDataView.setText(R.string.no_data);
            }else{
                noMoreHolder.noDataView.setText(R.string.no_more);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean hasMore(){
        // True with two or more entries, or with a single entry that is not the footer. False for
        // an empty list or a lone footer.
        return items.size() > 1 || (items.size()==1 && items.get(0).viewType != TYPE_FOOTER);
    }

    /**
     * Returns the time of the last entry, which is the footer's stamp if a footer was appended
     * last. Returns null when the list is empty.
     */
    public Integer getLastTime(){
        if(items.size() > 0){
            return items.get(items.size() - 1).time;
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    class RecordHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView detailView;
        TextView priceView;
        TextView titleView;
        TextView smsCountView;

        public RecordHolder(View view) {
            super(view);
            titleView = (TextView)view.findViewById(R.id.title_tv);
            timeView = (TextView)view.findViewById(R.id.time_tv);
            detailView = (TextView)view.findViewById(R.id.detail_tv);
            smsCountView = (TextView)view.findViewById(R.id.sms_count_tv);
            priceView = (TextView)view.findViewById(R.id.price_tv);
        }
    }

    class NoMoreHolder extends RecyclerView.ViewHolder {
        TextView noDataView;

        public NoMoreHolder(View view) {
            super(view);
            noDataView = (TextView)view.findViewById(R.id.no_data_tv);
        }
    }
}
