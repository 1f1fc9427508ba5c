/*
 * Drives MainActivity through Robolectric's shadow activity, which records each started intent and
 * lets a test feed a result back to the activity. A click on the pick button must start an image
 * picker, and an OK reply must open EditorActivity with a path to a readable copy of the picture.
 * A cancelled pick must start nothing, and a plain setup must ask for storage permission. The
 * my-work button must lead to MyStorageActivity. getNextStartedActivity hands out started intents
 * one at a time, so each test reads them in the order they were started.
 */
package com.velrania.maker.tattoo.design;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void pickedPhotoOpensEditorWithReadableFile() throws Exception {
        MainActivity main = AppFlow.launchHome();
        main.findViewById(R.id.pickPhoto).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // receiveResult delivers the reply as the activity's result for the request that started
        // the picker, with AppFlow.pickResult as the returned data.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, AppFlow.pickResult());
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor only has to get a path whose bytes equal camera.jpg in the cache directory,
        // so the activity may hand over a different file holding the same picture.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.jpg");
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                Files.readAllBytes(new File(editor.getStringExtra("SelectImagePath")).toPath()));
    }

    @Test
    public void cancelledPickOpensNothing() {
        MainActivity main = AppFlow.launchHome();
        main.findViewById(R.id.pickPhoto).performClick();
        // This call takes the picker intent off the queue, so the null below means nothing was
        // started after the cancelled reply, which carries no data.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void asksForStorageWhenNotGranted() {
        // Set up directly rather than through AppFlow, and the request must name exactly one
        // permission, WRITE_EXTERNAL_STORAGE.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void myWorkOpensStorage() {
        MainActivity main = AppFlow.launchHome();
        main.findViewById(R.id.myWork).performClick();
        // The only check is inside AppFlow.next, which is given MyStorageActivity as the activity
        // expected to start.
        AppFlow.next(main, MyStorageActivity.class);
    }
}
