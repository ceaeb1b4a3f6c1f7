// Stand-in for the Google Mobile Ads SDK, which no registry here serves: initialising is
// immediate, and the listener is told once that it is done.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public interface OnInitializationCompleteListener {
        void onInitializationComplete(Object initializationStatus);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // No ad network adapters here, so there is no status to report.
        listener.onInitializationComplete(null);
    }
}
