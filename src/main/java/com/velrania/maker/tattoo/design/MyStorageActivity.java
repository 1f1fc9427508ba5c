/*
 * Lists the non-empty files in an external-storage folder named after the app_name string and
 * shows them as a three-column grid of thumbnails. onCreate scans the folder once into arrayList,
 * and the inner adapter reads and changes that same list directly. Tapping a thumbnail opens
 * FinalViewActivity with that file's path. Tapping its delete icon asks for confirmation, deletes
 * the file, removes the entry and updates the grid. When the list is empty, or becomes empty, the
 * noItemFound view is shown.
 */
package com.velrania.maker.tattoo.design;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.velrania.maker.tattoo.design.Utils.AdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyStorageActivity extends AppCompatActivity {
    ImageView iv_arrowBack;
    ArrayList<String> arrayList;
    GridLayoutManager gridLayoutManager;
    ImageGalleryAdapter imageGalleryAdapter;
    RecyclerView recyclerview;
    LinearLayout noItemFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_storage);
        RelativeLayout adsLayout = findViewById(R.id.adsLayout);
        AdManager.bannerAds(adsLayout);
        iv_arrowBack = findViewById(R.id.iv_arrowBack);
        noItemFound = findViewById(R.id.noItemFound);
        recyclerview = findViewById(R.id.recyclerview_mycollage);
        gridLayoutManager = new GridLayoutManager(MyStorageActivity.this, 3);
        recyclerview.setLayoutManager(gridLayoutManager);

        iv_arrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        arrayList = new ArrayList<>();
        // The folder is a child of the external storage root named by the app_name resource, so
        // changing that string changes which folder is read.
        File fpath = new File(Environment.getExternalStorageDirectory(), this.getResources().getString(R.string.app_name));

        if (fpath.isDirectory()) {
            // listFiles returns null on an I/O error or when the path is not a readable directory,
            // hence the null check.
            File[] files = fpath.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.exists()) {
                        // Zero-length files are skipped, so the grid never shows an entry with no
                        // image data.
                        if (file.length() > 0) {
                            arrayList.add(file.getAbsolutePath());
                        }
                    }
                }
            }
        }


        // With no files the adapter is never attached, so only the placeholder shows.
        if (arrayList.size() == 0) {
            noItemFound.setVisibility(View.VISIBLE);
        } else {
            // listFiles promises no order, so reversing only flips whatever order the file system
            // returned.
            Collections.reverse(arrayList);
            imageGalleryAdapter = new ImageGalleryAdapter(MyStorageActivity.this);
            recyclerview.setAdapter(imageGalleryAdapter);
        }
    }

    /**
     * Adapter over the outer arrayList, where each position maps straight to one file path;
     * deleting through it removes the entry from that same list.
     */
    public class ImageGalleryAdapter extends RecyclerView.Adapter<ImageGalleryAdapter.SubAdapter> {
        Context context;
        ImageView deleteClick;
        ImageView imageView;

        ImageGalleryAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public SubAdapter onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SubAdapter(LayoutInflater.from(context).inflate(R.layout.item_mystorageimage, null));
        }

        @Override
        public void onBindViewHolder(@NonNull final SubAdapter subAdapter, final int position) {
            // Binding is posted to the main-thread queue, so the view lookups, image load and
            // listeners run after onBindViewHolder returns. Each of them uses the position
            // captured at bind time.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    imageView = subAdapter.itemView.findViewById(R.id.gallery_image);
                    deleteClick = subAdapter.itemView.findViewById(R.id.deleteClick);
                    // Glide caches both the original and the transformed image on disk and
                    // center-crops the image to fill the cell.
                    Glide.with(context).load(arrayList.get(position)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()).into(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(MyStorageActivity.this, FinalViewActivity.class).putExtra("FinalImage", arrayList.get(position)));
                        }
                    });

                    deleteClick.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(MyStorageActivity.this).setMessage("Are you sure you want to Delete ?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The path is read before the entry is removed, since removing
                                    // it shifts every later entry down by one.
                                    File file = new File(arrayList.get(position));
                                    file.delete();
                                    arrayList.remove(position);
                                    notifyItemRemoved(position);
                                    // Re-binds the items from the removed index onward so their
                                    // handlers capture the updated positions. For example,
                                    // deleting index 1 of 5 items leaves 4, and the item formerly
                                    // at index 2 is re-bound as index 1.
                                    notifyItemRangeChanged(position, arrayList.size());
                                    if (arrayList.size() == 0) {
                                        noItemFound.setVisibility(View.VISIBLE);
                                    }
                                    // Passing 1 shows a loaded interstitial after every confirmed
                                    // delete.
                                    AdManager.interstitialShow(1);
                                }
                            }).setNegativeButton("Cancel", null).create().show();

                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        class SubAdapter extends RecyclerView.ViewHolder {
            SubAdapter(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
