/*
 * Walks TakePhoto through the activity's result handling. The test reads each intent started for a
 * result, answers it with receiveResult and checks what notifyPhotoUri sends the game. A camera or
 * album result leads to a crop request because installCropperFor registers an app that resolves
 * the crop intent for that exact image Uri. Success reaches the game as "0--" followed by a file
 * path, and failure as "1--" followed by an error name.
 */
package com.lorrotor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

/** Job 16: avatar photo from camera or album, cropped, path or error sent to the game. */
public class AvatarPhotoTest extends GameTestBase {
    private static final String CROP = "com.android.camera.action.CROP";

    /** A crop app on the device that takes this image. */
    private void installCropperFor(Uri image) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.cropper";
        info.activityInfo.name = "com.example.cropper.CropActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(CROP).setDataAndType(image, "image/*"), info);
    }

    private ShadowActivity.IntentForResult nextForResult(String action) {
        // Takes the next unread started intent, so calls must follow the order in which the app
        // starts them; null means the app started none.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(action + " not started", started);
        assertEquals(action, started.intent.getAction());
        return started;
    }

    @Test
    public void cameraPhotoIsCroppedAndItsPathSent() {
        startApp();
        Platform.TakePhoto(1);
        ShadowActivity.IntentForResult camera = nextForResult(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is told where to write, and the crop later reads and writes that same Uri.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        installCropperFor(output);

        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = nextForResult(CROP);
        assertEquals(output, crop.intent.getData());
        assertEquals(output, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The crop output is requested at 256 pixels wide.
        assertEquals(256, crop.intent.getIntExtra("outputX", 0));
        // Nothing is sent until the crop answers.
        assertTrue(sent("notifyPhotoUri").isEmpty());

        // An empty result Intent is enough: the path sent comes from the output file, named
        // output_image.jpg.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        List<String> photo = sent("notifyPhotoUri");
        assertEquals(1, photo.size());
        assertTrue(photo.get(0), photo.get(0).startsWith("0--"));
        File file = new File(photo.get(0).substring(3));
        assertEquals("output_image.jpg", file.getName());
        assertTrue(file.isFile());
    }

    @Test
    public void albumPickIsCroppedAndFailuresAreReported() {
        startApp();
        Platform.TakePhoto(0);
        ShadowActivity.IntentForResult album = nextForResult(Intent.ACTION_PICK);
        assertEquals("image/*", album.intent.getType());
        Uri picked = Uri.parse("content://media/external/images/media/31");
        installCropperFor(picked);

        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = nextForResult(CROP);
        assertEquals(picked, crop.intent.getData());
        assertNotNull(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // The user backs out of cropping.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        // A cancelled crop reports ErrorActivityResult with the result code, where 0 is
        // RESULT_CANCELED.
        assertEquals(List.of("1--ErrorActivityResult:0"), sent("notifyPhotoUri"));

        // An album answer without the picked image.
        Platform.TakePhoto(0);
        album = nextForResult(Intent.ACTION_PICK);
        // RESULT_OK with null data has no Uri to crop, so it fails during processing rather than
        // as a bad result code.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, null);
        List<String> photo = sent("notifyPhotoUri");
        assertEquals(2, photo.size());
        assertTrue(photo.get(1), photo.get(1).startsWith("1--ErrorPhotoProcess:"));
    }
}
