package com.tallezo.smsstory_android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps link navigation inside the WebView instead of handing it to an external browser.
 */
class InAppWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
       //webpage url is passed in the function argument 'url'
        view.loadUrl(url);

        // return true
        return true;

    }
}
