/*
 * Runs the Wi-Fi provisioning screen for a new device. It passes the chosen network name and
 * password to an EspConnectPresenter and shows the presenter's callbacks as a stage label, a
 * percentage and a circular progress bar. currentState moves from connecting to success or
 * failure, and both the cancel button and the back key act on it. On success they post a
 * MessageEvent with code 2 and go to the main screen; while connecting they ask the presenter for
 * its abnormal-network dialog; on failure they close the screen. Each terminal callback stops the
 * presenter before changing state or finishing.
 */
package com.smart.ezlife.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.ezlife.callback.ConnectionCallback;
import com.smart.ezlife.format.MessageEvent;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.ezlife.presenter.EspConnectController;
import com.smart.ezlife.presenter.EspConnectPresenter;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.component.circleview.CircleProgressBar;
import com.smart.framework.network.crypto.AesCipher;

import org.greenrobot.eventbus.EventBus;

public class StartConnectNetworkActivity extends EventActivity implements View.OnClickListener, ConnectionCallback {
    /**
     * Plain ints used as the screen's result state; only their equality is ever tested.
     */
    private static int STATE_CONNECTING = 1;
    private static int STATE_SUCCESS = 2;
    private static int STATE_FAILED = 3;

    private TextView stateText;//连接状态
    private TextView hintText;//提示
    private Button cancelButton;//取消连接、完成
    private TextView percentText;

    private int currentState;
    private CircleProgressBar progressBar;

    // 网络连接
    private EspConnectController connector;
    /**
     * Starts as an empty string and is replaced by the "deviceType" extra, which also picks the
     * device icon.
     */
    private String deviceType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        StatusBarUtil.setStatusBarLightMode(this, Color.WHITE);
        setContentView(R.layout.activity_start_connect_network);
        deviceType = getStringExtra("deviceType");
        String selectWifiName = getStringExtra("selectWifiName");//选中的wifi
        String selectWifiPwd = getStringExtra("selectWifiPwd");//选中的wifi的密码
        // The presenter receives this activity as its callback. startScan is called only after
        // initViews, so the views exist before any progress or state callback can touch them.
        connector = new EspConnectPresenter(this, this, deviceType);

        initViews();
        // 开始扫描
        connector.startScan(selectWifiName, selectWifiPwd,"1");
        currentState = STATE_CONNECTING;
    }

    private void initViews() {
        stateText = ((TextView) findViewById(R.id.start_connect_wifi_state));
        hintText = ((TextView) findViewById(R.id.start_connect_wifi_stater_hint));
        cancelButton = ((Button) findViewById(R.id.start_connect_network_cancel_btn));
        percentText = ((TextView) findViewById(R.id.one_hundred_percent_tv));
        progressBar = ((CircleProgressBar) findViewById(R.id.start_connect_network_cap));

        ImageView iv = findViewById(R.id.device_iv);
        // The substring checks run in order, so a type containing both "light" and "plug" shows
        // the light icon. An unrecognised type also falls back to the light icon, and a null type
        // leaves the layout's default image.
        if(deviceType != null){
            if(deviceType.contains("light")){
                iv.setImageResource(R.drawable.icon_light);
            }else if(deviceType.contains("plug")){
                iv.setImageResource(R.drawable.icon_plug);
            }else if(deviceType.contains("fragrance_lamp")){
                iv.setImageResource(R.drawable.icon_lamp);
            }else if(deviceType.contains("thermometer")){
                iv.setImageResource(R.drawable.icon_thermometer);
            }else{
                iv.setImageResource(R.drawable.icon_light);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (R.id.start_connect_network_cancel_btn == view.getId()) {
            if (STATE_SUCCESS == currentState) {
                EventBus.getDefault().post(new MessageEvent(2, ""));
                goToMain();
            } else if (STATE_CONNECTING == currentState) {
                connector.showNetworkAbnormalDialog();
            } else if (STATE_FAILED == currentState) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped on destroy even when a terminal callback has already stopped
        // it, so stop is called twice on those paths.
        super.onDestroy();
        // 停止扫描
        connector.stop();
    }
    // 网络连接回调方法
    @Override
    public void onConnecting(String message) {
        ToastUtils.show(message, this);
    }

    @Override
    public void onBoundOverSocket(String data) {
        // A bind-acknowledgement JSON with code 200 is AES-encrypted and sent back to the device
        // through the presenter.
        String body = "{\"cmd\":\"bindAppRsp\",\"code\":200}";
        String sendText = AesCipher.encrypt(body, "YOUR_16B_AES_KEY");
        connector.sendMessage(sendText);
    }

    @Override
    public void onBindFailed(String message) {
        connector.stop();
        currentState = STATE_FAILED;
        updateResultState();
    }

    @Override
    public void onSocketFailed() {
        connector.stop();
        currentState = STATE_FAILED;
        updateResultState();
    }

    @Override
    public void onProgress(int progress) {
        // The text and the bar get the same raw value, so progress is on a 0 to 100 scale; for
        // example, 45 shows "45%".
        percentText.setText(progress + "%");
        progressBar.setProgress(progress);

    }

    @Override
    public void onScanTimedOut() {
        connector.stop();
        currentState = STATE_FAILED;
        updateResultState();
    }

    @Override
    public void onStopConnecting() {
        // Stopping closes this screen without showing any result state.
        connector.stop();
        finish();
    }

    @Override
    public void onBindSucceeded() {
        connector.stop();
        currentState = STATE_SUCCESS;
        percentText.setText("100%");
        // Success forces the display to 100% whatever the last reported progress was, and animates
        // the bar instead of jumping it.
        progressBar.animateToProgress(100);

        updateResultState();
    }

    @Override
    public void onStateChanged(int state) {
        // A stage other than these three leaves the label unchanged.
        if (state == EspConnectPresenter.STAGE_SCANNING) {
            stateText.setText(R.string.start_connect_step_esp);
        } else if (state == EspConnectPresenter.STAGE_CONNECTING) {
            stateText.setText(R.string.start_connect_step_app_device_socket);
        } else if (state == EspConnectPresenter.STAGE_CONFIGURING) {
            stateText.setText(R.string.start_connect_step_app_server_bind);
        }
    }

    private void updateResultState() {
        if (STATE_SUCCESS == currentState) {
            stateText.setText(R.string.start_connect_network_succ_state);
            stateText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.start_connect_wifi_suces_icon, 0, 0);
            cancelButton.setText(R.string.start_connect_network_succ_btn);
            hintText.setVisibility(View.GONE);
        } else if (STATE_CONNECTING != currentState) {
            if (STATE_FAILED == currentState) {
                stateText.setText(R.string.start_connect_network_error_state);
                stateText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.start_connect_wifi_error_icon, 0, 0);
                cancelButton.setText(R.string.start_connect_network_error_btn);
                hintText.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (STATE_SUCCESS == currentState) {
                EventBus.getDefault().post(new MessageEvent(2, ""));
                goToMain();
            } else if (STATE_CONNECTING == currentState) {
                connector.showNetworkAbnormalDialog();
            } else if (STATE_FAILED == currentState) {
                finish();
            }
            // The back key is always consumed, so it never triggers the default finish; in the
            // failure state finish is called explicitly.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
