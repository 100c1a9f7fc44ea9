/*
 * A two-button confirmation dialog with an optional title and message. The layout is inflated and
 * bound in the constructor, so showMessage() can fill the views right after show(). Only the OK
 * and cancel buttons notify the optional ConfirmListener, and the dialog dismisses after either.
 */
package com.smart.ezlife.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.smart.ezlife.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View contentView;
    private TextView title_tv;
    private TextView content_tv;
    private ConfirmListener listener;

    public ConfirmDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyleBottomTwo);
        this.context = context;
        // Inflated at construction rather than in onCreate, so title_tv and content_tv exist
        // before the first show.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        bindViews(contentView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(contentView);
    }

    private void bindViews(View root) {
        title_tv = root.findViewById(R.id.title_tv);
        content_tv = root.findViewById(R.id.content_tv);
        root.findViewById(R.id.dialog_ok).setOnClickListener(this);
        root.findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_ok:
                if (listener != null) {
                    // The listener runs before dismiss(), so it can still read the dialog. With no
                    // listener set, the buttons just dismiss.
                    listener.onConfirm(this);
                }
                this.dismiss();
                break;
            case R.id.dialog_cancel:
                if (listener != null) {
                    listener.onCancel(this);
                }
                this.dismiss();
                break;
        }
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void showMessage(String title, String content) {
        // show() comes first, so onCreate has set the content view before the texts and window
        // size are applied.
        super.show();
        // A null or empty title or content hides that view entirely, so it takes no space.
        if (TextUtils.isEmpty(title)) {
            title_tv.setVisibility(View.GONE);
        }else {
            title_tv.setVisibility(View.VISIBLE);
            title_tv.setText(title);
        }

        if (TextUtils.isEmpty(content)) {
            content_tv.setVisibility(View.GONE);
        }else {
            content_tv.setVisibility(View.VISIBLE);
            content_tv.setText(content);
        }

        // change the width and height of dialog
        Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参值
        // Screens up to 1440 px wide get 90% of the width and the default height. For example,
        // 1080 gives 972 px. Wider screens get half the width and 90% of the height; for example,
        // 1600 gives 800 px.
        if (d.getWidth() <= 1440) {
            p.width = (int) (d.getWidth() * 0.90);    //宽度设置为屏幕的0.9
        } else {
            p.width = (int) (d.getWidth() * 0.5);    //宽度设置为屏幕的0.5
            p.height = (int) (d.getHeight()*0.9);     //高度设置为屏幕的0.9
        }
        getWindow().setAttributes(p);     //设置生效
    }

    public interface ConfirmListener {
        void onConfirm(Dialog dialog);
        void onCancel(Dialog dialog);
    }
}
