/*
 * Shows a web page in a WebView for the "url" extra, with the stored language appended as a query
 * parameter. The intent can also hide the header, give a fixed title or show an icon that opens
 * the same address in the system browser. The WebViewClient keeps a load-failed flag, which
 * onReceivedError sets and onPageStarted clears, and onPageFinished reads it to show either the
 * page or an error box with a reload button. A loading image, pull-to-refresh and the header's
 * back button work with the WebView's history. SaveImageTask downloads an image into the external
 * Download folder on a background thread and reports the result in a toast.
 */
package com.smart.ezlife.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.ScrollSwipeRefreshLayout;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.util.PreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class WebActivity extends EventActivity implements View.OnClickListener
{
    private WebView webView;
    private String title;
    private TextView titleView;
    private View errorBox;
    private ScrollSwipeRefreshLayout refreshLayout;
    private ImageView openInBrowserIcon;


    private ImageView loadingImage;
    /**
     * Set by onReceivedError and cleared at each page start, so it describes only the most recent
     * load.
     */
    private boolean loadFailed;
    /**
     * The address of the first loaded page; geolocation prompts are checked against it.
     */
    private Uri pageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.product_color));
        setContentView(R.layout.activity_webview);
        loadingImage = (ImageView) findViewById(R.id.loading_data_img);
        String url = getIntent().getStringExtra("url");
        // Without a url there is nothing to show, so the activity finishes before any view is set
        // up.
        if (TextUtils.isEmpty(url))
        {
            finish();
            return;
        }
        // Only an "&" is added, so the url is expected to carry a query already; a url ending in
        // "?id=5" becomes "?id=5&language=" followed by the stored language.
        url += "&language=" + PreferenceHelper.getString("current_language");
        if (getIntent().getBooleanExtra("show_open_in_browser", false))
        {
            openInBrowserIcon = (ImageView) findViewById(R.id.open_in_browser_iv);
            openInBrowserIcon.setVisibility(View.VISIBLE);
            // The tag holds the url with the language added, and openInBrowser reads it back from
            // the tapped view.
            openInBrowserIcon.setTag(url);
            openInBrowserIcon.setOnClickListener(view->openInBrowser(view));
        }
        setupWebView(url);

        // When the header is hidden, titleView stays null, so the page title is never shown.
        if ("1".equals(getIntent().getStringExtra("titleHidden")))
        {
            findViewById(R.id.layout_header).setVisibility(View.GONE);
        }
        else
        {
            title = getIntent().getStringExtra("title");
            titleView = (TextView) findViewById(R.id.header_title);
            if (!TextUtils.isEmpty(title))
            {
                titleView.setText(title);
            }
        }
    }

    private void openInBrowser(View v)
    {
        // Any failure to start a viewer for the address is swallowed, so the tap simply does
        // nothing.
        try
        {
            String url = (String) v.getTag();
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
        catch (Exception ignored)
        {

        }
    }

    private void setupWebView(String url)
    {
        webView = (WebView) findViewById(R.id.webview);
        errorBox = findViewById(R.id.error_box);
        findViewById(R.id.webview_reload_btn).setOnClickListener(this);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebViewChromeClient());
        webView.requestFocusFromTouch();
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Every load bypasses the WebView cache, so pull-to-refresh and reload always fetch from
        // the network.
        settings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);

        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);

        settings.setAppCacheEnabled(true);
        settings.setGeolocationEnabled(true);
        // Stored geolocation data goes into an app-private directory named "geolocation".
        settings.setGeolocationDatabasePath(getDir("geolocation", Context.MODE_PRIVATE).getPath());

        // Hardware layers from KitKat on, and software layers on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else
        {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Set before the first load so isPageOrigin can check prompts that the page raises while
        // it loads.
        pageUri = Uri.parse(url);
        webView.loadUrl(url);

        refreshLayout = (ScrollSwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setViewGroup(webView);
        refreshLayout.setOnRefreshListener(() -> reloadPage());
        Resources res = getResources();
        refreshLayout.setColorSchemeColors(res.getColor(R.color.holo_blue_bright),
                res.getColor(R.color.holo_green_light), res.getColor(R.color.holo_orange_light),
                res.getColor(R.color.holo_red_light));

        // The image stays up until onPageFinished hides it, whether the load worked or not.
        showLoading();
    }

    private void reloadPage()
    {
        // Loads the current address again; the spinner stops when onProgressChanged reports 100.
        webView.loadUrl(webView.getUrl());
    }

    /**
     * True only when both scheme and authority (host and any port) match the first page, ignoring
     * letter case. A page with scheme https and authority Host:8080 matches an https origin
     * host:8080, but not host:8443 or the same host over http. A null page or origin gives false.
     */
    private boolean isPageOrigin(String origin)
    {
        if (pageUri == null || origin == null)
        {
            return false;
        }
        Uri originUri = Uri.parse(origin);
        String scheme = pageUri.getScheme();
        String authority = pageUri.getAuthority();
        return scheme != null && scheme.equalsIgnoreCase(originUri.getScheme())
                && authority != null && authority.equalsIgnoreCase(originUri.getAuthority());
    }

    @Override
    public void onBackPressed()
    {
        // Back steps through the page history first and leaves the activity only when there is
        // none.
        if (webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void showLoading()
    {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        // A BadTokenException from the window is ignored, so a failed animation start does not
        // crash the screen.
        try
        {
            loadingImage.startAnimation(animation);
            loadingImage.setVisibility(View.VISIBLE);
        }
        catch (WindowManager.BadTokenException ignore)
        {

        }
    }

    @Override
    public void hideLoading()
    {
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
    }

    private WebViewClient webViewClient = new WebViewClient()
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            try
            {
                // tel: and mailto: links go to the system, and returning true keeps the WebView
                // from loading them. Every other path returns false and leaves the load to the
                // WebView.
                if (url.startsWith("tel:"))
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                else if (url.startsWith("mailto:"))
                {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // Reset at each start so an error from an earlier load does not mark this one as
            // failed.
            loadFailed = false;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            hideLoading();

            // On failure the whole refresh layout, with the WebView in it, is swapped for the
            // error box, which holds the reload button that onClick handles.
            if (loadFailed)
            {
                refreshLayout.setVisibility(View.GONE);
                errorBox.setVisibility(View.VISIBLE);
            }
            else
            {
                refreshLayout.setVisibility(View.VISIBLE);
                errorBox.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            loadFailed = true;
        }
    };

    public class WebViewChromeClient extends WebChromeClient
    {
        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            // The page's own title is used only when no title extra was given and the header is
            // visible.
            if (titleView != null && TextUtils.isEmpty(WebActivity.this.title))
                titleView.setText(title);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
        {
            // Geolocation is allowed only for the first page's origin, and the last argument false
            // means the choice is not remembered for later prompts.
            callback.invoke(origin, isPageOrigin(origin), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            // At full progress any pull-to-refresh spinner is stopped.
            if (newProgress == 100)
            {
                refreshLayout.setRefreshing(false);
            }
            super.onProgressChanged(view, newProgress);
        }


        //Android5.0以上
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
        {
            return true;
        }
    }

    @Override
    public void onClick(View view)
    {
        // Hides the error box and turns off pull-to-refresh before reloading, and onPageFinished
        // then decides what is shown; goBack turns pull-to-refresh on again.
        errorBox.setVisibility(View.GONE);
        refreshLayout.setEnabled(false);
        showLoading();
        webView.reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        hideLoading();
    }

    @Override
    public void goBack(View view)
    {
        // The header's back button also turns pull-to-refresh back on, and with no page history it
        // finishes with RESULT_OK.
        refreshLayout.setEnabled(true);
        if (webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is consumed only while the WebView has history to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (webView != null)
        {
            // Clears the page history on every resume, so after returning to this screen back
            // leaves the activity instead of going to an earlier page.
            webView.clearHistory();
        }
    }

    /**
     * Downloads one image on a background thread and shows the result on the main thread.
     */
    private class SaveImageTask extends AsyncTask
    {
        /**
         * Read in showSaveResult to decide whether to ask the media scanner about the new file.
         */
        private boolean saveSucceeded = false;
        private String imageUrl;
        private File downloadedFile;

        public SaveImageTask(String imageUrl)
        {
            this.imageUrl = imageUrl;
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            return downloadImage((String[]) objects);
        }

        protected String downloadImage(String... urls)
        {
            String status;

            try
            {
                String savePath = Environment.getExternalStorageDirectory().toString(),
                        targetDirName = "Download";

                File downloadDir = new File(savePath + "/" + targetDirName);
                if (!downloadDir.exists())
                    downloadDir.mkdirs();

                // The extension is everything from the url's last "." on, so an address ending in
                // "pic.png" gives ".png". The file is named by the current time in milliseconds
                // plus that extension.
                int index = imageUrl.lastIndexOf(".");
                String fileExt = imageUrl.substring(index);

                downloadedFile = new File(savePath + "/" + targetDirName + "/" + new Date().getTime() + fileExt);
                InputStream in = null;
                HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                connection.setRequestMethod("GET");
                // The connect time limit is 20000 milliseconds.
                connection.setConnectTimeout(20000);
                int responseCode = connection.getResponseCode();
                // The input stream is opened only for an HTTP 200 response.
                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    in = connection.getInputStream();
                }

                // Copies the body into the file in chunks of up to 4096 bytes, writing only the
                // bytes read each time.
                byte[] buffer = new byte[4096];
                int temp;
                FileOutputStream outputStream = new FileOutputStream(downloadedFile);
                while ((temp = in.read(buffer)) != -1)
                {
                    outputStream.write(buffer, 0, temp);
                }
                outputStream.close();
                status = "save picture successful";
                saveSucceeded = true;
            }
            catch (Exception ex)
            {
                // Any exception in the steps above ends in the failure status, and no scan is
                // requested.
                saveSucceeded = false;
                status = "save picture failed";
            }

            return status;
        }

        @Override
        protected void onPostExecute(Object infoObject)
        {
            // onPostExecute runs on the main thread, so the toast and the broadcast are sent from
            // there.
            showSaveResult((String) infoObject);
        }

        protected void showSaveResult(String status)
        {
            ToastUtils.show(status, getApplicationContext());

            if (saveSucceeded)
            {
                Uri uri = Uri.fromFile(downloadedFile);
                // Asks the media scanner to index the new file so gallery apps can list it, then
                // clears the flag.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                saveSucceeded = false;
            }
        }
    }

}
