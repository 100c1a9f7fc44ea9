/*
 * Shows electricity statistics as a flat list that mixes year header rows and month rows, with the
 * row kind taken from each item's getType(). setItems swaps in the caller's list and redraws
 * everything. Both kinds inflate the same item layout: year holders restyle its background, while
 * month holders reveal the month section and report clicks. The display language is read once in
 * the constructor and drives both the month names and the year label.
 */
package com.smart.ezlife.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.ezlife.data.ElectricStatListViewData;
import com.smart.framework.component.listener.OnItemClickListener;
import com.smart.framework.util.DateUtils;
import com.smart.framework.util.LocaleUtil;

import java.util.ArrayList;
import java.util.List;

public class StatisticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    public static final int TYPE_YEAR = 1;
    public static final int TYPE_MONTH = 2;
    private List<ElectricStatListViewData> items = new ArrayList<>(10);

    private Context context;
    private LayoutInflater inflater;
    private String language;

    private OnItemClickListener listener;

    public StatisticsAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        language = LocaleUtil.getLanguage();
    }

    public void setItems(List<ElectricStatListViewData> list){
        // Keeps the caller's list reference rather than copying it, so later changes the caller
        // makes show up on the next bind.
        this.items = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        // Month holders capture the listener when they are created, so a listener set after
        // holders exist does not reach those holders.
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if(viewType == TYPE_YEAR){
            View view = inflater.inflate(R.layout.view_total_statistics_list_item,parent,false);
            holder = new YearHolder(view);
        }else if(viewType == TYPE_MONTH){
            View view = inflater.inflate(R.layout.view_total_statistics_list_item,parent,false);
            holder = new MonthHolder(view, listener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       // Any type other than TYPE_MONTH is cast to YearHolder, so every item must report TYPE_YEAR
       // or TYPE_MONTH.
       if(holder.getItemViewType()==TYPE_MONTH){
           bindMonth((MonthHolder) holder, position);
       }else{
           bindYear((YearHolder) holder, position);
          }
     }


    private void bindMonth(MonthHolder holder, int position){
        ElectricStatListViewData item = items.get(position);
        holder.monthView.setText(DateUtils.monthName(language, item.getMonth()));
        holder.valueView.setText(item.getElectricityValue());
    }

    private void bindYear(YearHolder holder, int position){
        ElectricStatListViewData item = items.get(position);
        // In Chinese, year 2023 shows as "2023年"; every other language gives "Year 2023".
        holder.yearView.setText("zh".equals(language)?(item.getYear()+"年"):("Year "+item.getYear()));
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
}


    public class YearHolder extends RecyclerView.ViewHolder {
        TextView yearView;
        private RelativeLayout totalLayout;
        public YearHolder(View itemView) {
            super(itemView);
            totalLayout=(RelativeLayout)itemView.findViewById(R.id.total_statistics_item_total_rl);
            // Year rows share the month layout and are told apart by this background.
            totalLayout.setBackground(context.getResources().getDrawable(R.drawable.total_statistics_year_item_bg));
            yearView = (TextView)itemView.findViewById(R.id.total_statistics_item_years_text);
        }
    }

    public class MonthHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView monthView;
        TextView valueView;
        private RelativeLayout monthLayout;

        public MonthHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            monthLayout=(RelativeLayout)itemView.findViewById(R.id.total_statistics_item_month_rl);
            // Only month rows make this section visible; year holders leave it as the layout
            // defines it.
            monthLayout.setVisibility(View.VISIBLE);
            monthView = (TextView)itemView.findViewById(R.id.total_statistics_item_month_tv);
            valueView = (TextView)itemView.findViewById(R.id.total_statistics_item_value_tv);
            itemView.setOnClickListener(this);
            clickListener=listener;
        }


        private OnItemClickListener clickListener;


        @Override
        public void onClick(View v) {
            if(clickListener!=null){
                // Passes the holder's position as both position arguments.
                clickListener.onItemClick(v,getPosition(),getPosition());
            }
        }
    }
}
