/*
 * Reaches the final view the way My Work does. One saved JPEG is written, the storage screen lists
 * it, its first row is tapped, and the activity that tap started is built from its intent. share()
 * taps a button and checks that the chooser wraps an ACTION_SEND of a PNG content URI from the
 * app's provider authority.
 */
package com.velrania.maker.tattoo.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinalViewActivityTest {
    private FinalViewActivity finalView;

    @Before
    public void openFromMyWork() throws Exception {
        AppFlow.savedWork("a.jpeg");
        MyStorageActivity storage = MyStorageActivityTest.openMyWork();
        // Row 0 is the only saved picture, a.jpeg.
        MyStorageActivityTest.row(storage, 0).findViewById(R.id.gallery_image).performClick();
        finalView = AppFlow.next(storage, FinalViewActivity.class);
    }

    /** Taps a share button and returns what the chooser was asked to send. */
    private Intent share(int id) {
        finalView.findViewById(id).performClick();
        // Taking the started intent clears it, so each share call sees only the chooser its own
        // tap started.
        Intent chooser = shadowOf(finalView).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.velrania.maker.tattoo.design.provider", stream.getAuthority());
        return send;
    }

    // One test only: FileProvider keeps its first storage root for the whole run, and each test
    // has a storage folder of its own.
    @Test
    public void showsImageSharesAndHomeCloses() {
        assertNotNull(((ImageView) finalView.findViewById(R.id.finalImageview)).getDrawable());
        int[] buttons = {R.id.whatsapp, R.id.facebook, R.id.messanger, R.id.inastagram, R.id.google};
        String[] packages = {"com.whatsapp", "com.facebook.katana", "com.facebook.orca", "com.instagram.android", "com.google.android.apps.plus"};
        for (int i = 0; i < buttons.length; i++) {
            // Each named button targets its own package, in the order of these two arrays.
            assertEquals(packages[i], share(buttons[i]).getPackage());
        }
        // The "more" button sets no package, so the chooser offers every app that can receive the
        // image.
        assertNull(share(R.id.more).getPackage());
        finalView.findViewById(R.id.homeClick).performClick();
        // Home finishes the final view.
        assertTrue(finalView.isFinishing());
    }
}
