// Stand-in for the AdMob SDK's AdRequest (ad services are not rebuilt): only what the preview calls.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
