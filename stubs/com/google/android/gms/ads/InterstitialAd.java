// Stand-in for the ads library's interstitial: no ad ever loads, so isLoaded() answers false and
// show() is never reached with an ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Always false, unlike the ads library once an ad loads.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
