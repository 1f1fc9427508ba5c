/*
 * Holds one context and one interstitial in static fields, so the constructor must run before
 * bannerAds or interstitialAds can do their work. Until it does, those methods throw inside their
 * try blocks and only print the stack trace. bannerAds adds a hidden banner to a given layout and
 * reveals it once it loads. interstitialAds requests an ad, and its listener requests the next one
 * after each close. interstitialShow shows a loaded ad on a random roll and then requests again.
 */
package com.velrania.maker.tattoo.design.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.velrania.maker.tattoo.design.R;

import java.util.Random;

@SuppressLint("StaticFieldLeak")
public class AdManager {
    private static Context context;
    private static InterstitialAd interstitialAd;

    public AdManager(Context c) {
        context = c;
        // Each construction replaces the shared interstitial with a new object, dropping any ad
        // the previous one had loaded.
        interstitialAd = new InterstitialAd(context);
    }

    public static void bannerAds(ViewGroup bannerLayout) {
        try {
            AdView mAdView = new AdView(context);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(context.getResources().getString(R.string.bannerId));
            AdRequest adRequest = new AdRequest.Builder().build();
            // Starts hidden so the layout keeps no space for it until the listener below reveals
            // it after a successful load.
            mAdView.setVisibility(View.GONE);
            bannerLayout.addView(mAdView);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void interstitialAds() {
        try {
            // The ad unit ID can be set only once on an interstitial; later calls only request.
            if (interstitialAd.getAdUnitId() == null) {
                interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitialId));
            }
            AdRequest adRequests = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequests);

            // The listener is replaced on every call, and after an ad is closed it immediately
            // requests the next one.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void interstitialShow(int i) {
        // A random 0 counts as 1, so both 0 and 1 lead to showing the ad
        int roll = new Random().nextInt(i);
        if (roll == 0) {
            roll = 1;
        }

        if (roll == 1) {
            try {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                // Requests a fresh ad after each show attempt, whether or not an ad was shown.
                interstitialAds();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
