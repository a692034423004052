// Stand-in for com.google.android.gms.ads.LoadAdError (AdMob): why an ad did not load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
