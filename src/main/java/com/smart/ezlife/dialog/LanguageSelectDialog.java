/*
 * Lists English and Chinese and marks the one stored under "current_language". Picking the
 * unmarked entry stores its code, tells the listener and posts a MessageEvent on the default
 * EventBus. Any pick then closes the dialog. The window width is set in the constructor, while the
 * list is built in onCreate on the first show.
 */
package com.smart.ezlife.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.smart.ezlife.R;
import com.smart.ezlife.adapter.LanguageAdapter;
import com.smart.ezlife.data.CountrySortBean;
import com.smart.ezlife.format.MessageEvent;
import com.smart.framework.component.HeaderListView;
import com.smart.framework.component.listener.OnItemClickListener;
import com.smart.framework.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 语言选择
 */
public class LanguageSelectDialog extends AlertDialog  implements OnItemClickListener {
    /**
     * Used to build the adapter.
     */
    private Context context;
    /**
     * Called without a null check when a new language is picked, so it must not be null.
     */
    private OnLanguageSelectListener listener;

    private HeaderListView languageList;
    private LanguageAdapter adapter;
    public LanguageSelectDialog(@NonNull Context context, OnLanguageSelectListener listener) {
        super(context, R.style.VerticalDialog);

        // Set in the constructor rather than in onCreate; the width is 85% of the screen.
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = (int) (displayMetrics.widthPixels * 0.85);
        getWindow().setAttributes(layoutParams);

        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_language_select_list);
        initViews();
        loadLanguages();
     }
    private void initViews() {
        languageList = (HeaderListView) findViewById(R.id.custom_language_select_list_rl);
    }

    /**
     * Rebuilds the adapter on each call. It needs languageList from onCreate, so it only works
     * after the first show.
     */
    public void loadLanguages() {
        // A missing or empty value leaves isZh false, so English is marked.
        String preLanguage  = PreferenceHelper.getString("current_language");

        boolean isZh = false;
        if(!TextUtils.isEmpty(preLanguage)){
            // Only exactly "zh" marks Chinese; any other code, such as "fr", marks English.
            isZh = "zh".equals(preLanguage);
        }

        // The two entries get opposite values in their last argument, so exactly one is marked
        // selected.
        List<CountrySortBean> list = new ArrayList<CountrySortBean>();
        list.add(
                new CountrySortBean(getContext().getString(R.string.lan_en),
                        null,
                        null,
                        false,
                        "en",
                        null,
                        !isZh));
        list.add(
                new CountrySortBean(getContext().getString(R.string.lan_zh),
                        null,
                        null,
                        false,
                        "zh",
                        null,
                        isZh));
        // The adapter sends item clicks back to onItemClick.
        adapter = new LanguageAdapter(context, list);
        adapter.setListener(this);
        languageList.setAdapter(adapter);

    }
    @Override
    public void onItemClick(View v, int position, int item) {
        CountrySortBean bean = adapter.getItem(position);
        // Tapping the already selected language just closes the dialog, with no save, callback or
        // event.
        if (!bean.isSelect()) {
            PreferenceHelper.putString("current_language", bean.getCountryLanguage());
            listener.onLanguageSelect(bean.getCountryLanguage());
            // Posted after the preference is written and the listener has run.
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(1, ""));
        }

        dismiss();
    }
    //语言选择回调
    public interface OnLanguageSelectListener {
        //确认并切换语言之后回调
        void onLanguageSelect(String language);
    }
}
