/*
 * Runs the tattoo editor. A chosen photo sits under a sticker canvas, and the user layers tattoo
 * images, plain stickers and text on it, restyles the selected item, then saves the composed frame
 * as a JPEG. The bottom-bar handlers in onCreate open one panel at a time, after hideLayout has
 * cleared the others; the panels are adapters that read bitmaps through getAssetList, or fonts
 * from the font folder, and push stickers into the shared StickerView. Each sticker gets a type
 * code when it is added: 0 for tattoo-grid images, 1 for text and 2 for sticker-grid images, and
 * the color, opacity and text-edit handlers branch on it. Saving runs saveImageStorage, which
 * captures frameLayout, writes the file and passes its path to FinalViewActivity.
 */
package com.velrania.maker.tattoo.design;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.velrania.maker.tattoo.design.SeekBar.BubbleSeekBar;
import com.velrania.maker.tattoo.design.Utils.AdManager;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

public class EditorActivity extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous listeners and inner adapters can use it as the Context
     * for toasts, dialogs, inflation and Glide; onCreate sets it before any of them can run.
     */
    Activity activity;

    FrameLayout frameLayout;
    RelativeLayout seekbarLayout;
    BubbleSeekBar seekbar;
    ImageView imageEditor,treadLogo;
    /**
     * This grid is shared by three panels: the tattoo category grids, the plain sticker grid and
     * the font list. Each panel sets its own column count and adapter when it opens.
     */
    GridView stickerGridView;
    RecyclerView imageRecyclerView;
    /**
     * hideLayout collapses seekbarLayout, imageRecyclerView and textEditLayout. showStickerLayout
     * is closed only by its close button, a grid pick, a font pick or back, and colorOpacityLayout
     * is switched by the text button and the sticker callbacks.
     */
    LinearLayout showStickerLayout,textEditLayout,colorOpacityLayout;
    TextView stickerHeader;
    ImageView tattooColor;

    /**
     * Canvas that owns every added sticker, the current selection and the lock flag. All editing
     * handlers read stickers from it and swap them in through replace; being unlocked is what they
     * treat as having an item selected.
     */
    private StickerView stickerView;
    /**
     * Display names for the tattoo categories, indexed by the position of each sorted MainList
     * asset. Each name is also the asset folder decoded when that category is tapped, so the
     * folder names, this order and the MainList sort order must line up. MainList must hold no
     * more images than this array has names, or binding a row reads past its end.
     */
    String[] tattooNameList={"Animal","Body","Butterfly","Character","Dragon","Love","Nature","Skull","Wings"};

    /**
     * Wires every control of the editor. stickerView is looked up before any listener can fire,
     * and setupAddStickerView runs last to install the corner icons and the selection callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        AdManager.interstitialShow(1);
        activity=this;

        seekbarLayout=findViewById(R.id.seekbarLayout);
        seekbar=findViewById(R.id.seekBar);
        // Opacity slider. The integer progress goes straight to setAlpha, and replace is then
        // called with the same sticker and type so the canvas redraws it. Only types 0 and 1
        // react; when the canvas is locked, the user is asked to select an item.
        seekbar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // The outer catch swallows failures such as there being no current sticker, so
                // moving the slider with nothing selected has no effect.
                try {
                    if (!stickerView.isLocked()){
                        if (stickerView.getCurrentSticker().getType()==0 || stickerView.getCurrentSticker().getType()==1){
                            try {
                                stickerView.getCurrentSticker().setAlpha(progress);
                                stickerView.replace(stickerView.getCurrentSticker(),stickerView.getCurrentSticker().getType());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }else {
                        Toast.makeText(activity,"Please select item",Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){}
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });

        stickerView =  findViewById(R.id.stickerView_addTxt_addImg);
        stickerGridView =  findViewById(R.id.stickerGridView);

        showStickerLayout =  findViewById(R.id.showStickerLayout);
        stickerHeader =  findViewById(R.id.stickerHeader);

        tattooColor=findViewById(R.id.tattooColor);
        treadLogo=findViewById(R.id.treadLogo);
        colorOpacityLayout=findViewById(R.id.colorOpacityLayout);
        textEditLayout=findViewById(R.id.textEditLayout);
        imageRecyclerView=findViewById(R.id.imageRecyclerView);

        frameLayout = findViewById(R.id.frameLayout);
        imageEditor= findViewById(R.id.imageEditor);
        // The photo path comes from the SelectImagePath extra of the launching intent and is
        // decoded at full size. A file that cannot be decoded gives null, which leaves the
        // background empty.
        imageEditor.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("SelectImagePath")));
        // Tapping the background flips the lock, switching between editing the selection and
        // having no item selected, and closes any open panel. With no stickers the tap is ignored.
        imageEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stickerView.getStickerCount()!=0){
                    stickerView.setLocked(!stickerView.isLocked());
                    hideLayout();
                }
            }
        });

        // Horizontal strip shared by the tattoo category row and the color swatches. It and the
        // text controls start hidden until a bottom-bar button opens them.
        imageRecyclerView.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false));

        imageRecyclerView.setVisibility(View.GONE);
        textEditLayout.setVisibility(View.GONE);

        // Home asks for confirmation before finishing, like back does, because finishing discards
        // the unsaved composition.
        findViewById(R.id.homeClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new AlertDialog.Builder(activity).setTitle("Alert").setMessage("Are you sure you want to Discard ?").setPositiveButton("Discard", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).setNegativeButton("Keep",null).create().show();
            }
        });

        // Closes the open panel, then starts a save. A new task object is created on each click
        // because an AsyncTask instance can execute only once.
        findViewById(R.id.saveClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLayout();
                new saveImageStorage().execute();
            }
        });

        // Opens the category row. The MainList images are decoded from assets again on every tap.
        findViewById(R.id.tattooLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLayout();
                imageRecyclerView.setVisibility(View.VISIBLE);
                imageRecyclerView.setAdapter(new TattooAdapter(getAssetList("MainList")));
            }
        });

        // Switches the bottom bar to the text tools: the color/opacity group hides, while
        // treadLogo and the text controls show.
        findViewById(R.id.textLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLayout();
                colorOpacityLayout.setVisibility(View.GONE);
                treadLogo.setVisibility(View.VISIBLE);
                textEditLayout.setVisibility(View.VISIBLE);
            }
        });

        // Plain stickers use a three-column grid. Picks from it are added as type 2, which the
        // color and opacity handlers refuse or ignore.
        findViewById(R.id.stickerLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLayout();
                showStickerLayout.setVisibility(View.VISIBLE);
                stickerGridView.setNumColumns(3);
                stickerHeader.setText("Stickers");
                stickerGridView.setAdapter(new StickerViewOnlyAdapter(getAssetList("sticker")));
            }
        });

        findViewById(R.id.closeStickerView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStickerLayout.setVisibility(View.GONE);
            }
        });

        // Reuses the same grid with two columns to preview each font file.
        findViewById(R.id.fontTypeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLayout();
                showStickerLayout.setVisibility(View.VISIBLE);
                stickerGridView.setNumColumns(2);
                stickerHeader.setText("Select Font");
                stickerGridView.setAdapter(new FontGridViewAdapter());
            }
        });

        findViewById(R.id.addTxtLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLayout();
                // Text entry sheet. Because it is not cancelable, only Done or Cancel closes it.
                // Done rejects input that is empty after trimming, such as three spaces, but the
                // sticker keeps the untrimmed text.
                final BottomSheetDialog dialog=new BottomSheetDialog(activity);
                dialog.setContentView(R.layout.dialog_enter_txt);
                dialog.setCancelable(false);
                final EditText editTxt=dialog.findViewById(R.id.editTxt);
                dialog.findViewById(R.id.doneClick).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (editTxt.getText().toString().trim().length()>0){
                            dialog.dismiss();

                            // The new sticker takes its color and typeface from the EditText, so
                            // it starts in the dialog's text style. resizeText runs after the text
                            // and typeface are set, and the sticker is added as type 1.
                            final TextSticker textSticker = new TextSticker(activity);
                            textSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
                            textSticker.setText(editTxt.getText().toString());
                            textSticker.setTextColor(editTxt.getCurrentTextColor());
                            textSticker.setTypeface(editTxt.getTypeface());
                            textSticker.resizeText();
                            stickerView.addSticker(textSticker,1);

                        }else {
                            Toast.makeText(activity,"Please enter text",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                dialog.findViewById(R.id.cancelClick).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });

        findViewById(R.id.textColorLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Text color applies only to a selected type 1 sticker. Type 2 gets a refusal
                // toast; type 0 does nothing here, since tattoos are tinted through tattooColor.
                // Any exception, such as no current sticker, is swallowed.
                try {
                    if (stickerView.getStickerCount()!=0){
                        if (!stickerView.isLocked()){
                            if (stickerView.getCurrentSticker().getType()==2){
                                hideLayout();
                                Toast.makeText(activity,"Not apply in sticker",Toast.LENGTH_SHORT).show();
                            }else if (stickerView.getCurrentSticker().getType()==1){
                                hideLayout();
                                imageRecyclerView.setVisibility(View.VISIBLE);
                                imageRecyclerView.setAdapter(new ColorAdapter());
                            }
                        }else {
                            Toast.makeText(activity,"Please select item",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(activity,"Add item first",Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){}

            }
        });

        findViewById(R.id.opacityLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The opacity slider opens only for a selected type 0 sticker. Types 1 and 2 are
                // ignored silently, even though the slider listener itself would accept type 1.
                try {
                    if (stickerView.getStickerCount()!=0){
                        if (!stickerView.isLocked()){
                            if (stickerView.getCurrentSticker().getType()==0){
                                hideLayout();
                                seekbarLayout.setVisibility(View.VISIBLE);
                            }
                        }else {
                            Toast.makeText(activity,"Please select item",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(activity,"Add item first",Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){}
            }
        });

        tattooColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tint button for tattoos. It makes the same checks as text color but accepts only
                // type 0, and it reuses ColorAdapter, which decides per sticker whether to recolor
                // text or tint the drawable.
                try {
                    if (stickerView.getStickerCount()!=0){
                        if (!stickerView.isLocked()){
                            if (stickerView.getCurrentSticker().getType()==0){
                                hideLayout();
                                imageRecyclerView.setVisibility(View.VISIBLE);
                                imageRecyclerView.setAdapter(new ColorAdapter());
                            }
                        }else {
                            Toast.makeText(activity,"Please select item",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(activity,"Add item first",Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){}
            }
        });

        findViewById(R.id.editTxtLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Editing does not change the current sticker's text in place. It builds a new
                // TextSticker with the new text and the old color and typeface, then replaces the
                // current sticker with it as type 1. The catch covers there being no current
                // sticker and reports it with the same message as a wrong type.
                if (stickerView.getStickerCount()!=0){
                    try {
                        if (stickerView.getCurrentSticker().getType()==1){
                            hideLayout();
                            final BottomSheetDialog dialog=new BottomSheetDialog(activity);
                            dialog.setContentView(R.layout.dialog_enter_txt);
                            dialog.setCancelable(false);
                            final EditText editTxt=dialog.findViewById(R.id.editTxt);
                            // Prefills the field with the current text. The cast holds because
                            // this activity gives type 1 only to TextSticker instances.
                            editTxt.setText(((TextSticker)stickerView.getCurrentSticker()).getText());
                            dialog.findViewById(R.id.doneClick).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (editTxt.getText().toString().trim().length()>0){
                                        try {
                                            dialog.dismiss();

                                            TextSticker textSticker = new TextSticker(activity);
                                            textSticker.setText(editTxt.getText().toString());
                                            textSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
                                            // The color and typeface are read from the current
                                            // sticker before replace runs, while it is still the
                                            // one selected.
                                            textSticker.setTextColor(((TextSticker)stickerView.getCurrentSticker()).getTextColor());
                                            textSticker.setTypeface(((TextSticker)stickerView.getCurrentSticker()).getTypeface());
                                            textSticker.resizeText();

                                            editTxt.setText("");

                                            stickerView.replace(textSticker,1);

                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }else {
                                        Toast.makeText(activity,"Please enter text",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            dialog.findViewById(R.id.cancelClick).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }else {
                            Toast.makeText(activity,"Select or Add item first",Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        Toast.makeText(activity,"Select or Add item first",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(activity,"Add item first",Toast.LENGTH_SHORT).show();
                }
            }
        });

        setupAddStickerView();
    }

    /**
     * Collapses the three bottom panels so only one of them is open at a time. Every panel-opening
     * handler calls this first.
     */
    private void hideLayout(){
        seekbarLayout.setVisibility(View.GONE);
        imageRecyclerView.setVisibility(View.GONE);
        textEditLayout.setVisibility(View.GONE);
    }

    /**
     * Installs the delete, zoom and flip corner icons, each bound to a sticker library event, and
     * then the callbacks that keep the bottom bar matched to the sticker being added or tapped.
     */
    private void setupAddStickerView() {

        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp),
                BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp),
                BitmapStickerIcon.RIGHT_BOTOM);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        BitmapStickerIcon flipIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp),
                BitmapStickerIcon.RIGHT_TOP);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));

        // Starts unlocked so the first added sticker can be edited right away.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        // Adding or tapping a sticker swaps the bottom bar: type 0 shows the color/opacity group,
        // and any other type shows treadLogo. A tap on a non-tattoo also closes the open panels,
        // so a strip opened for one item does not stay up for another.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {

                if (sticker.getType()==0){
                    treadLogo.setVisibility(View.GONE);
                    colorOpacityLayout.setVisibility(View.VISIBLE);
                }else {
                    treadLogo.setVisibility(View.VISIBLE);
                    colorOpacityLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                if (sticker.getType()==0){
                    treadLogo.setVisibility(View.GONE);
                    colorOpacityLayout.setVisibility(View.VISIBLE);
                }else {
                    treadLogo.setVisibility(View.VISIBLE);
                    hideLayout();
                    colorOpacityLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {

            }
        });
    }

    /**
     * Back first closes the grid sheet if it is visible and asks to discard only otherwise, so a
     * single press never both closes the sheet and leaves.
     */
    @Override
    public void onBackPressed() {
        if(showStickerLayout!=null && showStickerLayout.getVisibility()==View.VISIBLE ){
            showStickerLayout.setVisibility(View.GONE);
        }else{
            new AlertDialog.Builder(activity).setMessage("Are you sure you want to Discard ?").setPositiveButton("Discard", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            }).setNegativeButton("Keep",null).create().show();
        }
    }

    /**
     * Swatch strip built from the color_choices array. A tap applies that color to the current
     * sticker, recoloring text or tinting a drawable.
     */
    class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.SubAdapter> {

        /**
         * Obtained once for each adapter instance and read by position. An entry that is not a
         * color falls back to black.
         */
        TypedArray colorList=activity.getResources().obtainTypedArray(R.array.color_choices);

        ColorAdapter() {

        }

        @NonNull
        @Override
        public SubAdapter onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflated with a null parent, so the layout params of the item root are not resolved
            // against the strip.
            View view = LayoutInflater.from(activity).inflate(R.layout.item_color, null);
            return new SubAdapter(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubAdapter subAdapter, final int position) {

            RelativeLayout colorItemLayout=subAdapter.itemView.findViewById(R.id.colorItemLayout);
            colorItemLayout.setBackgroundColor(colorList.getColor(position,Color.BLACK));

            colorItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Guard block. A locked canvas gets a toast and stops here, and types other
                    // than 0 and 1 are ignored. An exception, such as no current sticker, closes
                    // the panel instead.
                    try {
                        if (stickerView.isLocked()){
                            Toast.makeText(activity,"Please select item",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (stickerView.getCurrentSticker().getType()!=0 && stickerView.getCurrentSticker().getType()!=1){
                            return;
                        }
                    }catch (Exception e){
                        hideLayout();
                        return;
                    }

                    // A text sticker takes the color directly and is replaced in place as type 1.
                    // For a drawable sticker the cast throws ClassCastException, which sends
                    // control to the tint branch.
                    try {
                        ((TextSticker)stickerView.getCurrentSticker()).setTextColor(colorList.getColor(position,Color.BLACK));
                        stickerView.replace(stickerView.getCurrentSticker(),1);
                    }catch (Exception e){
                        // Not a text sticker: tint its drawable instead
                        try {
                            Drawable drawable = stickerView.getCurrentSticker().getDrawable();
                            drawable.setColorFilter(colorList.getColor(position,Color.BLACK), PorterDuff.Mode.SRC_ATOP);

                            // The tinted drawable is wrapped in a new DrawableSticker and swapped
                            // in as type 0. setColorFilter replaces any earlier filter on that
                            // drawable, so tinting red and then blue gives blue, not a blend.
                            DrawableSticker drawableSticker = new DrawableSticker(drawable);

                            stickerView.replace(drawableSticker,0);
                        }catch (Exception error){}
                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            // One swatch for each entry in the array.
            return colorList.length();
        }

        class SubAdapter extends RecyclerView.ViewHolder {
            SubAdapter(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Category row. Each item shows a MainList image with the name at the same index, and a tap
     * opens that category's folder in the grid sheet.
     */
    class TattooAdapter extends RecyclerView.Adapter<TattooAdapter.SubAdapter> {

        ArrayList<Bitmap> bitmaps;

        TattooAdapter(ArrayList<Bitmap> bitmaps) {
            this.bitmaps = bitmaps;
        }

        @NonNull
        @Override
        public SubAdapter onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_tattoo_main, null);
            return new SubAdapter(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubAdapter subAdapter, final int position) {

            ImageView tattooImage =  subAdapter.itemView.findViewById(R.id.tattooImage);
            TextView tattooName =  subAdapter.itemView.findViewById(R.id.tattooName);
            LinearLayout tattooItemClick =  subAdapter.itemView.findViewById(R.id.tattooItemClick);
            tattooName.setText(tattooNameList[position]);
            // Glide receives a bitmap that is already decoded in memory, so the asset is not read
            // again here.
            Glide.with(activity).load(bitmaps.get(position)).into(tattooImage);

            tattooItemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The category folder is decoded on each tap; picks from that grid become type
                    // 0 stickers through GridViewAdapter.
                    showStickerLayout.setVisibility(View.VISIBLE);
                    stickerGridView.setNumColumns(3);
                    stickerHeader.setText(tattooNameList[position]);
                    stickerGridView.setAdapter(new GridViewAdapter(getAssetList(tattooNameList[position])));
                }
            });
        }

        @Override
        public int getItemCount() {
            return bitmaps.size();
        }

        class SubAdapter extends RecyclerView.ViewHolder {
            SubAdapter(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Plain sticker grid. A tap closes the sheet and the panels, adds the bitmap as a type 2
     * sticker and then calls AdManager.interstitialShow.
     */
    class StickerViewOnlyAdapter extends BaseAdapter {

        ArrayList<Bitmap> bitmaps;

        StickerViewOnlyAdapter(ArrayList<Bitmap> bitmaps) {
            this.bitmaps = bitmaps;
        }

        @Override
        public int getCount() {
            return bitmaps.size();
        }

        @Override
        public Object getItem(int i) {
            return bitmaps.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A fresh item view is inflated on every call and the recycled view is ignored, so
            // rows are rebuilt while scrolling.
            view=LayoutInflater.from(activity).inflate(R.layout.item_sticker,null);

            ImageView stickerImageView=view.findViewById(R.id.stickerItemImage);

            // Disk caching is turned off for these in-memory bitmaps.
            Glide.with(activity).load(bitmaps.get(i)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(stickerImageView);

            stickerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showStickerLayout.setVisibility(View.GONE);
                    hideLayout();
                    // The drawable wraps the adapter's own bitmap, so the grid preview and the
                    // placed sticker share one Bitmap.
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmaps.get(i));
                    stickerView.addSticker(new DrawableSticker(drawable),2);
                    AdManager.interstitialShow(5);
                }
            });

            return view;
        }
    }

    /**
     * Works like StickerViewOnlyAdapter but for tattoo category images. They are added as type 0,
     * so tinting and opacity apply to them.
     */
    class GridViewAdapter extends BaseAdapter {

        ArrayList<Bitmap> bitmaps;

        GridViewAdapter(ArrayList<Bitmap> bitmaps) {
            this.bitmaps = bitmaps;
        }

        @Override
        public int getCount() {
            return bitmaps.size();
        }

        @Override
        public Object getItem(int i) {
            return bitmaps.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            view=LayoutInflater.from(activity).inflate(R.layout.item_sticker,null);

            ImageView stickerImageView=view.findViewById(R.id.stickerItemImage);

            Glide.with(activity).load(bitmaps.get(i)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(stickerImageView);

            stickerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showStickerLayout.setVisibility(View.GONE);
                    hideLayout();
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmaps.get(i));
                    stickerView.addSticker(new DrawableSticker(drawable),0);
                    AdManager.interstitialShow(5);
                }
            });

            return view;
        }
    }

    class FontGridViewAdapter extends BaseAdapter {

        /**
         * Each entry is an asset path such as font/name.ttf, ready for Typeface.createFromAsset.
         * If listing fails, the list stays empty and the grid shows nothing.
         */
        ArrayList<String> pathList;

        FontGridViewAdapter() {
            this.pathList=new ArrayList<>();
            try {
                for (String path: getAssets().list("font")){
                    pathList.add("font"+ File.separator+path);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return pathList.size();
        }

        @Override
        public Object getItem(int i) {
            return pathList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            view= LayoutInflater.from(activity).inflate(R.layout.item_font_text,null);

            TextView fontText=view.findViewById(R.id.stickerItemTxt);
            // Each preview loads its typeface from assets again every time it is bound.
            fontText.setTypeface(Typeface.createFromAsset(getAssets(), pathList.get(i)));

            fontText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Changing the font needs a selected sticker. The sheet and panels close
                    // before the cast, so picking a font while a tattoo is selected throws
                    // ClassCastException inside the try, which is printed, and the only visible
                    // effect is the closed sheet.
                    if (stickerView.getStickerCount()!=0){
                        if (!stickerView.isLocked()){
                            try {
                                showStickerLayout.setVisibility(View.GONE);
                                hideLayout();
                                // setTypeface returns the sticker, which is passed straight to
                                // replace as type 1.
                                stickerView.replace(((TextSticker)stickerView.getCurrentSticker()).setTypeface(Typeface.createFromAsset(getAssets(), pathList.get(i))),1);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }else {
                            Toast.makeText(activity,"Please select item",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(activity,"Select or add item first",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return view;
        }
    }

    /**
     * Decodes every file in an asset folder into bitmaps in sorted path order, holding all of them
     * in memory at once. A folder that cannot be listed yields an empty list. A file that fails to
     * open is skipped, and one that opens but does not decode is added as null, so positions can
     * drift from the sorted names.
     */
    public ArrayList<Bitmap> getAssetList(String folderName) {
        ArrayList<String> paths=new ArrayList<>();
        ArrayList<Bitmap> bitmaps=new ArrayList<>();
        try {
            for (String path : getAssets().list(folderName)) {
                paths.add(folderName+File.separator+path);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Sorting is plain string order. For files s2.png and s10.png this gives sticker/s10.png
        // before sticker/s2.png, which is the order the grids and tattooNameList indexing depend
        // on.
        Collections.sort(paths);

        for (int i=0;i<paths.size();i++){
            try {
                InputStream in=getAssets().open(paths.get(i));
                bitmaps.add(BitmapFactory.decodeStream(in));
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmaps;
    }

    /**
     * Shows a progress dialog that cannot be cancelled, captures and writes the frame, and on
     * success opens the result screen and closes the editor.
     */
    @SuppressLint("StaticFieldLeak")
    class saveImageStorage extends AsyncTask<Void,Void,Void>{

        ProgressDialog dialog;
        /**
         * Left null by a failed capture or write; onPostExecute checks it to choose between the
         * error toast and the result screen.
         */
        String finalImagePath;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog=new ProgressDialog(activity);
            dialog.setTitle("Save Image");
            dialog.setMessage("Please Wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The capture reads views, so the work is posted to the UI thread and the background
            // thread only queues it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Date date=new Date();
                        // hh is the 12-hour clock, so 13:05:09 formats as 01-05-09 and the name
                        // carries no AM/PM marker.
                        CharSequence time=DateFormat.format("yyyy-MM-dd_hh-mm-ss",date);
                        // Locks the canvas before capturing when stickers exist, putting it in the
                        // same no-selection state that the editing handlers check.
                        if (stickerView.getStickerCount()!=0){
                            stickerView.setLocked(true);
                        }
                        // The file name appends the formatted time to the app name; it holds no
                        // colons, which some external storage forbids in file names.
                        finalImagePath= Environment.getExternalStorageDirectory().toString()+"/"+getResources().getString(R.string.app_name)+"/"+getResources().getString(R.string.app_name)+time+".jpeg";
                        frameLayout.setDrawingCacheEnabled(true);
                        // The cache is copied with createBitmap before it is disabled, because
                        // disabling the drawing cache releases the cached bitmap.
                        Bitmap bitmap=Bitmap.createBitmap(frameLayout.getDrawingCache());
                        frameLayout.setDrawingCacheEnabled(false);
                        File file=new File(finalImagePath);
                        // The first save creates the app-named folder; mkdirs also creates any
                        // missing parent folders.
                        if(!new File(file.getParent()).exists()){
                            new File(file.getParent()).mkdirs();
                        }
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            // compress reports a failed write by returning false.
                            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)){
                                throw new IOException("Image not written");
                            }
                            out.flush();
                        } finally {
                            // Closes the stream even when compress fails, before the outer catch
                            // clears the path.
                            out.close();
                        }
                    }catch (Throwable e){
                        e.printStackTrace();
                        finalImagePath=null;
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.dismiss();
            // A failed capture or write leaves the path null; the editor stays open.
            if (finalImagePath==null){
                Toast.makeText(activity,"Image not saved",Toast.LENGTH_SHORT).show();
                return;
            }
            // Passes the saved path as FinalImage and finishes, so back from the result screen
            // does not return to this editor.
            startActivity(new Intent(activity, FinalViewActivity.class).putExtra("FinalImage",finalImagePath));
            finish();
        }
    }
}
