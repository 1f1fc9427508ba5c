/*
 * Shows a finished image whose file path comes in the "FinalImage" intent extra, and offers
 * buttons that either close the screen or share that file. onCreate places a banner, asks
 * AdManager for an interstitial and loads the image, then wires each share button to shareImage
 * with a fixed key string. shareImage reads the same extra again, wraps the file in a FileProvider
 * content URI and sends it through a chooser. The intent is narrowed to one package when the key
 * matches a switch case.
 */
package com.velrania.maker.tattoo.design;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrania.maker.tattoo.design.Utils.AdManager;

import java.io.File;

public class FinalViewActivity extends AppCompatActivity {
    ImageView homeClick, whatsapp, facebook, messanger, inastagram, google, more, finalImageview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);

        RelativeLayout adsLayout = findViewById(R.id.adsLayout);
        AdManager.bannerAds(adsLayout);
        // Passing 1 makes the random roll always 0, so the interstitial is shown whenever one has
        // already loaded.
        AdManager.interstitialShow(1);
        homeClick = findViewById(R.id.homeClick);
        whatsapp = findViewById(R.id.whatsapp);
        facebook = findViewById(R.id.facebook);
        messanger = findViewById(R.id.messanger);
        inastagram = findViewById(R.id.inastagram);
        google = findViewById(R.id.google);
        more = findViewById(R.id.more);
        finalImageview = findViewById(R.id.finalImageview);
        // If the extra is missing, new File(null) throws a NullPointerException, which is caught
        // here so the screen still opens with an empty image view.
        try {
            String path = getIntent().getStringExtra("FinalImage");
            finalImageview.setImageURI(Uri.fromFile(new File(path)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        homeClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes this screen, returning to whatever activity started it.
                finish();
            }
        });
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage("whatsapp");
            }
        });
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage("facebook");
            }
        });
        messanger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This key must stay spelled exactly like the matching case in shareImage, or the
                // share falls through to the unrestricted default.
                shareImage("messamger");
            }
        });
        inastagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage("instagram");
            }
        });
        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage("google");
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty key matches no case, so the chooser lists every app that accepts the
                // image.
                shareImage("");
            }
        });
    }

    public void shareImage(String type) {
        // The authority is the package name plus ".provider" and must equal the authority of a
        // FileProvider declared for this app. The file must also lie under one of that provider's
        // configured paths, or getUriForFile throws IllegalArgumentException.
        Uri photoURI = FileProvider.getUriForFile(FinalViewActivity.this, getPackageName() + ".provider", new File(getIntent().getStringExtra("FinalImage")));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        // The text extra carries a recommendation message that ends in an app-listing address
        // built from this app's package name.
        String shareBody = "Hey please check this awesome application \nhttps://play.google.com/store/apps/details?id=" + getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        shareIntent.setType("image/png");
        // Each named case limits the intent with setPackage to a single app, while the default
        // leaves it open to all matching apps.
        switch (type) {
            case "whatsapp":
                shareIntent.setPackage("com.whatsapp");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
                break;
            case "facebook":
                shareIntent.setPackage("com.facebook.katana");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
                break;
            case "messamger":
                shareIntent.setPackage("com.facebook.orca");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
                break;
            case "instagram":
                shareIntent.setPackage("com.instagram.android");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
                break;
            case "google":
                shareIntent.setPackage("com.google.android.apps.plus");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
                break;
            default:
                startActivity(Intent.createChooser(shareIntent, "Share with"));
                break;
        }
    }
}
