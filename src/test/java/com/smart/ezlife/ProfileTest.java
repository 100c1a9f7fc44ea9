/*
 * Robolectric tests drive the profile screen, and the screens it opens, against StandInCloud,
 * checking both what the app shows and what the server side records. Each test logs in through
 * LoginActivity with profile(), then clicks views, taps dialogs and hands back activity results,
 * waiting with until for asynchronous replies. Server-side effects are read from System.out:
 * readConsole copies it into a buffer before each test, restoreConsole puts it back afterwards,
 * and untilConsole polls that buffer for a line. Helpers such as text, head, icon and shows read
 * back the screen, and load plays the WebView engine for the web pages.
 */
package com.smart.ezlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.smart.ezlife.activity.ChangePasswordActivity;
import com.smart.ezlife.activity.FeedbackActivity;
import com.smart.ezlife.activity.LoginActivity;
import com.smart.ezlife.activity.ProfileActivity;
import com.smart.ezlife.activity.SettingsActivity;
import com.smart.ezlife.activity.WebActivity;
import com.smart.ezlife.config.ServerConfig;
import com.smart.ezlife.dialog.DownloadDialog;
import com.smart.ezlife.dialog.UpgradeDialog;
import com.smart.framework.component.CheckBoxView;
import com.smart.framework.util.CameraHelper;
import com.smart.framework.util.PreferenceHelper;
import com.smart.framework.util.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import standin.cloud.StandInCloud;

/** The profile screen's jobs (account, head picture, language, password, feedback, pages, upgrade, log out). */
public class ProfileTest extends CloudTest {
    /**
     * JUnit builds a new instance for each test, so this buffer holds only the current test's
     * output; untilConsole can match a line printed at any earlier point in the test, not only
     * after the last action.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    /**
     * The System.out that was in place before the test, kept so output still reaches the real
     * console and so restoreConsole can put it back.
     */
    private PrintStream out;

