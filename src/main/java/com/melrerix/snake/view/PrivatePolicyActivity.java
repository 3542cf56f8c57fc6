/*
 * Shows a web page named by the "url" intent extra in a WebView under the "title" extra. The page
 * is not loaded by URL directly: loadUrl fetches its HTML on a background thread with WGet,
 * rewrites one inline padding style into a larger font size, stores it in mPage and posts
 * ON_WEB_LOADED to a main-thread Handler, which hands the HTML to the WebView with mUrl as base
 * URL. mHandler must exist before loadUrl runs, which the order of steps in onCreate keeps.
 */
package com.melrerix.snake.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrerix.snake.util.ResourceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PrivatePolicyActivity extends Activity {

    WebView webView;
    TextView mTitle;
    Handler mHandler;

    /**
     * Message code shared by the sender in loadUrl and the Handler in onCreate.
     */
    private static int ON_WEB_LOADED = 1;
    /**
     * Charset used both to decode a fetched page when the response names no encoding and to load
     * the HTML into the WebView.
     */
    public static String mDefaultEncoding = "UTF-8";
    private String mUrl;
    private String mPage;
    private String mCss;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "activity_privatepolicy_layout"));

        mHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == ON_WEB_LOADED) {
                    if (webView != null) {
                        // Passing mUrl as base URL lets relative links and resources in the page
                        // resolve against the original address; a null MIME type is treated as
                        // text/html.
                        webView.loadDataWithBaseURL(mUrl, mPage, null, mDefaultEncoding, null);
                    }
                }
            }
        };

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // finish() does not end onCreate, so the views below are still set up and loadUrl still
        // runs with this value.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "参数异常", Toast.LENGTH_SHORT).show();
            finish();
        }

        mTitle = findViewById(ResourceUtil.getId(getApplicationContext(), "title"));
        mTitle.setText(title);

        webView = findViewById(ResourceUtil.getId(getApplicationContext(), "webview"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //点击链接 override  由当前app打开，不由系统浏览器打开
                view.loadUrl(url);
                return true;
            }
        });
        // Removes the JavaScript interfaces registered under these names, so pages shown here
        // cannot call objects through them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        ImageView close = findViewById(ResourceUtil.getId(getApplicationContext(), "close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final WebSettings webSetting = webView.getSettings();
        //设置布局算法为 使用 Normal
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        //设置成自适应屏幕大小
        webSetting.setUseWideViewPort(true);
        //设置成自适应屏幕，两者合一
        webSetting.setLoadWithOverviewMode(true);

        webSetting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        webSetting.setSavePassword(false);
        loadUrl(url);

    }

    /**
     * mUrl is set on the calling thread before the fetch starts, so it is in place when the
     * Handler uses it as base URL.
     */
    public void loadUrl(final String url) {
        mUrl = url;

        new Thread(new Runnable() {
            @Override
            public void run() {
                String page = WGet(url);
                // String.replace rewrites every exact occurrence, e.g. style="padding: 4em 15em
                // 10em;" becomes style="font-size:2em;"; other spacing or values are left alone.
                // An empty page from a failed fetch stays empty and is still posted.
                page = page.replace("style=\"padding: 4em 15em 10em;\"", "style=\"font-size:2em;\"");
                // Written on this thread and read by the Handler on the main thread once the
                // message is delivered.
                mPage = page;
                Message msg = mHandler.obtainMessage(ON_WEB_LOADED);
                mHandler.sendMessage(msg);
            }
        }).start();

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private String buildCss(String css) {
        return "<style>" + css + "</style>";
    }

    private String injectCss(String page, String css) {
        int i = page.indexOf("</head>");
        if (i > 0)
            return page.substring(0, i) + css + page.substring(i, page.length());
        else
            return "<head>" + css + "</head>" + page;
    }

    /**
     * Blocking GET, so it must be called off the main thread. It returns whatever was read before
     * any IOException, possibly nothing. Lines are joined with a line break.
     */
    public static String WGet(String pageUrl) {
        StringBuilder sb = new StringBuilder();
        try {
            URL url = new URL(pageUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // The 5000 ms limit covers connecting only.
            urlConnection.setConnectTimeout(5000);
            InputStream ins = urlConnection.getInputStream();
            // getContentEncoding returns the Content-Encoding header; when it is absent the stream
            // is decoded as mDefaultEncoding.
            String encoding = urlConnection.getContentEncoding();
            encoding = encoding != null ? encoding : mDefaultEncoding;
            BufferedReader reader = new BufferedReader(new InputStreamReader(ins, encoding));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops the original line terminators, so a body of "a\r\nb" comes back
                // as "a\nb\n", with a trailing break.
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
