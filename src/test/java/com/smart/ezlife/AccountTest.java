/*
 * Robolectric tests that drive the account screens through helpers inherited from CloudTest (open,
 * type, click, next, until, signUp, logIn) against StandInCloud. Each test shapes the cloud's
 * state with calls such as bindNewDevice or setUnderMaintenance. Each then walks one user path end
 * to end and waits with until for asynchronous results instead of asserting at once. The fixed
 * 360x640 dp xhdpi screen makes layout checks, such as whether a hint fits its field, repeatable.
 */
package com.smart.ezlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.smart.ezlife.activity.ChooseYourCountryActivity;
import com.smart.ezlife.activity.LoginActivity;
import com.smart.ezlife.activity.ProfileActivity;
import com.smart.ezlife.adapter.CityAdapter;
import com.smart.ezlife.config.ServerConfig;
import com.smart.framework.component.LabelEdit;
import com.smart.framework.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.cloud.StandInCloud;

/** Sign up, forgot password, log in and the home screen's device list, against the stand-in cloud, on the start's screen. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest extends CloudTest {

    /** CloudTest.setPassword, once the password's hint is seen whole. */
    private static Activity setPasswordWithWholeHint(Activity screen, String account, String password) {
        // The text area is the field width minus both compound paddings; the hint's measured width
        // must fit into it, else the assertion fails before any password is set.
        EditText field = screen.findViewById(R.id.user_set_password).findViewById(R.id.label_edit_text);
        assertTrue(field.getPaint().measureText(field.getHint().toString())
                <= field.getWidth() - field.getCompoundPaddingLeft() - field.getCompoundPaddingRight());
        return setPassword(screen, account, password);
    }

    @Test
    public void signUpLogsInToAnEmptyHomeScreenThatALanguageChangeKeeps() {
        Activity home = signUp("new@example.com", "secret1");
        assertEquals(SingleMainActivity.class, home.getClass());
        // Polled with until, since the content turns visible only after the sign-up's asynchronous
        // loading.
        until(() -> home.findViewById(R.id.single_main_content_rl).getVisibility() == View.VISIBLE);

        // The profile's language recreates every open screen; the account stays logged in and its home lists its device.
        StandInCloud.bindNewDevice("new@example.com", "plug_yt1");
        destroyFinished();
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        // Picks the dialog's second language and then its first, so each pass is a real change and
        // the test ends on the first entry.
        for (int language : new int[] {1, 0}) {
            click(profile.get(), R.id.my_language_btn);
            ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_language_select_list_rl))
                    .findViewHolderForAdapterPosition(language).itemView.findViewById(R.id.language_select_content).performClick();
            // Runs the main-thread work the choice queued before the next click looks the dialog
            // up again.
            ShadowLooper.idleMainLooper();
        }
        // A freshly opened home screen must list the one device bound above, so the account stayed
        // logged in through both changes.
        RecyclerView list = open(SingleMainActivity.class, null).findViewById(R.id.single_main_list_hlv);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aPhoneAccountSignsUpAndLogsInWithTheChosenCountry() {
        Intent choose = new Intent().putExtra("PageName", LoginActivity.PAGE_NAME).putExtra("currentOption", "");
        ChooseYourCountryActivity chooser = open(ChooseYourCountryActivity.class, choose);
        RecyclerView countries = chooser.findViewById(R.id.rv);
        // The index of China is searched for rather than fixed; the list must contain China, or
        // getItem runs past its end.
        int china = 0;
        while (!"China".equals(((CityAdapter) countries.getAdapter()).getItem(china).getCountryName())) {
            china++;
        }
        countries.scrollToPosition(china);
        // Idle time lets the scroll lay China's row out, since findViewHolderForAdapterPosition
        // gives null for a position that is not laid out.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        countries.findViewHolderForAdapterPosition(china).itemView.performClick();
        // The chooser hands the dialling code back as its result extra; China's is +86.
        assertEquals("+86", shadowOf(chooser).getResultIntent().getStringExtra("countryNumber"));

        // The code screen takes the bare number, while the account set with the password carries
        // the code: "+86" + "13800001111".
        assertEquals(SingleMainActivity.class, setPasswordWithWholeHint(codeScreen("13800001111"), "+8613800001111", "phone12").getClass());
        assertEquals(SingleMainActivity.class, logIn("13800001111", "phone12").getClass());
    }

    @Test
    public void forgotPasswordSetsANewOne() {
        signUp("forgot@example.com", "first11");
        // A minute later: the sign-up's 60 s resend countdown for this account is over.
        PreferenceHelper.removePref("countdown_forgot@example.com");
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.user_login_account, "forgot@example.com");
        click(login, R.id.user_login_forgot_pwd_btn);
        Activity forgot = next(login);
        click(forgot, R.id.sign_up_next_btn);
        // next(forgot) is the screen the button opened; logging in with "second2" afterwards
        // checks the new password was stored.
        assertEquals(SingleMainActivity.class, setPasswordWithWholeHint(next(forgot), "forgot@example.com", "second2").getClass());
        assertEquals(SingleMainActivity.class, logIn("forgot@example.com", "second2").getClass());
    }

    @Test
    public void logInShowsTheDevicesAndAWrongPasswordShowsTheServersMessage() {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.user_login_account, "demo@example.com");
        type(login, R.id.user_login_pwd, "wrong12");
        click(login, R.id.user_login_btn);
        until(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        // No screen was started, so the wrong password leaves the user on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        Activity home = logIn("demo@example.com", "demo123");
        RecyclerView list = home.findViewById(R.id.single_main_list_hlv);
        // StandInCloud's demo account is expected to hold four devices.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertNotNull(list.getAdapter());
    }

    @Test
    public void aLogInTriedDuringMaintenanceGoesThroughOnceItEnds() throws InterruptedException {
        // A first start (no key yet) while the cloud answers 503: the key is asked for three times in vain.
        LoginActivity login = open(LoginActivity.class, null);
        // Removed after the screen opens, so the click below starts without a stored key.
        PreferenceHelper.removePref("key_secret");
        type(login, R.id.user_login_account, "demo@example.com");
        type(login, R.id.user_login_pwd, "demo123");
        // try/finally ends maintenance even when a step throws, so later tests do not meet a cloud
        // answering 503.
        StandInCloud.setUnderMaintenance(true);
        try {
            click(login, R.id.user_login_btn);
            // 40 rounds of 50 ms give about 2 s of real time for the background requests to fail
            // and for their main-thread callbacks to run.
            for (int i = 0; i < 40; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
        } finally {
            StandInCloud.setUnderMaintenance(false);
        }
        // With every key request failing, the first click starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        click(login, R.id.user_login_btn);
        // Maintenance is over, so the second click gets through; next(login) is the screen it
        // started.
        assertEquals(SingleMainActivity.class, next(login).getClass());
    }

    @Test
    public void aNetworkFailureShowsTheErrorViewAndATapReloads() {
        // Logged in first so the home screen opened below loads for a real account.
        logIn("demo@example.com", "demo123").finish();
        String api = ServerConfig.apiBaseUrl;
        // Port 9 on the loopback address normally has no listener, so each request fails with a
        // connection error.
        ServerConfig.apiBaseUrl = "http://127.0.0.1:9/ezlife/";
        SingleMainActivity home = open(SingleMainActivity.class, null);
        View error = home.findViewById(R.id.error_view);
        until(() -> error.getVisibility() == View.VISIBLE);
        // The real base URL is back before the tap, so the reload reaches StandInCloud again.
        ServerConfig.apiBaseUrl = api;
        click(home, R.id.error_view);
        RecyclerView list = home.findViewById(R.id.single_main_list_hlv);
        // After the tap the list reappears with the demo account's four devices.
        until(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 4);
    }

    /** A field that a layout declares for e-mail takes text; with no listener, a field typed in and cleared has no value. */
    @Test
    public void anEmailFieldTakesTextAndAClearedFieldHasNoValue() {
        // The attribute set passes labelEditInputType "email" as a layout would, so LabelEdit's
        // own attribute parsing is what gets checked.
        LabelEdit email = new LabelEdit(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.labelEditInputType, "email").build());
        EditText field = email.findViewById(R.id.label_edit_text);
        // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS is 0x01 | 0x20 = 0x21.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, field.getInputType());
        email.setText("new@example.com");
        assertTrue(email.getLabelEditHasValue());
        // Setting "" must clear the has-value flag again, not leave it set by the earlier text.
        email.setText("");
        assertFalse(email.getLabelEditHasValue());
    }
}
