/* Stand-in for the Audience Network ad SDK (an ad service, not rebuilt): only the members this app calls; it makes no network call. */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