    /** The cloud's console is read as well as printed. */
    @Before
    public void readConsole() {
        out = System.out;
        // Each byte goes first to the original stream and then into console; autoflush makes
        // println output reach both without an explicit flush.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                console.write(b);
            }
        }, true));
    }

    @After
    public void restoreConsole() {
        // System.out is shared by the whole JVM, so without this later tests would keep writing
        // into this instance's buffer.
        System.setOut(out);
    }

    private void untilConsole(String line) {
        // A plain substring test on the whole buffer, so a prefix such as "...: head/" matches
        // whatever file name follows it.
        until(() -> console.toString().contains(line));
    }

    /** Logs in as the demo account and opens the profile, as the home screen's menu does. */
    private static ActivityController<ProfileActivity> profile(String password) {
        // setup() runs the login screen through create, start and resume, so its views exist
        // before anything is typed into them.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        type(login, R.id.user_login_account, "demo@example.com");
        type(login, R.id.user_login_pwd, password);
        click(login, R.id.user_login_btn);
        // A login counts as done once the login screen starts any next activity; which activity
        // that is does not matter here.
        until(() -> shadowOf(login).getNextStartedActivity() != null);
        screen.pause().stop().destroy();
        // The profile is built fresh, without the intent the login screen started.
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        // Runs the work the profile posted during setup, so callers start from a settled screen.
        ShadowLooper.idleMainLooper();
        return profile;
    }

    private static String text(Activity screen, int id) {
        // A view of another type fails with ClassCastException, and a missing id with
        // NullPointerException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a view of the dialog shown last. */
    private static void tapInDialog(int id) {
        // The main looper's clock is moved 600 ms first, so delayed work that shows the dialog has
        // run before getLatestDialog is read; the idle after the click runs what the click posted.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The head picture's controller, which names the picture's address. */
    private static String head(Activity profile) {
        // Relies on the controller's toString naming the image URI; a null controller gives
        // "null", which never matches an address.
        return String.valueOf(((SimpleDraweeView) profile.findViewById(R.id.user_head_imv)).getController());
    }

    @Test
    public void theAccountHeadPictureAndSmsCreditShow() {
        ProfileActivity profile = profile("demo123").get();
        // The account and its picture come with one reply, the SMS credit with another.
        until(() -> text(profile, R.id.remainder_sms_tv).equals("SMS left: 0")
                && "demo@example.com".equals(text(profile, R.id.user_phone_number))
                && head(profile).contains(ServerConfig.resolveUrl("head/"))
                && ((SimpleDraweeView) profile.findViewById(R.id.user_head_imv)).getHierarchy().hasImage());
    }

    @Test
    public void aPictureFromTheGalleryIsCroppedAndUploaded() throws Exception {
        ProfileActivity profile = profile("demo123").get();
        // As a user does, the picture is changed once the profile has shown the one it has.
        until(() -> head(profile).contains(ServerConfig.resolveUrl("head/")));
        ShadowActivity shadow = shadowOf(profile);
        click(profile, R.id.user_head_imv);
        tapInDialog(R.id.photo_album_ll);
        // Reading the started intent takes it off the shadow's queue, so the next call returns the
        // crop request.
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The gallery hands back a picture; the crop writes its output where the intent says.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(CameraHelper.getCameraFileUri(), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The crop activity never runs under Robolectric, so the test writes its output itself: a
        // 40×40 JPEG at the file behind getCameraFileUri, which the crop intent was just checked
        // to target.
        try (OutputStream file = new FileOutputStream(CameraHelper.IMAGE_DIR + "camera_file.jpg")) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
        // The upload is confirmed on the server side first; the toast and the head's controller
        // then confirm it on the screen.
        untilConsole("head picture of demo@example.com: head/");
        until(() -> "success".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(head(profile).contains("camera_file.jpg"));

        // A second profile screen reads the head picture from the server again, without a new
        // login.
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Excluding "default" makes the check pass only once the uploaded picture, not a default
        // head, is shown.
        until(() -> head(again).contains(ServerConfig.resolveUrl("head/")) && !head(again).contains("default"));

        // The camera writes its picture into the file that the crop then reads.
        click(again, R.id.user_head_imv);
        tapInDialog(R.id.photograph_ll);
        ShadowActivity.IntentForResult camera = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(CameraHelper.getCameraFileUri(), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The camera hands back no data; the app must go on from the EXTRA_OUTPUT file alone.
        shadowOf(again).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult cropAgain = shadowOf(again).getNextStartedActivityForResult();
        // The crop reads the very file the camera wrote.
        assertEquals(CameraHelper.getCameraFileUri(), cropAgain.intent.getData());
        // A cancelled crop keeps the picture the profile has.
        shadowOf(again).receiveResult(cropAgain.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Could not get the picture", ShadowToast.getTextOfLatestToast());
        assertFalse(head(again).contains("camera_file.jpg"));
    }

    @Test
    public void theLanguageIsStoredSentAndEveryOpenScreenRecreatesInIt() {
        ActivityController<ProfileActivity> profile = profile("demo123");
        // A second screen is kept open so the test can show that screens other than the profile
        // are recreated in the new language too.
        ActivityController<FeedbackActivity> feedback = Robolectric.buildActivity(FeedbackActivity.class).setup();
        // Chinese is set first and English last, so the stored preference is English again when
        // the test ends.
        for (String language : new String[] {"zh", "en"}) {
            Activity before = profile.get();
            click(before, R.id.my_language_btn);
            RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.custom_language_select_list_rl);
            // Position 1 holds Chinese and position 0 English, as the strings checked below
            // require.
            list.findViewHolderForAdapterPosition("zh".equals(language) ? 1 : 0).itemView
                    .findViewById(R.id.language_select_content).performClick();
            ShadowLooper.idleMainLooper();
            untilConsole("language of demo@example.com: " + language);
            assertEquals(language, PreferenceHelper.getString("current_language"));
            // After a recreate the controller returns a new activity instance, which shows the
            // screen was rebuilt rather than relabelled in place.
            assertTrue(before != profile.get());
            boolean zh = "zh".equals(language);
            assertTrue(shows(profile.get(), zh ? "个人中心" : "Profile"));
            assertTrue(shows(profile.get(), zh ? "简体中文" : "English"));
            assertTrue(shows(feedback.get(), zh ? "意见反馈" : "Feedback"));
        }
    }

    private static int icon(Activity screen, int id) {
        // Icons are compared by the drawable resource they were built from.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** From the profile: the old and the new password, Done. */
    private static ChangePasswordActivity changePassword(String oldPassword, String newPassword) {
        // A wrong old password still needs a working login, so in that case the login uses the
        // account's current password "demo123".
        ProfileActivity profile = profile(oldPassword.startsWith("wrong") ? "demo123" : oldPassword).get();
        click(profile, R.id.change_pwd_btn);
        ChangePasswordActivity change = (ChangePasswordActivity) next(profile);
        // The old one starts masked, the new one plain: each icon offers the other.
        assertEquals(R.drawable.show_password_icon, icon(change, R.id.eye_old_iv));
        assertEquals(R.drawable.hidden_password_icon, icon(change, R.id.eye_iv));
        type(change, R.id.user_old_password, oldPassword);
        // A new password two characters short (for example "cret9" from "secret9") must leave Done
        // disabled; the full one is typed next.
        type(change, R.id.user_set_password, newPassword.substring(2));
        assertFalse(change.findViewById(R.id.user_change_pwd_done_btn).isEnabled());
        type(change, R.id.user_set_password, newPassword);
        click(change, R.id.user_change_pwd_done_btn);
        return change;
    }

    @Test
    public void aWrongOldPasswordShowsTheReplyCodeAndTheRightOneChangesIt() {
        ChangePasswordActivity change = changePassword("wrong12", "secret9");
        until(() -> "The server returned bad data (108)".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected change leaves the screen open so the user can try again.
        assertFalse(change.isFinishing());

        // Changing to "secret9" must be followed by the change back below, because every other
        // test logs in with "demo123".
        change = changePassword("demo123", "secret9");
        until(change::isFinishing);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // Logged in with the new one, and back to the old one.
        until(changePassword("secret9", "demo123")::isFinishing);
    }

    @Test
    public void feedbackIsSentWithItsCounter() {
        ProfileActivity profile = profile("demo123").get();
        click(profile, R.id.my_feedback_btn);
        Activity feedback = next(profile);
        assertFalse(feedback.findViewById(R.id.feedback_submit_btn).isEnabled());
        EditText content = feedback.findViewById(R.id.feedback_et);
        // A string of 501 NUL chars turned into 501 'a's; the counter stops at "500/500", so the
        // field holds at most 500 characters.
        content.setText(new String(new char[501]).replace('\0', 'a'));
        assertEquals("500/500", text(feedback, R.id.feedback_length_tv));
        content.setText("The lamp is great");
        // "The lamp is great" is 17 characters, and the counter follows shorter text as well.
        assertEquals("17/500", text(feedback, R.id.feedback_length_tv));
        click(feedback, R.id.feedback_submit_btn);
        // The server records the feedback together with the platform and the app version.
        untilConsole("feedback from demo@example.com (Android 1.0.0): The lamp is great");
        until(feedback::isFinishing);
    }

    /**
     * Plays the system's WebView engine, which Robolectric leaves out: fetches the page the screen asked for (or
     * fails as when offline) and reports to the screen's clients as a WebView does. Gives the page.
     */
    private static String load(WebView view, boolean online) throws Exception {
        // The address the screen asked for last; a reload keeps the same one.
        String url = shadowOf(view).getLastLoadedUrl();
        // Callbacks come in the order a WebView gives them: started, then a title or an error,
        // then finished.
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        String page = "";
        if (online) {
            try (InputStream in = new URL(url).openStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // (?s) lets . cross line breaks, so the title is found anywhere in the page; a page
            // without a title passes the whole text through unchanged.
            shadowOf(view).getWebChromeClient().onReceivedTitle(view, page.replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
        } else {
            shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", url);
        }
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        return page;
    }

    @Test
    public void termsAndFaqPagesLoadReloadAndHandTelAndMailLinksToTheSystem() throws Exception {
        ProfileActivity profile = profile("demo123").get();
        click(profile, R.id.my_faqs_btn);
        WebActivity faq = (WebActivity) next(profile);
        WebView view = faq.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:" + StandInCloud.HTTP_PORT + "/yms/faqs?&language=en", shadowOf(view).getLastLoadedUrl());
        // An offline load first, so the error box and the reload button can be checked.
        load(view, false);
        assertEquals(View.VISIBLE, faq.findViewById(R.id.error_box).getVisibility());
        click(faq, R.id.webview_reload_btn);
        // The reload button reloads the page once and shows the loading indicator until the next
        // finish.
        assertEquals(1, shadowOf(view).getReloadInvocations());
        assertEquals(View.VISIBLE, faq.findViewById(R.id.loading_data_img).getVisibility());
        String page = load(view, true);
        assertEquals(View.GONE, faq.findViewById(R.id.error_box).getVisibility());
        assertEquals(View.GONE, faq.findViewById(R.id.loading_data_img).getVisibility());
        // The header takes the page title that onReceivedTitle reported.
        assertEquals("faqs", text(faq, R.id.header_title));

        // Splitting on href=" makes each later piece start with a link's address; the text before
        // the first link starts with neither scheme and is skipped, and a page without such links
        // asserts nothing here.
        for (String link : page.split("href=\"")) {
            if (link.startsWith("tel:") || link.startsWith("mailto:")) {
                String url = link.substring(0, link.indexOf('"'));
                // Returning true means the screen handles the link itself, handing it to the
                // system as an intent instead of loading it.
                assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
                Intent sent = shadowOf(faq).getNextStartedActivity();
                assertEquals(url.startsWith("tel:") ? Intent.ACTION_VIEW : Intent.ACTION_SENDTO, sent.getAction());
                assertEquals(url, sent.getDataString());
            }
        }

        click(profile, R.id.my_terms_btn);
        WebView terms = next(profile).findViewById(R.id.webview);
        assertTrue(load(terms, true).contains("<h1>terms</h1>"));
    }

    @Test
    public void theVersionRowFindsNoUpgradeThenDownloadsAndInstallsASetOne() throws Exception {
        ProfileActivity profile = profile("demo123").get();
        click(profile, R.id.my_version_btn);
        // With no newest version set on the server, the check finds none.
        until(() -> "You have the latest version".equals(ShadowToast.getTextOfLatestToast()));

        // Mounted external storage gives the download a place to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandInCloud.setNewestAppVersion("9.9.9", "http://127.0.0.1:" + StandInCloud.HTTP_PORT + "/ezlife/app/9.9.9.apk");
        // The finally clears the newest version, so later tests find no upgrade even if an
        // assertion fails here.
        try {
            click(profile, R.id.my_version_btn);
            until(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
            assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "New version 9.9.9"));
            // The size of the file served: "stand-in app/9.9.9.apk".
            assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Size: 22B"));
            tapInDialog(R.id.dialog_ok);
            assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
            // peek waits without taking the intent off the queue; the next line takes it.
            until(() -> shadowOf(profile).peekNextStartedActivity() != null);
            Intent install = shadowOf(profile).getNextStartedActivity();
            // The download is saved as EZLife_v plus the version, under the external "apk" folder.
            File apk = new File(StorageUtil.getExternalDirPath("apk"), "EZLife_v9.9.9.apk");
            assertEquals("stand-in app/9.9.9.apk", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
            // The installer gets a FileProvider content address for the file, not a file path.
            assertEquals(FileProvider.getUriForFile(profile, "com.smart.ezlife.fileprovider", apk), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());

            // A newer one whose download the network cannot reach: the failure is told.
            StandInCloud.setNewestAppVersion("9.9.10", "http://127.0.0.1:9/ezlife/app/9.9.10.apk");
            click(profile, R.id.my_version_btn);
            until(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
            tapInDialog(R.id.dialog_ok);
            until(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StandInCloud.setNewestAppVersion(null, null);
        }
    }

    @Test
    public void logOutAsksThenOpensLoginAndTheNextStartToo() {
        ProfileActivity profile = profile("demo123").get();
        click(profile, R.id.my_logout_btn);
        tapInDialog(R.id.dialog_alert_positive);
        // The server must see the logout request before the login screen is checked.
        untilConsole("userManage/loginOut 200 (demo@example.com)");
        assertEquals(LoginActivity.class, next(profile).getClass());

        // The first-launch key for this version is set before the welcome screen opens, so its
        // branch on that key is fixed; after logout that start must lead to LoginActivity.
        PreferenceHelper.putBoolean("first_launch_app_1.0.0", true);
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        // A second of looper time lets the welcome screen's delayed start run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsOpensWithItsSoundBox() {
        SettingsActivity settings = open(SettingsActivity.class, null);
        // The sound box opens ticked.
        assertTrue(((CheckBoxView) settings.findViewById(R.id.setting_sound_cbv)).isChecked());
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the given text;
     * an activity is searched from its decor view, and false means nothing matched.
     */
    private static boolean shows(Object view, String text) {
        if (view instanceof Activity) {
            view = ((Activity) view).getWindow().getDecorView();
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // The ViewGroup test sits in the loop condition, so a leaf view ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
