// Stand-in for Audience Network's NativeAdLayout: a plain container; it has the
// (Context, AttributeSet) constructor for the fb_native_ad_container layout.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
