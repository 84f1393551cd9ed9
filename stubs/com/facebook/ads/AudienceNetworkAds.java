/* Stand-in for the Audience Network ad SDK (an ad service, not rebuilt): only the members this app calls; it makes no network call. */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
