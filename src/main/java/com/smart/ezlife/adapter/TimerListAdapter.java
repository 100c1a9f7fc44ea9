/*
 * Lists timer tasks as swipeable rows, each a LeftSlideView with a content area, an on/off switch
 * and a delete button revealed by sliding. The adapter is the single click, check and slide
 * listener for every row. bindHolder tags each view with its holder, and the handlers read the
 * holder's layout position from that tag before calling TimerActionListener. One open row menu is
 * tracked at a time, and a tap on a row or a touch on another row closes it first. The task list
 * is the caller's own reference, and removeItem edits it in place before notifying.
 */
package com.smart.ezlife.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.ezlife.component.LeftSlideView;
import com.smart.ezlife.data.model.DelayTaskData;
import com.smart.framework.component.SCheckBox;
import com.smart.framework.util.DateUtils;
import com.smart.framework.util.DisplayUtil;

import java.util.List;

public class TimerListAdapter extends RecyclerView.Adapter implements View.OnClickListener,
                LeftSlideView.SlidingButtonListener, SCheckBox.OnCheckedChangeListener{
    /**
     * Callback for the owner of the list. The positions it receives are layout positions at the
     * time of the event.
     */
    public interface TimerActionListener{

        void onListChanged();

        void onSwitchChanged(View view, int position, int switchFlag);

        void onItemClick(View view, int position);

        void onDeleteClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private List<DelayTaskData.DelayTaskBean> items;

    private TimerActionListener listener;

    private Context context;

    private LayoutInflater inflater;

    /**
     * The row whose menu was last reported open, or null. It is set by onMenuOpened and cleared
     * only by closeOpenedSlide.
     */
    private LeftSlideView openedSlideView = null;

    public TimerListAdapter(Context context, List<DelayTaskData.DelayTaskBean> items, TimerActionListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TimerHolder)holder, position);
    }

    public void bindHolder(TimerHolder holder, int position) {

        DelayTaskData.DelayTaskBean item = items.get(position);

        if(item.getTime() >= 0){
            holder.timeView.setText(DateUtils.formatClockTime(item.getTime()));
        }

        holder.onceView.setText(getFrequencyText(item.getWeek()));
        holder.switchTextView.setText(getPowerStateText(item.getPowerState()));

        // A switchFlag of 1 shows the switch on; every other value shows it off.
        if(item.getSwitchFlag() == 1){
            holder.switchBox.setCheckedImmediate(true);
        }else{
            holder.switchBox.setCheckedImmediate(false);
        }

        // The tags are set last, after the switch state, and onCheckedChanged ignores views that
        // carry no holder tag.
        holder.rootView.setTag(holder);
        holder.switchBox.setTag(holder);
        holder.deleteView.setTag(holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TimerHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_timer_list_view, parent, false);
        TimerHolder holder = new TimerHolder(view);
        // Every row shares this adapter as its listener, so onClick tells a row tap from a delete
        // tap by view id.
        holder.rootView.setOnClickListener(this);
        holder.deleteView.setOnClickListener(this);
        holder.switchBox.setOnCheckedChangeListener(this);

        // 设置内容布局的宽为屏幕宽度
        holder.contentLayout.getLayoutParams().width = DisplayUtil.getScreenWidth(context);
        return holder;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.timer_root){
            TimerHolder holder = (TimerHolder) v.getTag();
            // While a menu is open, a tap on any row only closes that menu and is not reported as
            // an item click.
            if(hasOpenedSlide()){
                closeOpenedSlide();
            }else {
                int position = holder.getLayoutPosition();
                listener.onItemClick(v, position);
            }
        }else if(id == R.id.delete_tv){
            TimerHolder holder = (TimerHolder)v.getTag();
            // The position is read before the menu closes. The delete is reported whether or not a
            // menu was open.
            int position = holder.getLayoutPosition();
            if(hasOpenedSlide()){
                closeOpenedSlide();
            }
            listener.onDeleteClick(v, position);
        }
    }

    @Override
    public void onCheckedChanged(View v, boolean isChecked) {
        TimerHolder holder = (TimerHolder)v.getTag();
        if(holder != null){
            int position = holder.getLayoutPosition();
            // Maps checked to switch flag 1 and unchecked to 2; these are the values the listener
            // receives.
            listener.onSwitchChanged(v, position, isChecked?1:2);
        }
    }

    public void removeItem(int position){
        // Edits the caller's list in place, then animates the removal, and last tells the listener
        // that the list changed.
        items.remove(position);
        notifyItemRemoved(position);
        listener.onListChanged();
    }

    @Override
    public void onMenuOpened(View view) {
        this.openedSlideView = (LeftSlideView)view;
    }

    @Override
    public void onSlideTouched(LeftSlideView slideView) {

        // Touching a different row closes the open one, while touching the open row itself leaves
        // it alone.
        if(hasOpenedSlide() && this.openedSlideView != slideView){
            closeOpenedSlide();
        }
    }

    /**
     * Requires an open menu, because a null field would fail here; the callers check
     * hasOpenedSlide first.
     */
    public void closeOpenedSlide(){
        this.openedSlideView.closeMenu();
        this.openedSlideView = null;
    }

    public Boolean hasOpenedSlide(){
        return this.openedSlideView != null;
    }

    class TimerHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView deleteView;
        public TextView timeView;
        public TextView onceView;
        public TextView switchTextView;
        public SCheckBox switchBox;
        public ViewGroup contentLayout;

        public TimerHolder(View view) {
            super(view);

            this.rootView = view.findViewById(R.id.timer_root);
            this.deleteView = (TextView)view.findViewById(R.id.delete_tv);
            this.timeView = (TextView)view.findViewById(R.id.timer_text);
            this.onceView = (TextView)view.findViewById(R.id.once_text);
            this.switchTextView = (TextView)view.findViewById(R.id.switch_text);
            this.switchBox = (SCheckBox)view.findViewById(R.id.timer_cbv);
            this.contentLayout = (ViewGroup)view.findViewById(R.id.layout_content);

            ((LeftSlideView) view).setSlidingButtonListener(TimerListAdapter.this);
        }
    }

    private String getPowerStateText(int powerState){
        Resources resources = context.getResources();
        // Power state 1 selects the on text and any other value selects off, and both are inserted
        // into the same switch hint format.
        if(powerState == 1){
            return resources.getString(R.string.time_data_item_switch_hint, resources.getString(R.string.time_data_item_on_hint));
        }else{
            return resources.getString(R.string.time_data_item_switch_hint, resources.getString(R.string.time_data_item_off_hint));
        }
    }

    private String getFrequencyText(final int[] weeks){
        if(weeks != null){
            StringBuilder builder = new StringBuilder();
            int count = 0;

            Resources resources = context.getResources();
            // Values outside 1 to 7 match no branch and are skipped without counting.
            for(int week : weeks){
                if(1 == week){//星期日
                    count++;
                    builder.append(resources.getString(R.string.time_data_frequency_sunday_hint)).append("、");
                }else if(2 == week){//星期一
                    count++;
                    builder.append(resources.getString(R.string.time_data_frequency_monday_hint)).append("、");
                }else if(3 == week){//星期二
                    count++;
                    builder.append(resources.getString(R.string.time_data_frequency_tuesday_hint)).append("、");
                }else if(4 == week){//星期三
                    count++;
                    builder.append(resources.getString(R.string.time_data_frequency_wednesday_hint)).append("、");
                }else if(5 == week){//星期四
                    count++;
                    builder.append(resources.getString(R.string.time_data_frequency_thursday_hint)).append("、");
                }else if(6 == week){//星期五
                    count++;
                    builder.append(resources.getString(R.string.time_data_frequency_friday_hint)).append("、");
                }else if(7 == week){//星期六
                    count++;
                    builder.append(resources.getString(R.string.time_data_frequency_saturday_hint)).append("、");
                }
            }

            // count tallies matched entries rather than distinct days, so seven or more matches
            // return the every-day text instead of the joined names.
            if(count >= 7){
                return resources.getString(R.string.time_data_frequency_every_day_hint);
            }

            // drop the trailing separator
            String text = builder.toString();
            if(!TextUtils.isEmpty(text)){
                // For {2, 4}, the builder holds the Monday and Wednesday hints, each followed by
                // "、", and this drops the final separator. Null or unmatched input yields an empty
                // string.
                return text.substring(0, text.length() -1);
            }
        }
        return "";
    }
}
