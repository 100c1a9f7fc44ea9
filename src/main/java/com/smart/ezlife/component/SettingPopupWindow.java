/*
 * Focusable popup that inflates a settings menu layout and takes its size from the constructor
 * arguments, wrapping its content by default; it also looks up the scan and add rows of that
 * layout.
 */
package com.smart.ezlife.component;

import android.app.ActionBar;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.smart.ezlife.R;

public class SettingPopupWindow extends PopupWindow implements View.OnClickListener{

    private Context context;

    private View contentView;
    private LinearLayout scanLayout;
    private LinearLayout addLayout;

    public SettingPopupWindow(Context context) {
        this(context,ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.WRAP_CONTENT);
    }

    public SettingPopupWindow(Context context,int width,int height) {
        super(context);
        this.context = context;

        // 设置可获得焦点
        this.setFocusable(true);
        // 设置弹窗外部及内部可触摸
        this.setOutsideTouchable(true);
        this.setTouchable(true);

        // Inflated without a parent, so the root's own layout size attributes are ignored and the
        // popup size comes from setWidth and setHeight below.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_my_setting_popwin, null);

        this.setContentView(contentView);
        this.setWidth(width);
        this.setHeight(height);

        // 查找view
        scanLayout = (LinearLayout) contentView.findViewById(R.id.scan);
        addLayout = (LinearLayout)  contentView.findViewById(R.id.add);



    }


    @Override
    public void onClick(View v) {
        v.getId();
    }
}
