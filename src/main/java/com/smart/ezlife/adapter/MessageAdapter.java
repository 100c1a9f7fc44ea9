/*
 * Shows a paged message list that can end in a footer row saying there is no more data, or none at
 * all. Messages and the footer share one list, and each entry's viewType chooses between
 * MessageHolder and NoMoreHolder. The replace methods reset the list and the append methods extend
 * it, with the WithFooter variants adding a footer entry at the end. hasMore and getLastTime read
 * that same list, and binding an unread message also clears its push notification.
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
import com.smart.ezlife.data.model.MsgListData;
import com.smart.framework.util.DateUtils;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {
    public static int TYPE_MESSAGE = 1; // 展示普通数据
    public static int TYPE_FOOTER = 2; // 展示无更多数据提示(加载更多时)

    public static int MODE_NONE = 0;
    public static int MODE_UNREAD = 1;
    public static int MODE_READ = 2;
    public static int MODE_ALL = 3;

    /**
     * Stored for callers through getMode and setMode; nothing else in the adapter reads it.
     */
    private int mode = MODE_NONE;
    private List<MsgListData.MsgBean> messages = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public MessageAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void replaceMessages(List<MsgListData.MsgBean> items) {
        messages.clear();
        messages.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Notifies only the new range, starting at the old size. For example, 10 existing messages
     * plus 5 new ones inserts positions 10 to 14.
     */
    public void appendMessages(List<MsgListData.MsgBean> items) {
        int position = messages.size();
        messages.addAll(items);
        notifyItemRangeInserted(position, items.size());
    }

    /**
     * The count includes the footer. For example, 3 existing messages plus 2 new ones notifies 3
     * rows starting at position 3, the last of which is the footer.
     */
    public void appendWithFooter(List<MsgListData.MsgBean> items) {
        int position = messages.size();
        messages.addAll(items);
        addFooter();
        notifyItemRangeInserted(position, items.size() + 1);
    }

    public void replaceWithFooter(List<MsgListData.MsgBean> items) {
        messages.clear();
        messages.addAll(items);
        addFooter();
        notifyDataSetChanged();
    }

    private void addFooter() {
        MsgListData.MsgBean footerM = new MsgListData.MsgBean();
        footerM.viewType = TYPE_FOOTER;
        // The footer takes the current time in Unix seconds, so while it is last, getLastTime
        // returns that value rather than a message time.
        footerM.time = (int) (System.currentTimeMillis() / 1000);
        messages.add(footerM);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Any viewType other than the two constants gets no holder.
        if (viewType == TYPE_MESSAGE) {
            View view = inflater.inflate(R.layout.item_msg_list_view, null);
            return new MessageHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = inflater.inflate(R.layout.item_no_more, null);
            return new NoMoreHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position
    ) {
        if (holder instanceof MessageHolder) {
            MessageHolder messageHolder = (MessageHolder) holder;
            MsgListData.MsgBean message = messages.get(position);
            messageHolder.titleView.setText(message.title);
            messageHolder.timeView.setText(DateUtils.formatUnixSecondsShort(message.time));
            messageHolder.contentView.setText(message.content);
            if (message.isRead == 1) {
                messageHolder.unreadView.setVisibility(View.GONE);
            } else {
                // Clears the push notification whose id matches this message, on every bind of an
                // unread row.
                XGPushManager.cancelNotifaction(context, message.id);
                messageHolder.unreadView.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof NoMoreHolder) {
            NoMoreHolder noMoreHolder = (NoMoreHolder) holder;
            // A size of one or less means the footer is the only entry, so the empty-data text is
            // shown.
            if (messages.size() <= 1) {
                noMoreHolder.textView.setText(R.string.no_data);
            } else {
                noMoreHolder.textView.setText(R.string.no_more);
            }
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public boolean hasMore() {
        // True whenever a real message is present. For example, [footer] gives false, [message]
        // and [message, footer] give true, and an empty list gives false.
        return messages.size() > 1
                || messages.size() == 1 && messages.get(0).viewType != TYPE_FOOTER;
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).viewType;
    }

    /**
     * Returns null for an empty list, and otherwise the time of the last entry, footer included.
     */
    public Integer getLastTime() {
        if (messages.size() > 0) {
            return messages.get(messages.size() - 1).time;
        }
        return null;
    }

    class MessageHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView contentView;
        ImageView unreadView;

        public MessageHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title_tv);
            timeView = (TextView) view.findViewById(R.id.time_tv);
            contentView = (TextView) view.findViewById(R.id.detail_tv);
            unreadView = (ImageView) view.findViewById(R.id.msg_unread_iv);
        }
    }

    class NoMoreHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public NoMoreHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.no_data_tv);
        }
    }
}
