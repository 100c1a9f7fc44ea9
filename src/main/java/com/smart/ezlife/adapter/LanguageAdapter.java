/*
 * Lists selectable languages, held as CountrySortBean entries, with a check mark beside the
 * selected one. Binding writes the position into the row's content view tag. The adapter is that
 * view's click listener and hands the tag to the OnItemClickListener as both position and id.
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

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageHolder>
        implements View.OnClickListener {
    protected Context context;
    protected LayoutInflater inflater;

    /**
     * May be null, in which case getItemCount reports zero; getItem and binding still expect a
     * real list.
     */
    protected List<CountrySortBean> languages;

    private OnItemClickListener listener;

    public LanguageAdapter(Context context, List<CountrySortBean> languages) {
        this.context = context;
        this.languages = languages;
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public LanguageHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        View view = inflater.inflate(R.layout.item_language_select, parent, false);
        LanguageHolder holder = new LanguageHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(LanguageHolder holder, int position) {
        CountrySortBean item = languages.get(position);
        holder.nameView.setText(item.getCountryName());
        // GONE rather than INVISIBLE, so unselected rows lay out without the check image's space.
        if (item.isSelect()) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.GONE);
        }
        holder.contentView.setTag(position);
    }

    @Override
    public int getItemCount() {
        if (languages != null) {
            return languages.size();
        }
        return 0;
    }

    public CountrySortBean getItem(int position) {
        return languages.get(position);
    }

    @Override
    public void onClick(View view
    ) {
        // The tag is cast before the listener check, so it is read on every click.
        int position = (Integer) view.getTag();
        if (listener != null) {
            listener.onItemClick(view, position, position);
        }
    }

    class LanguageHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView checkView;
        View contentView;

        public LanguageHolder(View view
        ) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.language_select_tv);
            checkView = (ImageView) view.findViewById(R.id.language_select_img);
            contentView = view.findViewById(R.id.language_select_content);
            // All holders share the adapter as their click listener, so only the tag identifies
            // the row.
            contentView.setOnClickListener(LanguageAdapter.this);
        }
    }
}
