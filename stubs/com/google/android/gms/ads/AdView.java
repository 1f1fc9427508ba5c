// Stand-in for the ads library's banner view: an empty view that never loads an ad, so its
// listener is never called and the banner that AdManager hides stays hidden.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Fetches nothing in this stub, unlike the ads library.
     */
    public void loadAd(AdRequest request) {
    }
}
