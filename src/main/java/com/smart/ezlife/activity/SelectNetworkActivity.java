/*
 * Lets the user choose the Wi-Fi network and enter its password before device setup continues.
 * Each resume reads the current SSID. If the SSID can't be read and location permission is missing
 * on Android M or later, the screen asks for that permission once. Otherwise it shows the name and
 * any password saved for that SSID, and registers a receiver that refreshes both fields as Wi-Fi
 * connects or drops. Tapping next stores the password encrypted under a key derived from the SSID
 * and asks the presenter for a 5 GHz check. onNetworkChecked then either shows the presenter's
 * dialog or opens StartConnectNetworkActivity with the name and password.
 */
package com.smart.ezlife.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.ezlife.format.WifiUtils;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.ezlife.presenter.NetworkPresenter;
import com.smart.ezlife.presenter.NetworkPresenterImpl;
import com.smart.ezlife.callback.ToggleCallback;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.LabelEdit;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.network.crypto.AesCipher;
import com.smart.framework.util.PreferenceHelper;

public class SelectNetworkActivity extends EventActivity implements View.OnClickListener, ToggleCallback {
    /**
     * Request code that onRequestPermissionsResult matches, used for both the onResume request and
     * the receiver's request.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 300;
    /**
     * Read once from the launching intent and only passed on to StartConnectNetworkActivity in
     * onNetworkChecked.
     */
    private String deviceType = "";
    private NetworkPresenter presenter;
    private TextView wifiNameView;
    private LabelEdit passwordEdit;
    private ImageView togglePasswordButton;
    private Button nextButton;

