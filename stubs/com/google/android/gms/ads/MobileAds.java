/* Stand-in for the Google Mobile Ads SDK: there is no ad service to initialize. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
