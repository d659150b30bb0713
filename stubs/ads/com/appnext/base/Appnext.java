// Stand-in for the Appnext SDK's Appnext (ad services are not rebuilt): only what the preview calls.
package com.appnext.base;

import android.content.Context;

public class Appnext {
    public static void init(Context context) {
    }
}
