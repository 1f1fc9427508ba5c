/*
 * Opens MyStorageActivity from the home screen's my-work button and checks its grid of saved
 * pictures, with native graphics so real bitmaps are drawn. Pictures written through
 * AppFlow.savedWork must show as rows in a three-column grid, and a tap on a row must open
 * FinalViewActivity with that picture's path. Delete must ask first, then remove both the file and
 * the row. An empty list must show noItemFound, and the ad banner must stay hidden. openMyWork and
 * row are static helpers that every test here goes through.
 */
package com.velrania.maker.tattoo.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyStorageActivityTest {
    static MyStorageActivity openMyWork() {
        MainActivity main = AppFlow.launchHome();
        main.findViewById(R.id.myWork).performClick();
        MyStorageActivity storage = AppFlow.next(main, MyStorageActivity.class);
        // Pending work is run before returning, so callers read the grid and its empty-state view
        // as already filled.
        AppFlow.idle();
        return storage;
    }

    static View row(MyStorageActivity storage, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // helper only works for positions already on screen, such as 0 and 1 here.
        return ((RecyclerView) storage.findViewById(R.id.recyclerview_mycollage)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsSavedImagesAndTapOpensFinalView() throws Exception {
        List<String> saved = Arrays.asList(AppFlow.savedWork("a.jpeg").getPath(), AppFlow.savedWork("b.jpeg").getPath());
        // A side file such as a.jpeg.part sits beside a saved picture, and the item count of 2
        // below shows that the listing leaves it out.
        new File(saved.get(0) + ".part").createNewFile();
        MyStorageActivity storage = openMyWork();
        RecyclerView grid = storage.findViewById(R.id.recyclerview_mycollage);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, storage.findViewById(R.id.noItemFound).getVisibility());
        AppFlow.awaitPicture(row(storage, 0).findViewById(R.id.gallery_image));

        row(storage, 1).findViewById(R.id.gallery_image).performClick();
        FinalViewActivity finalView = AppFlow.next(storage, FinalViewActivity.class);
        // contains rather than equals, because the test does not fix which of the two files sits
        // at position 1, only that the FinalImage extra is one of them.
        assertTrue(saved.contains(finalView.getIntent().getStringExtra("FinalImage")));
    }

    @Test
    public void deleteAsksThenRemovesFileAndRow() throws Exception {
        File only = AppFlow.savedWork("a.jpeg");
        MyStorageActivity storage = openMyWork();
        row(storage, 0).findViewById(R.id.deleteClick).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is matched exactly, including the space before the question mark, so any
        // change to that string breaks this test.
        assertEquals("Are you sure you want to Delete ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the positive click lets the delete finish before the file, the row count of
        // 0 and the visible noItemFound are checked.
        AppFlow.idle();
        assertFalse(only.exists());
        assertEquals(0, ((RecyclerView) storage.findViewById(R.id.recyclerview_mycollage)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, storage.findViewById(R.id.noItemFound).getVisibility());
    }

    @Test
    public void emptyShowsNoItemFound() {
        assertEquals(View.VISIBLE, openMyWork().findViewById(R.id.noItemFound).getVisibility());
    }

    @Test
    public void bannerStaysHidden() {
        ViewGroup ads = openMyWork().findViewById(R.id.adsLayout);
        // adsLayout must hold exactly one child, an AdView, still GONE: the AdView in this build
        // never loads an ad, so nothing that runs on load can reveal it.
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, ads.getChildAt(0).getVisibility());
    }
}
