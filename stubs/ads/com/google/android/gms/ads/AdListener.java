// Stand-in for the AdMob SDK's AdListener (ad services are not rebuilt): only what the preview calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
