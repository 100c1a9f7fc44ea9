/*
 * Shows and edits a device's alarm notifications: an app push switch and up to two share contacts.
 * onCreate takes the device from MyApp.navigator and finishes at once when it is missing or has no
 * id; otherwise initViews wires the views and calls loadContacts. Each contact list result resets
 * both contact rows and refills them from the first two entries, and every successful add, delete
 * or contact push change reloads the list. Tapping edit_tv toggles an edit mode, tracked in that
 * view's tag, that swaps the push switches for add and delete buttons. Adding goes through an
 * AddContactDialog, which onActivityResult can fill with a picked number or country.
 */
package com.smart.ezlife.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.smart.ezlife.MyApp;
import com.smart.ezlife.R;
import com.smart.ezlife.api.DeviceManageApi;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.api.ShareContactApi;
import com.smart.ezlife.data.DeviceBean;
import com.smart.ezlife.data.DeviceConfig;
import com.smart.ezlife.data.model.BaseData;
import com.smart.ezlife.data.model.DeviceUserListData;
import com.smart.ezlife.dialog.AddContactDialog;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.SCheckBox;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.util.PreferenceHelper;

public class DeviceAlarmNotificationActivity extends EventActivity implements View.OnClickListener, SCheckBox.OnCheckedChangeListener {
    /**
     * onActivityResult matches this code and passes the phone number read from the returned
     * contact Uri into the open dialog.
     */
    private static final int REQUEST_ADD_CONTACT = 1000;

    /**
     * The shared MyApp.navigator instance; a confirmed push change is written back into it with
     * setConfig, so other code holding this object sees the new value.
     */
    private DeviceBean device;
    /**
     * Taken from the intent and used for every contact call, while the config call uses
     * device.getDeviceID() instead.
     */
    private String deviceId;

    private ShareContactApi contactManager;
    private DeviceManageApi deviceConfigService;

    private TextView editButton;
    private SCheckBox appPushCheckbox;
    private SCheckBox contact1PushCheckbox;
    private SCheckBox contact2PushCheckbox;
    private TextView contact1TipView;
    private TextView contact2TipView;
    private TextView contact1View;
    private TextView contact2View;
    private TextView contact1EditView;
    private TextView contact2EditView;
    private TextView limitTipView;

