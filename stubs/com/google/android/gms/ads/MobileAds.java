// Stand-in for the phone services' ads: their start-up. Nothing is shown or fetched.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing here, unlike the real call, which starts the ads SDK.
     */
    public static void initialize(Context context, String appId) {
    }
}
