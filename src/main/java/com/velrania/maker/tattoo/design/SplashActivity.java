/*
 * Shows a splash layout for two seconds, then opens MainActivity and closes itself. onCreate first
 * constructs AdManager with this activity so its static helpers gain a context, and starts the
 * shared interstitial load. It also loads a separate interstitial of its own, which the delayed
 * runnable shows only if it finished loading within the delay.
 */
package com.velrania.maker.tattoo.design;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.velrania.maker.tattoo.design.Utils.AdManager;

public class SplashActivity extends AppCompatActivity {
    private InterstitialAd interstitialAds;
    /**
     * Kept in a field so that onDestroy can cancel the pending delayed runnable.
     */
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new AdManager(SplashActivity.this);
        AdManager.interstitialAds();
        AdLoad();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
                try {
                    if (interstitialAds != null && interstitialAds.isLoaded()) {
                        interstitialAds.show();
                    }
                } catch (Exception e) {
                }
            }
        }, 2000);
    }


    /**
     * Closing the screen before the delay ends cancels the move to MainActivity and the ad.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void AdLoad() {
        try {
            // Uses the application context and the same interstitialId resource as AdManager, but
            // this ad object is independent of the shared one.
            interstitialAds = new InterstitialAd(getApplicationContext());
            interstitialAds.setAdUnitId(getResources().getString(R.string.interstitialId));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAds.loadAd(adRequest);
        } catch (Exception e) {
        }
    }
}