    /**
     * Created on the first add tap and reused after that; set back to null after a successful add
     * so the next add starts with a new dialog. onActivityResult fills it only while it is
     * non-null.
     */
    private AddContactDialog contactPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.color_23232c));

        setContentView(R.layout.activity_alarm_notification);

        deviceId = getIntent().getStringExtra("deviceID");

        device = MyApp.navigator;

        // Without a device that has an id there is nothing to configure, so the screen closes
        // before any view is wired.
        if (device != null && !TextUtils.isEmpty(device.getDeviceID())) {
            initViews();
        } else {
            finish();
        }
    }

    private void initViews() {
        editButton = findViewById(R.id.edit_tv);

        appPushCheckbox = findViewById(R.id.app_push_checkbox);
        DeviceConfig config = device.getConfig();
        // The listener is attached after the starting state is set, so setting that state cannot
        // reach onCheckedChanged.
        appPushCheckbox.setChecked(config.getReceivePush() == 1);
        appPushCheckbox.setOnCheckedChangeListener(this);
        contact1PushCheckbox = findViewById(R.id.alarm_notification_contact_1_push_checkbox);
        contact2PushCheckbox = findViewById(R.id.alarm_notification_contact_2_push_checkbox);

        contact1TipView = findViewById(R.id.alarm_notification_contact_1_tip_tv);
        contact2TipView = findViewById(R.id.alarm_notification_contact_2_tip_tv);
        contact1View = findViewById(R.id.alarm_notification_contact_1_tv);
        contact2View = findViewById(R.id.alarm_notification_contact_2_tv);
        contact1EditView = findViewById(R.id.alarm_notification_contact_1_edit_tv);
        contact2EditView = findViewById(R.id.alarm_notification_contact_2_edit_tv);

        contactManager = new ShareContactApi(this);

        deviceConfigService = new DeviceManageApi(this);

        loadContacts();

        limitTipView = findViewById(R.id.limit_tip_tv);
        String tip = getString(R.string.contact_count_limit_tip);
        SpannableString s = new SpannableString(tip);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent data = new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse("mailto:service@mail.example"));
                // startActivity throws when no app handles a mailto intent; the exception is
                // caught and logged, so the tap just does nothing.
                try {
                    startActivity(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ForegroundColorSpan fSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_4e7ee6));
        UnderlineSpan uSpan = new UnderlineSpan();
        // The last 26 characters of the tip form the clickable mail link
        int end = tip.length();
        int start = end - 26;
        // All three spans cover the same range: with a 70-character tip they run from index 44 to
        // 70. The tip text must end with the 26-character link for the highlight to land on it.
        s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(fSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(uSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        limitTipView.setText(s);
        // A ClickableSpan only gets taps when the TextView uses LinkMovementMethod; the
        // transparent highlight hides the press background on the link.
        limitTipView.setMovementMethod(LinkMovementMethod.getInstance());
        limitTipView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    private void loadContacts() {
        contactManager.getShareContactList(deviceId, new ResultCallback<DeviceUserListData>() {
            @Override
            public void onSuccess(DeviceUserListData c) {
                if (c != null && c.isSuccess()) {
                    // Each successful load first leaves edit mode, then clears both rows, their
                    // tags and their switch listeners, so a removed contact does not linger.
                    // Because listeners are detached, the setChecked calls below cannot fire
                    // updateShareContact.
                    setEditMode(false);

                    contact1TipView.setText(R.string.contact_1);
                    contact2TipView.setText(R.string.contact_2);
                    contact1View.setText(null);
                    contact2View.setText(null);
                    contact1EditView.setTag(null);
                    contact2EditView.setTag(null);

                    contact1PushCheckbox.setVisibility(View.GONE);
                    contact2PushCheckbox.setVisibility(View.GONE);
                    contact1PushCheckbox.setOnCheckedChangeListener(null);
                    contact2PushCheckbox.setOnCheckedChangeListener(null);

                    // Only the first two entries are shown and a third breaks the loop; an empty
                    // list leaves both rows cleared. An entry with an empty contact fills its row
                    // but shows no push switch.
                    for (int index = 0, count = c.data.size(); index < count; index++) {
                        DeviceUserListData.DeviceUserBean bean = c.data.get(index);
                        if (index == 0) {
                            contact1View.setText(bean.contact);
                            // The tag keeps the contact value so the delete path in onClick can
                            // read it from the tapped view.
                            contact1EditView.setTag(bean.contact);

                            if(!TextUtils.isEmpty(bean.contact)) {
                                contact1PushCheckbox.setChecked(bean.receiveAlarm == 1);
                                contact1PushCheckbox.setOnCheckedChangeListener(DeviceAlarmNotificationActivity.this);
                                contact1PushCheckbox.setVisibility(View.VISIBLE);
                            }
                        } else if (index == 1) {
                            contact2View.setText(bean.contact);
                            contact2EditView.setTag(bean.contact);

                            if(!TextUtils.isEmpty(bean.contact)) {
                                contact2PushCheckbox.setChecked(bean.receiveAlarm == 1);
                                contact2PushCheckbox.setOnCheckedChangeListener(DeviceAlarmNotificationActivity.this);
                                contact2PushCheckbox.setVisibility(View.VISIBLE);
                            }
                        } else {
                            break;
                        }
                    }
                } else {
                    ToastUtils.show(R.string.network_framework_data_error, DeviceAlarmNotificationActivity.this);
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.show(R.string.network_framework_data_error, DeviceAlarmNotificationActivity.this);
            }
        });
    }

    /**
     * Edit mode stores "editing" in edit_tv's tag, and onClick uses the tag to toggle. In edit
     * mode an empty row offers a green add button and a filled row a red delete button, and all
     * push switches are hidden. Leaving edit mode shows the app switch, and each contact switch
     * only when its row has text.
     */
    private void setEditMode(boolean isEditMode) {
        if (isEditMode) {
            editButton.setText(R.string.done);
            editButton.setTag("editing");

            contact1EditView.setVisibility(View.VISIBLE);
            contact2EditView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(contact1View.getText())) {
                contact1EditView.setText(R.string.add);
                contact1EditView.setBackgroundColor(getResources().getColor(R.color.color_1bac2c));
            } else {
                contact1EditView.setText(R.string.time_data_item_delete);
                contact1EditView.setBackgroundColor(getResources().getColor(R.color.color_ff4a4a));
            }
            if (TextUtils.isEmpty(contact2View.getText())) {
                contact2EditView.setText(R.string.add);
                contact2EditView.setBackgroundColor(getResources().getColor(R.color.color_1bac2c));
            } else {
                contact2EditView.setText(R.string.time_data_item_delete);
                contact2EditView.setBackgroundColor(getResources().getColor(R.color.color_ff4a4a));
            }

            appPushCheckbox.setVisibility(View.GONE);
            contact1PushCheckbox.setVisibility(View.GONE);
            contact2PushCheckbox.setVisibility(View.GONE);
        } else {
            editButton.setText(R.string.edit);
            editButton.setTag(null);

            contact1EditView.setVisibility(View.GONE);
            contact2EditView.setVisibility(View.GONE);

            appPushCheckbox.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(contact1View.getText())) {
                contact1PushCheckbox.setVisibility(View.VISIBLE);
            } else {
                contact1PushCheckbox.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(contact2View.getText())) {
                contact2PushCheckbox.setVisibility(View.VISIBLE);
            } else {
                contact2PushCheckbox.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.alarm_notification_contact_1_edit_tv || id == R.id.alarm_notification_contact_2_edit_tv) {
            // The row's shown text decides the action: an empty row opens the add dialog, and a
            // filled row deletes the contact stored in the tapped view's tag.
            if ((v.getId() == R.id.alarm_notification_contact_1_edit_tv && TextUtils.isEmpty(contact1View.getText()))
                    || (v.getId() == R.id.alarm_notification_contact_2_edit_tv && TextUtils.isEmpty(contact2View.getText()))) {
                if (contactPicker == null) {
                    contactPicker = new AddContactDialog(this, (name, contact, countryCode) -> {
                        addContact(name, contact, countryCode);
                    });
                }
                String account = PreferenceHelper.getString("user_account");
                // A missing stored account is passed as "" so the dialog always gets a string.
                contactPicker.showFor(account == null ? "" : account);
            } else {
                // On success the list is reloaded, which also leaves edit mode through
                // loadContacts.
                contactManager.removeShareContact(deviceId, (String) v.getTag(), new ResultCallback<BaseData>() {
                    @Override
                    public void onSuccess(BaseData b) {
                        if (b != null && b.isSuccess()) {
                            ToastUtils.show(R.string.success, getApplication());
                            loadContacts();
                        } else {
                            ToastUtils.show(R.string.fail, getApplication());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastUtils.show(R.string.fail, getApplication());
                    }
                });
            }
        } else if (id == R.id.edit_tv) {
            // A null tag means the screen is not in edit mode, so the tap enters it; any tag
            // leaves it.
            if (v.getTag() == null) {
                setEditMode(true);
            } else {
                setEditMode(false);
            }
        }
    }

    private void addContact(String name, String contact, String countryCode) {
        // The dialog is dropped only after the server confirms the add; on failure it stays so its
        // values can be reused.
        contactManager.addShareContact(deviceId, contact, name, countryCode, new ResultCallback<BaseData>() {
            @Override
            public void onSuccess(BaseData b) {
                if (b != null && b.isSuccess()) {
                    ToastUtils.show(R.string.success, getApplication());
                    loadContacts();

                    contactPicker = null;
                } else {
                    ToastUtils.show(R.string.fail, getApplication());
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.show(R.string.fail, getApplication());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ADD_CONTACT) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                // readPhoneNumber returns null for a missing cursor or an empty result, and that
                // null is skipped by the isEmpty check below.
                final String number = readPhoneNumber(uri);
                if (!TextUtils.isEmpty(number) && contactPicker != null) {
                    contactPicker.setContactNumber(number);
                }
            }
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK && contactPicker != null) {
                // Reads the "countryName" and "countryNumber" extras and passes both to the open
                // dialog.
                Bundle bundle = data.getExtras();
                String country = bundle.getString("countryName");
                String code = bundle.getString("countryNumber");
                contactPicker.setCountryAndContact(country, code);
            }
        }
    }

    /**
     * Queries the returned Uri and reads the "data1" column of the first row; it returns null when
     * the query gives no cursor or no rows, and closes any cursor it opened.
     */
    private String readPhoneNumber(Uri uri) {
        final Cursor cursor = getContentResolver().query(uri, null,
                null, null, null);
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
        } else {
            return null;
        }
        String phoneNum = cursor.getString(cursor.getColumnIndex("data1"));

        if (TextUtils.isEmpty(phoneNum)) {
            phoneNum = cursor.getString(cursor.getColumnIndex("data1"));

        }

        cursor.close();
        return phoneNum;
    }

    @Override
    public void onCheckedChanged(View buttonView, boolean isChecked) {
        if(buttonView == appPushCheckbox) {
            final DeviceConfig config = device.getConfig();
            // A request is sent only when the new state differs from the stored one, so setting
            // the switch to its current value sends nothing.
            if ((isChecked ? 1 : 0) != config.getReceivePush()) {
                // A copy is changed and sent so the device's own config is untouched until the
                // server confirms; on failure it keeps the old value.
                final DeviceConfig newConfig = config.copy();
                newConfig.setReceivePush(isChecked ? 1 : 0);
                deviceConfigService.setDeviceConfig(device.getDeviceID(), newConfig, new ResultCallback<BaseData>() {
                    @Override
                    public void onSuccess(BaseData baseData) {
                        if (baseData != null && baseData.isSuccess()) {
                            device.setConfig(newConfig);
                            ToastUtils.show(R.string.success, getApplicationContext());
                        } else {
                            ToastUtils.show(R.string.submit_fail, getApplicationContext());
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        ToastUtils.show(errorMessage, getApplicationContext());
                    }
                });
            }
        } else if(buttonView == contact1PushCheckbox || buttonView == contact2PushCheckbox) {
            String contactNumber = null;
            if(buttonView == contact1PushCheckbox) {
                // The row's shown text serves as the contact number to update.
                contactNumber = contact1View.getText().toString();
            } else {
                contactNumber = contact2View.getText().toString();
            }
            contactManager.updateShareContact(deviceId, contactNumber, isChecked ? 1 : 0, new ResultCallback<BaseData>() {
                @Override
                public void onSuccess(BaseData b) {
                    if (b != null && b.isSuccess()) {
                        ToastUtils.show(R.string.success, getApplication());
                        // Reloading after success reads receiveAlarm from the server again, so
                        // each switch shows the stored value.
                        loadContacts();
                    } else {
                        ToastUtils.show(R.string.fail, getApplication());
                    }
                }

                @Override
                public void onFailure(String msg) {
                    ToastUtils.show(R.string.fail, getApplication());
                }
            });
        }
    }
}
