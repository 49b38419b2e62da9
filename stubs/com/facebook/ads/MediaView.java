// Stand-in for Audience Network's MediaView: an empty view (the stand-in ad has no media); it has
// the (Context, AttributeSet) constructor for the fb_native_ad_* layouts.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
