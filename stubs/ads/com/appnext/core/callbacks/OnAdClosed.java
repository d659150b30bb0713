// Stand-in for the Appnext SDK's OnAdClosed (ad services are not rebuilt).
package com.appnext.core.callbacks;

public interface OnAdClosed {
    void onAdClosed();
}
