/*
 * Shows the address passed in the "url" intent extra in a WebView, with the "title" extra on the
 * toolbar. initView looks up the views and initData reads the extras, configures WebSettings,
 * installs the clients and starts loading. bindEvent installs a WebChromeClient that drives the
 * progress bar. setWebChromeClient keeps only the latest client, so whichever of initData and
 * bindEvent runs last decides whether progress is shown. onDestroy destroys the WebView and nulls
 * the field, and later code checks that field for null.
 */
package com.quamevio.dejiaassistant.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.view.ToolBarView;

/**
 * 快捷支付界面，以网页形式显示传入的地址
 */

public class FastPayActivity extends BaseActivity {

    private WebView webView;
    public ToolBarView toolBar;
    private ImageView leftImage;
    private ProgressBar progressBar;
    /**
     * Both come straight from intent extras and are null when the caller did not supply them.
     */
    private String title, url;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_web);
        webView= findViewById(R.id.webview);
        toolBar = findViewById(R.id.mToolBar);
        progressBar = $(R.id.progressbar);
    }

    @Override
    protected void initData() {
        // Read before initToolBar, which puts this title on the toolbar.
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        initToolBar();

              webView.setVerticalScrollBarEnabled(false);
        // 设置网页编码
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        // 设置支持javascript
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        // With wide viewport and overview mode together, pages that declare a width are scaled
        // down to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        // 设置适应屏幕大小
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLoadWithOverviewMode(true);
        // 设置不保存密码
        settings.setSavePassword(false);
        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);

        settings.setBuiltInZoomControls(false);
        // Every load goes to the network and ignores the cache, so each visit fetches a fresh
        // payment page.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Software rendering is used for this view only, turning off hardware acceleration for the
        // WebView.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

          webView.setWebChromeClient(new WebChromeClient());

          //设置WebViewClient
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void bindEvent() {
        // Replaces any chrome client set earlier, because a WebView holds only one.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the load is finished and the bar is hidden. Any other value, e.g. 40,
                // shows the bar with that progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);

                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Destroying and nulling here lets the left-image handler's null check skip a second
        // destroy.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }


    private void initToolBar() {
        // Sets the left label "返回" and the title read from the intent; the third argument is left
        // null.
        toolBar.setTitleBar("返回", title, null);
        leftImage = toolBar.getImgLeft();
        // The left image is hidden, so its click handler below runs only if the image is made
        // visible again.
        leftImage.setVisibility(View.GONE);

        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if (webView!=null){
                        webView.destroy();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                finish();
            }
        });
        // The toolbar's left-item click goes through onBackPressed, so it behaves like the system
        // back key.
        toolBar.setOnClickLeft(new ToolBarView.OnHeaderItemClickListener() {
            @Override
            public void onHeaderItemClick(View v) {
                onBackPressed();
            }
        });
    }

}
