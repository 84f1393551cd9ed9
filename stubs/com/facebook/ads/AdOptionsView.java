/* Stand-in for the Audience Network ad SDK (an ad service, not rebuilt): only the members this app calls; it makes no network call. */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdOptionsView extends TextView {
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        super(context);
        setText("AdChoices");
    }
}
