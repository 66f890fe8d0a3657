/*
 * Shows the support page in a WebView inside the app's header layout, keeps every link navigation
 * in the same view and covers each load with a progress dialog. initToolbar sets the title and
 * back button and also builds the page address, so it must run before loadUrl in onCreate or url
 * would still be null.
 */
package com.welranor.dynedplus;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.welranor.dynedplus.util.HeaderWelraNor;
import com.welranor.dynedplus.util.URLAddress;

public class SuportActivity extends HeaderWelraNor {
    private String title = "Contact Us";
    private WebView webview;
    private ACProgressFlower dialog;
    /**
     * Filled in initToolbar from the domain plus the support path.
     */
    private String url;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_suport);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        initToolbar();

        webview = (WebView) findViewById(R.id.webview);
        webview.setWebViewClient(new myWebClient());
        webview.loadUrl(url);

    }
	
	
	public void initToolbar() {
		setTitle(title);

        addBtnActionHeader(R.mipmap.back_arrow_abu, null, null, 0).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
                    }
                });

		setTitleInCenter();

        url = URLAddress.WELRANOR_DOMAIN + URLAddress.URL_SUPPORT;
	}

    @Override
    public void onBackPressed() {
        // Uses the same exit animation as the header's back arrow.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    public class myWebClient extends WebViewClient{
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A new dialog is created for every page start, including redirects and links followed
            // inside the view, and the one before it is dismissed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Dismissing the previous dialog first keeps only one on screen when page
                    // starts follow each other before any finishes.
                    if (dialog != null) dialog.dismiss();
                    dialog = new ACProgressFlower.Builder(SuportActivity.this)
                            .direction(ACProgressConstant.DIRECT_CLOCKWISE).themeColor(Color.WHITE).fadeColor(Color.DKGRAY).build();
                    dialog.show();
                }
            });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the url in this view and returning true keeps navigation inside the WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Dismisses only the dialog held in the field, which is the one created by the latest
            // page start.
            dialog.dismiss();
        }
    }
}
