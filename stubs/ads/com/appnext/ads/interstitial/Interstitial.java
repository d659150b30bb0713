// Stand-in for the Appnext SDK's Interstitial (ad services are not rebuilt): loadAd makes it loaded;
// showAd shows nothing and posts the closed callback on the main thread.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdClosed;

public class Interstitial {
    private boolean loaded;
    private OnAdClosed callback;

    public Interstitial(Context context, String placementId) {
    }

    public void setBackButtonCanClose(boolean canClose) {
    }

    /**
     * Loaded at once in this stub; the Appnext SDK fetches the ad asynchronously, so isAdLoaded
     * turns true only later.
     */
    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
        this.callback = callback;
    }

    public void showAd() {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdClosed();
                }
            }
        });
    }
}
