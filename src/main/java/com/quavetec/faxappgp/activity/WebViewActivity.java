/*
 * Displays a web page or a bundled asset page in a WebView, taking its address from the "url"
 * extra of the launching intent. initView looks up the WebView and setView then attaches a client,
 * configures the settings and loads the address, so initView has to run first. As each page
 * finishes, its title replaces the header text, URLs containing the market host are handed to
 * another app, and Back walks the WebView history before closing. The lifecycle callbacks pause
 * and resume the WebView, and onDestroy hides it and destroys it later on the UI thread.
 */
package com.quavetec.faxappgp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.util.ValueUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WebViewActivity extends BaseActivity {

    /**
     * Assigned by initView and null before that, which is why the lifecycle methods check it
     * before use.
     */
    WebView package_webview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single space keeps the header blank until onPageFinished supplies a page title.
        tv_left_title.setText(" ");
        setLayoutView(R.layout.activity_webview);

    }


    @Override
    public void initTitle() {

    }

    @Override
    public void setView() {
        package_webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A page without a title leaves whatever header text was already shown.
                String mTitle = view.getTitle();
                if (!TextUtils.isEmpty(mTitle)) {
                    tv_left_title.setText(mTitle);
                }
            }

            // Returning true stops the WebView from loading the URL itself; matching URLs open
            // through ACTION_VIEW in whichever app handles them, and all other URLs get the
            // default handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                final String android_market = "play.google.com";
                if (url.contains(android_market)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {


                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });



        WebSettings webSettings = package_webview.getSettings();

        webSettings.setDisplayZoomControls(true);

        // Pages loaded from file URLs, such as the pdf.html asset used by setWebViewUrl, may read
        // other file URLs but not content from other origins.
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webSettings.setAllowFileAccessFromFileURLs(true);

        webSettings.setBuiltInZoomControls(true);

        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小

        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口

        webSettings.setDatabaseEnabled(true);   //启用数据库
        // A private app directory serves as the geolocation database location.
        String dir = this.getApplicationContext().getDir("database",
                Context.MODE_PRIVATE).getPath();
        //启用地理定位
        webSettings.setGeolocationEnabled(true);
        //设置定位的数据库路径
        webSettings.setGeolocationDatabasePath(dir);

        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportZoom(true);//是否支持缩放

        // Media may start without a tap; this setter exists only from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if ((Build.VERSION.SDK_INT) >= Build.VERSION_CODES.HONEYCOMB) {
            // The content access setter exists only from API 11.
            webSettings.setAllowContentAccess(true);
        }

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Loading comes last, so the first page already uses the client and settings configured
        // above.
        setWebViewUrl();
    }

    @Override
    public void initView() {
        package_webview = findViewById(R.id.package_webview);
    }

    @Override
    protected void onDestroy() {
        if (package_webview != null) {
            WebSettings mWebSettings = package_webview.getSettings();
            mWebSettings.setBuiltInZoomControls(true);
            package_webview.setVisibility(View.GONE);

            // Destruction waits for the system zoom controls timeout, after zoom controls are
            // enabled and the view is hidden. The timer thread posts destroy back to the UI thread
            // because WebView calls must run there.
            final long time = ViewConfiguration.getZoomControlsTimeout();
            Log.i("time==", time + "");

            // destroy the webview once the zoom controls timeout has passed
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            package_webview.destroy();
                        }
                    });
                }
            }, time);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (package_webview != null) {
            package_webview.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (package_webview != null) {
            package_webview.onResume();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first moves through the WebView history, and the activity closes only when there is
        // no earlier page.
        if (package_webview.canGoBack()) {
            package_webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void setWebViewUrl(){
        if(getIntent()==null||getIntent().getExtras()==null)
        {
            finish();
            return;
        }
        String url=getIntent().getExtras().getString("url");
        if(ValueUtils.isStrNotEmpty(url))
        {
            if(url.startsWith("http"))
            {
                package_webview.loadUrl(url);
            }else
            {
                package_webview.loadUrl("file:///android_asset/pdf.html?"+url);
            }
        }else
        {
            finish();
        }
    }
}
