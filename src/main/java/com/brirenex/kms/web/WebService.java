package com.brirenex.kms.web;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Shows a web page in a full-screen WebView laid over the game Activity. The back key goes back
 * in the page history, and on the first page removes the WebView again.
 */
public class WebService {
    private static WebService mInstance;
    private Activity mActivity;
    private WebView mWebView;

    public static WebService getInstance() {
        if (mInstance == null) {
            mInstance = new WebService();
        }
        return mInstance;
    }

    /**
     * Must run on the UI thread. A page already shown is replaced by the new URL.
     */
    public void showWebScene(Activity activity, String url) {
        if (mWebView != null && mActivity != activity) {
            closeWebScene();
        }
        if (mWebView == null) {
            mActivity = activity;
            mWebView = new WebView(activity);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WebViewClient());
            mWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) return false;
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                        } else {
                            closeWebScene();
                        }
                    }
                    return true;
                }
            });
            activity.addContentView(mWebView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mWebView.loadUrl(url);
        mWebView.requestFocus();
    }

    private void closeWebScene() {
        ViewGroup parent = (ViewGroup) mWebView.getParent();
        if (parent != null) {
            parent.removeView(mWebView);
        }
        mWebView.destroy();
        mWebView = null;
    }
}
