/*
 * Intercepts navigation in the promo ad WebView so that store links go to the store app and all
 * other URLs load normally. Load errors and page completion are ignored.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.utilities.Utility;

class PromoAdWebClient extends WebViewClient {

    public PromoAdWebClient() {
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        try {
            if (url.contains("market://") || url.contains("amzn://")) {
                Utility.runOnUiThread2(new Runnable() {
                    @Override
                    public void run() {
                        Utility.openStoreUrl(url);
                    }
                });
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
