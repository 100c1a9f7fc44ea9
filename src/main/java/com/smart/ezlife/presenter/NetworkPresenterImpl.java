/*
 * Checks whether the current Wi-Fi is on 5 GHz and reports the answer to a ToggleCallback. It also
 * builds a one-button NetworkAbnormalDialog with a fixed icon and header. Pressing the button
 * hands off to the view's Wi-Fi settings handler and closes the dialog.
 */
package com.smart.ezlife.presenter;

import android.content.Context;
import android.content.DialogInterface;

import com.smart.ezlife.R;
import com.smart.ezlife.callback.ToggleCallback;
import com.smart.ezlife.dialog.NetworkAbnormalDialog;
import com.smart.framework.util.NetworkUtil;

public class NetworkPresenterImpl implements NetworkPresenter {

    /**
     * Holds the most recently built dialog; each showDialog call replaces it.
     */
    private NetworkAbnormalDialog dialog;

    private Context context;
    private ToggleCallback view;

    public NetworkPresenterImpl(Context context, ToggleCallback callback) {
        this.context = context;
        this.view = callback;
    }

    @Override
    public void checkWifi5GHz() {
        boolean is5GHzNetWork = NetworkUtil.isWifi5GHz(context);
        // NetworkUtil is queried again on every call; no answer is cached.
        view.onNetworkChecked(is5GHzNetWork);
    }

    @Override
    public void showMessage(String title, String message, String button) {

    }

    @Override
    public void showAbnormalDialog() {
        // Always uses the same body text; showDialog is public, so other messages can reuse the
        // same dialog layout.
        String message = context.getResources().getString(R.string.con_network_abnormal_one_body_hint);
        showDialog(message);
    }

    public void showDialog(String message) {
        NetworkAbnormalDialog.Builder builder = new NetworkAbnormalDialog.Builder(context);
        builder.setTitleIcon(context.getResources().getDrawable(R.drawable.does_not_support_5g_icon));
        builder.setHeaderBackground(context.getResources().getDrawable(R.drawable.dialog_con_network_abnormal_orange_bg));
        builder.setMessage(message);
        // 确定
        builder.setOneButton(R.string.con_network_abnormal_one_btn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // onWifiSettingsChosen runs before the dialog is dismissed.
                view.onWifiSettingsChosen();
                dialog.dismiss();
            }
        });
        // A new dialog is built on every call, so the field always refers to the newest one.
        dialog = builder.create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

}
