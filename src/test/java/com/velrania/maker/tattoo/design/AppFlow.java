package com.velrania.maker.tattoo.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Walks the app the way a user does: launcher, home, pick, and the taps between screens. */
final class AppFlow {
    /**
     * ARGB. JPEG shifts it a little, so tests compare against it with near.
     */
    static final int PHOTO_COLOR = 0xFF64B4FF;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity that `from` started last, with the intent it started it with. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so its views are laid out
        // for clicks.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Home, opened by the launcher, for a user who has let the app write to storage. */
    static MainActivity launchHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Moves the main looper's clock on by two seconds so the splash's delayed messages run
        // before Home is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return next(splash, MainActivity.class);
    }

    /** Writes a 600 x 900 JPEG of one colour. */
    static File photo(File file) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO_COLOR);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Even at quality 100, JPEG changes the pixels slightly.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** A picture as the editor saves it, in the app's folder on external storage. */
    static File savedWork(String name) throws IOException {
        return photo(new File(new File(Environment.getExternalStorageDirectory(), "Tattoo Design"), name));
    }

    /** The photo handed back by the picker as a content:// URI. */
    static Intent pickResult() throws IOException {
        File photo = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.jpg"));
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // No provider answers this URI. The shadow resolver hands back the registered stream,
        // which can be read only once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new FileInputStream(photo));
        return new Intent().setData(uri);
    }

    static EditorActivity openEditor() throws IOException {
        MainActivity main = launchHome();
        main.findViewById(R.id.pickPhoto).performClick();
        // Feeds the picker's own intent back, so onActivityResult sees the PICK_IMAGE request
        // code.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, pickResult());
        return next(main, EditorActivity.class);
    }

    /** Idles the main looper, for five seconds at most, while work on other threads finishes. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 100 × 50 ms gives five seconds. A timeout returns quietly, so callers must assert
        // afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Waits while Glide loads on its own threads, until the view has a picture. */
    static void awaitPicture(ImageView view) throws InterruptedException {
        idleUntil(() -> view.getDrawable() != null);
        assertNotNull(view.getDrawable());
    }

    /** A finger pressed at (x1, y1), moved to (x2, y2) when they differ, and lifted there. */
    static void touch(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        if (x1 != x2 || y1 != y2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x2, y2, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    static Bitmap render(View view) {
        // The view must already be laid out, since a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** True when two colours differ by at most 16 in each channel, as JPEG and blending allow. */
    static boolean near(int expected, int actual) {
        // Checks all four bytes, alpha included. For 0xFF64B4FF against 0xFF70B0F8 the differences
        // are 0, 12, 4 and 7, so the colours count as near.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((expected >>> shift & 0xFF) - (actual >>> shift & 0xFF)) > 16) {
                return false;
            }
        }
        return true;
    }

    private AppFlow() {
    }
}