    /**
     * Tracks whether the password field shows plain text; only the toggle button's click handler
     * flips it, together with the icon and the input mode.
     */
    private boolean passwordVisible = false;
    /**
     * Stops a second location-permission request while one is pending. It is set just before each
     * request (in onResume or in the receiver) and cleared when the result arrives.
     */
    private boolean permissionRequested = false;
    /**
     * Non-null only between the resume that registered it and the next onPause; a fresh instance
     * is created on each such resume.
     */
    private WifiStateReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.product_color));
        setContentView(R.layout.activity_select_network);

        deviceType = getStringExtra("deviceType");
        presenter = new NetworkPresenterImpl(this, this);
        bindViews();

        // The listener's boolean is ignored; the button state is recomputed from both fields on
        // every password change.
        passwordEdit.setLabelEditTextWatcherListener(b -> updateNextButtonState(b));
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
        passwordEdit.setOnEditorActionListener((textView, i, keyEvent) ->
                onPasswordEditorAction(textView, i, keyEvent));
    }

    /**
     * The button is enabled when the name is non-empty and the password has at least 8 characters.
     * For example, name Home with abc12345 enables it, while abc1234 (7 characters) disables it.
     */
    private void updateNextButtonState(boolean b){
        if (wifiNameView.getText().length() > 0 && passwordEdit.getText().length() >= 8) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    /**
     * Turns the keyboard's Go action into a click on the next button, so it fires only when the
     * 8-character rule has enabled the button. A null keyEvent (soft keyboard) or a key-up clicks;
     * a key-down does nothing, so one hardware press doesn't click twice. It returns false, so the
     * event is not consumed and the editor still handles the action.
     */
    private boolean onPasswordEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            if ((keyEvent == null) || (keyEvent.getAction() == KeyEvent.ACTION_UP)) {
                if (nextButton.isEnabled()){
                    nextButton.performClick();
                }
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        String currentSsid = WifiUtils.getCurrentSsid(this.getApplicationContext());
        // A permission request is made only when all four hold: the SSID is empty or unknown, the
        // API level is M or higher, fine location is not granted, and no request is pending. In
        // that branch neither the fields nor the receiver are set up.
        if ((TextUtils.isEmpty(currentSsid) || currentSsid.contains("<unknown ssid>"))
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !(ContextCompat.checkSelfPermission(this.getApplication(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && !permissionRequested) {
            // Set before asking, so a repeated resume or a connectivity broadcast doesn't start a
            // second request while the dialog is open.
            permissionRequested = true;
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE_LOCATION_PERMISSION);
        } else {
            showSavedWifi(currentSsid);
            // onReceive acts only on the connectivity-change action, so the other Wi-Fi and
            // supplicant actions are delivered but ignored.
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
            filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
            networkReceiver = new WifiStateReceiver();
            registerReceiver(networkReceiver,filter);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        // Clearing the flag lets a later resume or broadcast ask again. Denial, or an empty result
        // array, closes the screen. On a grant the fields are filled here, but the receiver is
        // registered only by a later onResume.
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            permissionRequested = false;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String currentSsid = WifiUtils.getCurrentSsid(this.getApplicationContext());
                showSavedWifi(currentSsid);
            } else {
                finish();
            }
        }
    }

    /**
     * Null, an empty SSID or one containing <unknown ssid> clears both fields. Otherwise the saved
     * password is looked up under the decimal hashCode of the unquoted SSID, the same key onClick
     * writes to. For example, Home hashes to 2255103. A lookup that decrypts to an empty value
     * leaves whatever password is already in the field.
     */
    private void showSavedWifi(String currentSsid) {
        if (!TextUtils.isEmpty(currentSsid) && !currentSsid.contains("<unknown ssid>")) {
            // A UTF-8 SSID is reported in quotes, for example "Home" with quotes becomes Home: the
            // first character and everything from the last quote onward are dropped. Any other
            // SSID comes without quotes and is shown as it is.
            String ssid = currentSsid.startsWith("\"") && currentSsid.endsWith("\"") ? currentSsid.substring(1, currentSsid.lastIndexOf("\"")) : currentSsid;
            wifiNameView.setText(ssid);
            String cipherPwd = PreferenceHelper.getString(String.valueOf(ssid.hashCode()));
            // Decrypted with the same key_secret value that onClick encrypts with, so a password
            // saved by a tap here can be read back on a later visit.
            String decrypt = AesCipher.decrypt(cipherPwd, PreferenceHelper.getRsaTransformed("key_secret", true));
            if (!TextUtils.isEmpty(decrypt)) {
                passwordEdit.setText(decrypt);
                passwordEdit.moveCursorToEnd();
            }
        } else {
            wifiNameView.setText("");
            passwordEdit.setText("");
        }
        // Applies the same name and 8-character rule as updateNextButtonState right after this
        // method changes the fields.
        if (wifiNameView.getText().length() > 0 && passwordEdit.getText().length() >= 8) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
        // Null until a resume has registered the receiver, and again once it is unregistered.
        if(networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    /**
     * The name text, its surrounding row and the list button all open Wi-Fi settings. The toggle
     * swaps the icon and the input mode in the same step, so the icon always matches
     * passwordVisible.
     */
    private void bindViews() {
        wifiNameView = findViewById(R.id.select_wifi_name);
        passwordEdit = findViewById(R.id.select_wifi_password);
        togglePasswordButton = findViewById(R.id.select_pwd_edie_btn);
        togglePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passwordVisible) {
                    togglePasswordButton.setImageResource(R.drawable.show_password_icon);
                    passwordEdit.setPasswordInput();
                    passwordVisible = false;
                } else {
                    togglePasswordButton.setImageResource(R.drawable.hidden_password_icon);
                    passwordEdit.showPlainText();
                    passwordVisible = true;
                }
            }
        });

        findViewById(R.id.select_wifi_name_rl).setOnClickListener(this);
        findViewById(R.id.select_wifi_name).setOnClickListener(this);
        findViewById(R.id.select_wifi_list_btn).setOnClickListener(this);
        nextButton = findViewById(R.id.add_device_next_btn);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_wifi_list_btn:
            case R.id.select_wifi_name:
            case R.id.select_wifi_name_rl:
                openWifiSettings();
                break;
            case R.id.add_device_next_btn:
                // Only a non-empty password is required here. The 8-character minimum comes from
                // the button's enabled state. The password is saved for this SSID on every tap,
                // regardless of what checkWifi5GHz later reports.
                if (!TextUtils.isEmpty(wifiNameView.getText().toString()) && !TextUtils.isEmpty(passwordEdit.getText())) {
                    // This activity passes itself to the presenter as ToggleCallback; a check
                    // result is handled in onNetworkChecked, not here.
                    presenter.checkWifi5GHz();
                    String secret = PreferenceHelper.getRsaTransformed("key_secret", true);
                    String cipherPwd = AesCipher.encrypt(passwordEdit.getText(), secret);
                    // Stored under the SSID's hashCode key, overwriting any password saved earlier
                    // for the same network name.
                    PreferenceHelper.putString(String.valueOf(wifiNameView.getText().toString().hashCode()), cipherPwd);
                } else {
                    ToastUtils.show(R.string.wifi_input_password, SelectNetworkActivity.this);
                }
                break;
        }
    }

    @Override
    public void onToggleName(String s) {
        ToastUtils.show(s, SelectNetworkActivity.this);
    }

    @Override
    public void onWifiSettingsChosen() {
        openWifiSettings();
    }

    @Override
    public void onNetworkChecked(boolean is5GHz) {
        if (is5GHz) {
            presenter.showAbnormalDialog();
        } else {
            Intent intent = new Intent(this, StartConnectNetworkActivity.class);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("selectWifiName", wifiNameView.getText().toString());
            intent.putExtra("selectWifiPwd", passwordEdit.getText());
            startActivity(intent);
        }
    }

    /**
     * Opens the system Settings Wi-Fi page by explicit component name; builds older than Honeycomb
     * use a different class name for that page.
     */
    private void openWifiSettings() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.setClassName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
        } else {
            intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
        }
        startActivity(intent);
    }

    /**
     * Handles only connectivity broadcasts for Wi-Fi networks. On CONNECTED it finds the SSID,
     * asks for location permission under the same guard as onResume if the SSID is unreadable, and
     * then refreshes the fields. On DISCONNECTED it clears them; other states are ignored.
     */
    class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        // The extra info may carry the SSID in quotes, which showSavedWifi strips.
                        // An empty value falls back to WifiUtils.
                        String ssid = networkInfo.getExtraInfo();
                        if (TextUtils.isEmpty(ssid)) {
                            ssid = WifiUtils.getCurrentSsid(SelectNetworkActivity.this.getApplicationContext());
                        }
                        if (TextUtils.isEmpty(ssid) || ssid.contains("<unknown ssid>")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !(ContextCompat.checkSelfPermission(SelectNetworkActivity.this.getApplication(),
                                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && !permissionRequested) {
                                permissionRequested = true;
                                ActivityCompat.requestPermissions(SelectNetworkActivity.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        REQUEST_CODE_LOCATION_PERMISSION);
                            }
                        }
                        // Runs even just after a permission request, so an unreadable SSID blanks
                        // both fields until the permission result fills them again.
                        showSavedWifi(ssid);
                    } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                        showSavedWifi(null);
                    }
                }
            }
        }
    }
}
