/*
 * Checks the server for a newer app version, offers it in a dialog, downloads the APK on a
 * background thread and hands it to the package installer. startCheck uses the static isChecking
 * flag so only one check runs at a time. A successful reply clears old downloads if the offered
 * version differs from the recorded one, then opens showUpgradeDialog. That dialog either installs
 * an APK already present or opens showDownloadDialog, which starts ApkDownloadThread. The thread
 * shares downloadProgress and cancelRequested with the UI and sends progress, done, failure and
 * no-storage messages to updateHandler. updateHandler updates progressDialog and, when the
 * download is done, records the version and calls installApk. Every APK path goes through
 * resolveApkFile, which keeps the name inside the apk directory.
 */
package com.smart.framework.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.smart.ezlife.MyApp;
import com.smart.ezlife.R;
import com.smart.ezlife.api.AppUpgradeApi;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.data.model.VersionData;
import com.smart.ezlife.dialog.DownloadDialog;
import com.smart.ezlife.dialog.UpgradeDialog;
import com.smart.ezlife.format.FileSizeFormatter;
import com.smart.framework.component.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpgradeManager {
    private Context context;
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_DOWNLOAD_DONE = 2;
    private static final int MSG_NO_STORAGE = 3;
    private static final int MSG_DOWNLOAD_FAIL = 4;
    /**
     * When false, no toasts are shown for "no update", check failure or network errors.
     */
    private boolean isManualCheck;
    /**
     * A percentage written by the download thread and read by updateHandler on MSG_PROGRESS.
     */
    private int downloadProgress;
    private boolean forceCheck;
    private DownloadDialog progressDialog;
    private boolean isPaused = false;
    /**
     * Set by the cancel button in non-forced mode. The download loop checks it after each chunk.
     */
    private boolean cancelRequested = false;

    /**
     * Set by startCheck and cleared in both result callbacks. A startCheck call while it is set
     * does nothing.
     */
    public static boolean isChecking = false;

    public UpgradeManager(Context context, boolean manualCheck, boolean forceCheck) {
        this.context = context;
        this.isManualCheck = manualCheck;
        this.forceCheck = forceCheck;
    }

    public static void startCheck(Context context, boolean manualCheck, boolean forceCheck) {
        if (!isChecking) {
            isChecking = true;
            UpgradeManager upgradeManager = new UpgradeManager(context, manualCheck, forceCheck);
            upgradeManager.checkUpgrade();
        }
    }

    public void checkUpgrade() {
        // Sends the installed versionName, or "" if it cannot be read, along with forceCheck.
        new AppUpgradeApi(context).checkAppUpgrade(forceCheck, getVersionName(context), new ResultCallback<VersionData>() {
            @Override
            public void onSuccess(VersionData response) {
                if (response != null && response.isSuccess()) {
                    VersionData.VersionBean versionBean = response.getData();
                    if (versionBean != null && !TextUtils.isEmpty(versionBean.getDownloadUrl())) {
                        //没有下载过该版本，清除所有之前下载的apk
                        String downloadedVersion = PreferenceHelper.getString("have_downloaded_version");
                        // The apk directory is wiped when no version is recorded or the recorded
                        // one differs from vn. The recorded value is written only after a download
                        // completes. With no storage, a message is sent, but the dialog is still
                        // shown.
                        if (TextUtils.isEmpty(downloadedVersion) || !downloadedVersion.equals(versionBean.getVn())) {
                            if (StorageUtil.isExternalStorageMounted()) {
                                String path = StorageUtil.getExternalDirPath("apk");
                                File file = new File(path);
                                WebCacheCleaner.deleteFileOrDir(file);
                            } else {
                                updateHandler.sendEmptyMessage(MSG_NO_STORAGE);
                            }
                        }
                        boolean forceUpgrade = response.getData().isForceFlag();
                        PreferenceHelper.putBoolean("forced_update", forceUpgrade);
                        showUpgradeDialog(forceUpgrade, versionBean);
                    } else {
                        if (isManualCheck) {
                            ToastUtils.show(R.string.upgrade_no_update_available, context);
                        }
                    }
                } else {
                    if (isManualCheck) {
                        ToastUtils.show(R.string.upgrade_check_fail, context);
                    }
                }
                // Cleared on every branch of the success path, so later checks are allowed again.
                isChecking = false;
            }

            @Override
            public void onFailure(String errorMsg) {
                if (isManualCheck) {
                    ToastUtils.show(errorMsg, context);
                }
                isChecking = false;
            }
        });
    }

    /**
     * Returns "" if the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 查看要升级的版本包是否已经下载安装包
     */
    private boolean isApkDownloaded(String downloadApkName) {
        File requestApkFile = getApkFile(downloadApkName);
        // A null file means the name resolved outside the apk directory.
        if (requestApkFile == null || !requestApkFile.exists()) {
            return false;
        }
        String requestApkPath = requestApkFile.getAbsolutePath();
        // getPackageArchiveInfo returns null for a file that does not parse as a package, so a
        // partly written or cancelled download counts as not downloaded.
        PackageInfo requestApkPackageInfo = context.getPackageManager().getPackageArchiveInfo(requestApkPath, PackageManager.GET_ACTIVITIES);
        return requestApkPackageInfo != null;
    }

    /**
     * 显示升级提示文案弹窗
     */
    private void showUpgradeDialog(final boolean forceUpdate, final VersionData.VersionBean info) {
        // The positive button installs when the APK is present and downloads otherwise. A forced
        // update turns the negative button into exit.
        boolean apkDownloaded = isApkDownloaded(info.getApkName());
        String title;
        String positiveText;
        if (apkDownloaded) {
            title = context.getString(R.string.upgrade_dialog_title_file_downloaded, info.getVn());
            positiveText = context.getString(R.string.upgrade_dialog_install);
        } else {
            title = context.getString(R.string.upgrade_dialog_title, info.getVn());
            positiveText = context.getString(R.string.upgrade_dialog_download);
        }
        String negativeText;
        if (forceUpdate) {
            negativeText = context.getString(R.string.upgrade_dialog_exit);
        } else {
            if (apkDownloaded) {
                negativeText = context.getString(R.string.upgrade_dialog_install_later);
            } else {
                negativeText = context.getString(R.string.upgrade_dialog_download_later);
            }
        }
        // The negative button ends the process only for a forced update; otherwise the listener
        // does nothing more.
        DialogInterface.OnClickListener negativeListener = (dialogInterface, which) -> exitApp(forceUpdate, dialogInterface, which);
        DialogInterface.OnClickListener positiveListener = (dialogInterface, which) -> onInstallClick(apkDownloaded, info, forceUpdate, dialogInterface, which);
        UpgradeDialog dialog = new UpgradeDialog(context, positiveListener, negativeListener);
        //强制更新不允许取消
        dialog.setCancelable(!forceUpdate);
        dialog.showUpgradeInfo(title, context.getString(R.string.upgrade_date, info.getUpdateDate()), context.getString(R.string.upgrade_size, FileSizeFormatter.format(info.getSize())), info.getDesc(), positiveText, negativeText);
    }

    private static void exitApp(boolean forceUpdate, DialogInterface dialog, int id) {
        if (forceUpdate) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void onInstallClick(boolean apkDownloaded, VersionData.VersionBean info, boolean forceUpdate, DialogInterface dialog, int id) {
        if (apkDownloaded) {
            installApk(info.getApkName());
        } else {
            showDownloadDialog(forceUpdate, info);
        }
    }

    /**
     * 显示下载进度弹窗
     */
    private void showDownloadDialog(boolean forceUpdate, VersionData.VersionBean info) {
        // The dialog cannot be dismissed by back or outside touch, so its button is the only way
        // out: it kills the process when forced and sets cancelRequested otherwise.
        progressDialog = new DownloadDialog(context, (dialogInterface, which) -> onDownloadCancelClick(forceUpdate, dialogInterface, which));
        progressDialog.setCancelable(false);
        progressDialog.showWithTexts(context.getString(R.string.upgrade_downloading),
                forceUpdate ? context.getString(R.string.upgrade_dialog_exit) : context.getString(R.string.upgrade_cancel_download));
        // The download starts right after the dialog is shown, so MSG_PROGRESS messages find it
        // showing.
        new ApkDownloadThread(info).start();
    }

    private void onDownloadCancelClick(boolean forceUpdate, DialogInterface dialog, int which) {
        if (forceUpdate) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            cancelRequested = true;
        }
    }

    private class ApkDownloadThread extends Thread {
        VersionData.VersionBean info;


        public ApkDownloadThread(VersionData.VersionBean info) {
            this.info = info;
        }

        @Override
        public void run() {
            InputStream is = null;
            FileOutputStream output = null;
            String path = "";
            try {
                // Without mounted external storage nothing is fetched, and only MSG_NO_STORAGE is
                // sent.
                if (StorageUtil.isExternalStorageMounted()) {
                    path = StorageUtil.getExternalDirPath("apk");
                    URL url = new URL(info.getDownloadUrl());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();

                    // May be -1 when the server sends no length; progress is then left unchanged.
                    int length = conn.getContentLength();
                    is = conn.getInputStream();

                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // A name that escapes the apk directory becomes an IOException, which ends in
                    // MSG_DOWNLOAD_FAIL.
                    File apkFile = resolveApkFile(path, info.getApkName());
                    if (apkFile == null) {
                        throw new IOException("Invalid apk name: " + info.getApkName());
                    }
                    // Any earlier file is removed so the new one is written from empty.
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    apkFile.createNewFile();
                    output = new FileOutputStream(apkFile);
                    byte[] buffer = new byte[1024];
                    int count = 0;
                    do {
                        int numRead = is.read(buffer);
                        count += numRead;
                        if (length > 0) {
                            // Integer percentage: 512,000 of 2,048,000 bytes gives 25.
                            downloadProgress = count * 100 / length;
                        }
                        updateHandler.sendEmptyMessage(MSG_PROGRESS);
                        // read returns -1 at end of stream. That sends MSG_DOWNLOAD_DONE carrying
                        // the bean, which triggers the install.
                        if (numRead <= 0) {
                            Message msg = updateHandler.obtainMessage(MSG_DOWNLOAD_DONE, info);
                            updateHandler.sendMessage(msg);
                            break;
                        }
                        output.write(buffer, 0, numRead);
                    } while (!cancelRequested);

                } else {
                    //storage not exist
                    updateHandler.sendEmptyMessage(MSG_NO_STORAGE);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                updateHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
            } finally {
                // Both streams are closed on every path, including cancel and errors.
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs after any outcome, including a cancel, so the progress dialog does not stay
            // open.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private File getApkFile(String apkName) {
        String apkDirPath = StorageUtil.getExternalDirPath("apk");
        return resolveApkFile(apkDirPath, apkName);
    }

    private static File resolveApkFile(String dirPath, String apkName) {
        try {
            // Canonical paths resolve ".." and symbolic links. A name like "../x.apk" therefore
            // ends up outside dir, fails the prefix check and returns null.
            File dir = new File(dirPath).getCanonicalFile();
            File apkFile = new File(dir, apkName).getCanonicalFile();
            // The trailing separator stops a sibling such as "apk2/x.apk" from passing the prefix
            // test for "apk". An IOException also leads to null.
            String dirPrefix = dir.getPath().endsWith(File.separator) ? dir.getPath() : dir.getPath() + File.separator;
            if (apkFile.getPath().startsWith(dirPrefix)) {
                return apkFile;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setProgress(downloadProgress);
                    }
                    break;
                case MSG_DOWNLOAD_DONE:

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // msg.obj is the bean the download thread passed to obtainMessage.
                    VersionData.VersionBean info = (VersionData.VersionBean) msg.obj;
                    // Recording the version makes the next check keep the directory instead of
                    // wiping it.
                    PreferenceHelper.putString("have_downloaded_version", info.getVn());
                    installApk(info.getApkName());
                    break;
                case MSG_NO_STORAGE:
                    ToastUtils.show(R.string.upgrade_download_fail_no_storage, context);
                    break;
                case MSG_DOWNLOAD_FAIL:
                    ToastUtils.show(R.string.upgrade_download_fail, context);
                    break;
            }
        }

        ;
    };

    private void installApk(String apkName) {
        File file = getApkFile(apkName);
        // A missing or out-of-directory file makes this a silent no-op.
        if (file == null || !file.exists()) {
            return;
        }

        Intent intent = new Intent(
                Intent.ACTION_VIEW);

        Uri data;
        // On API 24 and above, the file is shared as a content URI through the FileProvider
        // authority. Older versions use a file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            data = FileProvider.getUriForFile(MyApp.getInstance().getApplicationContext(), "com.smart.ezlife.fileprovider", file);
        } else {
            data = Uri.fromFile(file);
        }
        // Lets the installer read the content URI granted through FileProvider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
