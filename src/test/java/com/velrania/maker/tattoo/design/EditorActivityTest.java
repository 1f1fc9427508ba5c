/*
 * Drives the editor through its views the way a user does and checks the outcome by toasts,
 * visibility, sticker state and rendered pixels. Each test starts from an editor showing the
 * picked one-colour photo, reached through AppFlow.openEditor. addTattoo scans the rendered frame
 * for the black ink of the tattoo it adds and stores its center and half-size in fields. Later
 * touches and pixel checks aim at the sticker body, its corner icons and its border using those
 * fields, so addTattoo must run before them.
 */
package com.velrania.maker.tattoo.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics make Bitmap and Canvas really draw, so AppFlow.render returns true pixels for
 * the color checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {
    private EditorActivity editor;
    private StickerView stickers;
    private View frame;
    /**
     * These are set only by addTattoo and stay zero until it runs.
     */
    private float centerX, centerY, half;

    @Before
    public void openEditor() throws Exception {
        editor = AppFlow.openEditor();
        stickers = editor.findViewById(R.id.stickerView_addTxt_addImg);
        frame = editor.findViewById(R.id.frameLayout);
    }

    /**
     * Idles the main looper after the click, so work the click posts has run before the next
     * assertion.
     */
    private void click(int id) {
        editor.findViewById(id).performClick();
        AppFlow.idle();
    }

    private GridView grid() {
        return editor.findViewById(R.id.stickerGridView);
    }

    /**
     * The holder is null when that position is not laid out, and then itemView throws a
     * NullPointerException.
     */
    private View stripItem(int position) {
        return ((RecyclerView) editor.findViewById(R.id.imageRecyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Taps a tattoo category in the strip, then one tattoo of its grid, and finds where it shows:
     * the Animal tattoos are black shapes filling the middle three quarters of their square.
     */
    private void addTattoo(int category, int tattoo) {
        // The tool button opens the category strip, the category tap fills the grid, and the grid
        // tap adds the sticker. Each step is idled before the next.
        click(R.id.tattooLayout);
        stripItem(category).findViewById(R.id.tattooItemClick).performClick();
        AppFlow.idle();
        grid().getChildAt(tattoo).performClick();
        AppFlow.idle();
        Bitmap picture = AppFlow.render(frame);
        // The rect starts inverted, with left at the width, top at the height and right and bottom
        // at 0. The first black pixel sets left and top, and later ones push right and bottom
        // outward. With no black pixel at all, the rect stays inverted and the center and half are
        // meaningless.
        Rect ink = new Rect(picture.getWidth(), picture.getHeight(), 0, 0);
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                // Only pixels exactly equal to opaque black are counted.
                if (picture.getPixel(x, y) == Color.BLACK) {
                    ink.union(x, y);
                }
            }
        }
        centerX = ink.exactCenterX();
        centerY = ink.exactCenterY();
        // The ink fills three quarters of the square, so half the ink width over 0.75 gives half
        // the square's side. For example, 150 px of ink gives half = 150 / 2 / 0.75 = 100.
        half = ink.width() / 2f / 0.75f;
    }

    /**
     * Adds the first sticker of the Stickers grid, which stickerGridAddsTypeTwoSticker shows is of
     * type 2.
     */
    private void addPlainSticker() {
        click(R.id.stickerLayout);
        grid().getChildAt(0).performClick();
        AppFlow.idle();
    }

    /** Opens the text sheet from `id`, types `text` and taps Done. */
    private Dialog enterText(int id, String text) {
        click(R.id.textLayout);
        click(id);
        // The latest dialog is the text sheet that click(id) has just opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.editTxt)).setText(text);
        sheet.findViewById(R.id.doneClick).performClick();
        AppFlow.idle();
        return sheet;
    }

    private TextSticker text() {
        return (TextSticker) stickers.getCurrentSticker();
    }

    /**
     * Renders the whole frame again on every call and truncates the float coordinates to whole
     * pixels.
     */
    private int pixel(float x, float y) {
        return AppFlow.render(frame).getPixel((int) x, (int) y);
    }

    /** Whether the white border shows across the top edge of the tattoo's square. */
    private boolean borderShown(Bitmap picture) {
        // Checks the seven rows around the top edge y = centerY - half, in the center column. With
        // centerY 450 and half 100, it checks rows 347 to 353.
        for (int y = (int) (centerY - half) - 3; y <= centerY - half + 3; y++) {
            if (AppFlow.near(Color.WHITE, picture.getPixel((int) centerX, y))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsPickedPhoto() {
        Bitmap photo = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imageEditor)).getDrawable()).getBitmap();
        assertEquals(600, photo.getWidth());
        assertEquals(900, photo.getHeight());
        // The middle of the frame must show the photo's color, within the tolerance AppFlow.near
        // allows.
        assertTrue(AppFlow.near(AppFlow.PHOTO_COLOR, pixel(frame.getWidth() / 2f, frame.getHeight() / 2f)));
    }

    @Test
    public void tattooCategoryGridAddsTypeZeroSticker() throws Exception {
        click(R.id.tattooLayout);
        RecyclerView strip = editor.findViewById(R.id.imageRecyclerView);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Nine categories, with Body at position 1.
        assertEquals(9, strip.getAdapter().getItemCount());
        assertEquals("Body", ((TextView) stripItem(1).findViewById(R.id.tattooName)).getText().toString());
        // Waits for the thumbnail, which is loaded off the main thread.
        AppFlow.awaitPicture(stripItem(1).findViewById(R.id.tattooImage));

        stripItem(1).findViewById(R.id.tattooItemClick).performClick();
        AppFlow.idle();
        assertEquals("Body", ((TextView) editor.findViewById(R.id.stickerHeader)).getText().toString());
        assertEquals(3, grid().getNumColumns());
        assertEquals(2, grid().getAdapter().getCount());

        grid().getChildAt(0).performClick();
        AppFlow.idle();
        assertEquals(View.GONE, editor.findViewById(R.id.showStickerLayout).getVisibility());
        // Type 0 marks a tattoo sticker. Choosing one closes the grid and shows the color and
        // opacity tools.
        assertEquals(0, stickers.getCurrentSticker().getType());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.colorOpacityLayout).getVisibility());
    }

    @Test
    public void stickerGridAddsTypeTwoSticker() {
        click(R.id.stickerLayout);
        assertEquals("Stickers", ((TextView) editor.findViewById(R.id.stickerHeader)).getText().toString());
        assertEquals(3, grid().getAdapter().getCount());
        grid().getChildAt(0).performClick();
        AppFlow.idle();
        assertEquals(1, stickers.getStickerCount());
        assertEquals(2, stickers.getCurrentSticker().getType());
    }

    @Test
    public void doneAddsTextSticker() {
        click(R.id.textLayout);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.textEditLayout).getVisibility());
        Dialog sheet = enterText(R.id.addTxtLayout, "Ink");
        assertFalse(sheet.isShowing());
        // A text sticker has type 1.
        assertEquals(1, stickers.getCurrentSticker().getType());
        assertEquals("Ink", text().getText());
    }

    @Test
    public void blankTextIsRefusedAndCancelCloses() {
        Dialog sheet = enterText(R.id.addTxtLayout, "  ");
        assertEquals("Please enter text", ShadowToast.getTextOfLatestToast());
        // Two spaces count as blank: a toast appears, the sheet stays open and no sticker is
        // added.
        assertTrue(sheet.isShowing());
        assertEquals(0, stickers.getStickerCount());
        sheet.findViewById(R.id.cancelClick).performClick();
        AppFlow.idle();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void editReplacesTextKeepingColourAndTypeface() {
        enterText(R.id.addTxtLayout, "Ink");
        int colour = text().getTextColor();
        Typeface typeface = text().getTypeface();
        click(R.id.textLayout);
        click(R.id.editTxtLayout);
        // The edit sheet opens with the current text already in it.
        assertEquals("Ink", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTxt)).getText().toString());

        enterText(R.id.editTxtLayout, "Rose");
        // Still one sticker, so editing replaces the text instead of adding a sticker.
        assertEquals(1, stickers.getStickerCount());
        assertEquals("Rose", text().getText());
        assertEquals(colour, text().getTextColor());
        assertEquals(typeface, text().getTypeface());
    }

    @Test
    public void fontGridSetsTypeface() {
        enterText(R.id.addTxtLayout, "Ink");
        Typeface before = text().getTypeface();
        click(R.id.fontTypeLayout);
        assertEquals("Select Font", ((TextView) editor.findViewById(R.id.stickerHeader)).getText().toString());
        assertEquals(2, grid().getAdapter().getCount());
        grid().getChildAt(1).performClick();
        AppFlow.idle();
        assertNotEquals(before, text().getTypeface());
        assertEquals("Ink", text().getText());
    }

    @Test
    public void colourStripRecoloursText() {
        enterText(R.id.addTxtLayout, "Ink");
        click(R.id.textColorLayout);
        assertEquals(13, ((RecyclerView) editor.findViewById(R.id.imageRecyclerView)).getAdapter().getItemCount());
        // Checks that the item has been laid out with a size before it is clicked.
        assertTrue(stripItem(2).getWidth() > 0);
        stripItem(2).performClick();
        // Position 2 of the color strip is expected to give 0xFFF44336.
        assertEquals(0xFFF44336, text().getTextColor());
    }

    @Test
    public void colourStripTintsTattoo() {
        addTattoo(0, 0);
        click(R.id.tattooColor);
        stripItem(2).performClick();
        AppFlow.idle();
        // The tattoo's ink at its center takes the chosen color.
        assertTrue(AppFlow.near(0xFFF44336, pixel(centerX, centerY)));
    }

    @Test
    public void opacityBarSetsTattooAlpha() {
        addTattoo(0, 0);
        click(R.id.opacityLayout);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.seekbarLayout).getVisibility());
        SeekBar bar = editor.findViewById(R.id.seekBar);
        float y = bar.getHeight() / 2f;
        // A drag from the middle to the left end sets progress 0, so the tattoo turns transparent
        // and the photo shows at its center. The second drag, to the right end, makes it opaque
        // black again.
        AppFlow.touch(bar, bar.getWidth() / 2f, y, 0, y);
        assertEquals(0, bar.getProgress());
        assertTrue(AppFlow.near(AppFlow.PHOTO_COLOR, pixel(centerX, centerY)));
        AppFlow.touch(bar, 0, y, bar.getWidth(), y);
        assertTrue(AppFlow.near(Color.BLACK, pixel(centerX, centerY)));
    }

    @Test
    public void toolsAnswerWithoutATextSticker() {
        click(R.id.textColorLayout);
        assertEquals("Add item first", ShadowToast.getTextOfLatestToast());
        click(R.id.editTxtLayout);
        assertEquals("Add item first", ShadowToast.getTextOfLatestToast());
        // Once a plain sticker exists, the two text tools give different toasts: one for a sticker
        // of the wrong type and one for having no text selected.
        addPlainSticker();
        click(R.id.textColorLayout);
        assertEquals("Not apply in sticker", ShadowToast.getTextOfLatestToast());
        click(R.id.editTxtLayout);
        assertEquals("Select or Add item first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchSelectsAndDragsSticker() {
        addTattoo(0, 0);
        // Moves the tattoo 60 px left. With half 100, its ink now ends at centerX + 15, so x =
        // centerX + 70, formerly inside the ink, shows the photo.
        AppFlow.touch(frame, centerX, centerY, centerX - 60, centerY);
        assertTrue(AppFlow.near(AppFlow.PHOTO_COLOR, pixel(centerX + half * 0.75f - 5, centerY)));
        addPlainSticker();
        assertEquals(View.GONE, editor.findViewById(R.id.colorOpacityLayout).getVisibility());

        // Taps inside the moved tattoo's ink, which spans 0.75 × half on either side of centerX -
        // 60. The tattoo is selected again over the plain sticker, and its tools come back.
        AppFlow.touch(frame, centerX - 60 - half * 0.6f, centerY, centerX - 60 - half * 0.6f, centerY);
        assertEquals(0, stickers.getCurrentSticker().getType());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.colorOpacityLayout).getVisibility());
    }

    @Test
    public void iconsZoomFlipAndDelete() {
        addTattoo(0, 1); // a right triangle: its right angle at the left bottom
        // Eight pixels below the bottom of the tattoo's ink.
        float below = centerY + half * 0.75f + 8;
        assertTrue(AppFlow.near(AppFlow.PHOTO_COLOR, pixel(centerX, below)));
        // Drags the bottom-right corner icon 25 px outward. This enlarges the tattoo, so the point
        // below its old ink turns black.
        AppFlow.touch(frame, centerX + half, centerY + half, centerX + half + 25, centerY + half + 25);
        assertTrue(AppFlow.near(Color.BLACK, pixel(centerX, below)));

        // This point lies in the triangle near its right angle at the left bottom. A tap at the
        // right top corner icon of the enlarged sticker mirrors the triangle, and the point then
        // shows the photo.
        float leftX = centerX - half * 0.5f, lowY = centerY + half * 0.2f;
        assertTrue(AppFlow.near(Color.BLACK, pixel(leftX, lowY)));
        AppFlow.touch(frame, centerX + half * 1.4f, centerY - half * 1.4f, centerX + half * 1.4f, centerY - half * 1.4f);
        assertTrue(AppFlow.near(AppFlow.PHOTO_COLOR, pixel(leftX, lowY)));

        // Flipped, the delete icon stands at the right top.
        AppFlow.touch(frame, centerX + half * 1.4f, centerY - half * 1.4f, centerX + half * 1.4f, centerY - half * 1.4f);
        assertEquals(0, stickers.getStickerCount());
    }

    @Test
    public void tappingPhotoTogglesLock() {
        addTattoo(0, 0);
        // The selected tattoo shows its white border. Tapping the photo at (5, 5), away from the
        // sticker, locks the stickers and hides the border. While they are locked, the opacity
        // tool refuses, and a second tap on the photo unlocks them.
        assertTrue(borderShown(AppFlow.render(frame)));
        AppFlow.touch(frame, 5, 5, 5, 5);
        assertTrue(stickers.isLocked());
        assertFalse(borderShown(AppFlow.render(frame)));
        click(R.id.opacityLayout);
        assertEquals("Please select item", ShadowToast.getTextOfLatestToast());
        AppFlow.touch(frame, 5, 5, 5, 5);
        assertFalse(stickers.isLocked());
    }

    @Test
    public void saveWritesJpegAndOpensFinalView() throws Exception {
        addTattoo(0, 0);
        click(R.id.saveClick);
        // The picture is saved from an AsyncTask.
        AppFlow.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(FinalViewActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("FinalImage"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Tattoo Design"), saved.getParentFile());
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(saved)) {
            // Reads the first two bytes of the saved file.
            in.read(head);
        }
        // Masking turns the signed bytes into 0 to 255. The bytes 0xFF and 0xD8 combine to 0xFFD8,
        // the start-of-image marker that begins every JPEG.
        assertEquals(0xFFD8, (head[0] & 0xFF) << 8 | head[1] & 0xFF);
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The saved picture has the frame's width.
        assertEquals(frame.getWidth(), picture.getWidth());
        assertTrue(AppFlow.near(Color.BLACK, picture.getPixel((int) centerX, (int) centerY)));
        // No border at the sticker's edge, no delete icon at its corner: the photo shows there.
        assertFalse(borderShown(picture));
        assertTrue(AppFlow.near(AppFlow.PHOTO_COLOR, picture.getPixel((int) (centerX - half), (int) (centerY - half))));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveThatCannotWriteStaysInEditor() throws Exception {
        addTattoo(0, 0);
        // A file stands where the app's folder goes, so the folder cannot be made.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Tattoo Design").createNewFile());
        click(R.id.saveClick);
        // Waits for either outcome, so the test stops waiting as soon as the save fails or
        // succeeds.
        AppFlow.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(editor).peekNextStartedActivity() != null);
        assertNull(shadowOf(editor).peekNextStartedActivity());
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void discardAsksAndKeepStays() {
        click(R.id.homeClick);
        // The home button asks for confirmation in a dialog before discarding.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to Discard ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button keeps the editor open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppFlow.idle();
        assertFalse(editor.isFinishing());

        // Back raises the same question, and the positive button finishes the editor.
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backClosesStickerGridFirst() {
        click(R.id.stickerLayout);
        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(R.id.showStickerLayout).getVisibility());
        // With the grid open, back only hides the grid and raises no discard dialog.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
