/*
 * Checks ImagePicker's gallery and camera paths from start to finish: the choice dialog, the pick
 * or capture intent it starts, and the square image bytes it hands back. A test ContentProvider
 * acts as the gallery by answering any query with one row that points at a PNG in the cache
 * directory. picture() draws that PNG so that a correct centre crop is all blue. Results reach Lua
 * as onGameEvent 4 on success and 3 on cancel, read through GameRun.lua.
 */
package com.valtavik.game;

import static com.valtavik.dummycasino.GameRun.lua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.valtavik.dummycasino.GameActivity;
import com.valtavik.dummycasino.GameRun;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    /** The gallery: one image, its file path in the _data column after its name. */
    public static class Gallery extends ContentProvider {
        /**
         * Set before the provider is registered, and read again on every query.
         */
        static String path;
        public boolean onCreate() { return true; }
        /**
         * Projection, selection and sort order are ignored: whatever is asked, the answer is one
         * row with the file path in _data.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_display_name", "_data"});
            cursor.addRow(new Object[] {1, "gallery.png", path});
            return cursor;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 300x200: red 40 px side strips around a blue centre, which a centre crop keeps alone. */
    private static String picture(File file) throws Exception {
        int[] pixels = new int[300 * 200];
        for (int i = 0; i < pixels.length; i++) {
            // The column i % 300 decides the colour, making columns 0-39 and 260-299 red.
            // Centre-cropping 300x200 to 200x200 drops 50 px from each side and keeps columns
            // 50-249, which are all blue.
            pixels[i] = i % 300 < 40 || i % 300 >= 260 ? Color.RED : Color.BLUE;
        }
        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        source.setPixels(pixels, 0, 300, 0, 0, 300, 200);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the exact colour checks still hold after decoding.
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static IntentForResult galleryOpened(GameActivity activity) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, started.intent.getData());
        // The request code must equal ImagePicker's own constant.
        assertEquals(ImagePicker.IntentRequestPhotoLibrary, started.requestCode);
        return started;
    }

    @Test
    public void galleryImageComesBackSquare() throws Exception {
        GameActivity activity = GameRun.start();
        // With the camera feature on and both sources allowed, the picker shows a choice dialog
        // first.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Gallery.path = picture(new File(activity.getCacheDir(), "gallery.png"));
        Robolectric.setupContentProvider(Gallery.class, "gallery");

        ImagePicker picker = new ImagePicker();
        // Target 200 = the short side: no subsampled decode, which keeps no pixels in legacy graphics.
        assertTrue(picker.startPick(true, true, 200, true, false));
        idle();
        // Item 0 of the dialog opens the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult started = galleryOpened(activity);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/images/1")));
        idle();

        assertTrue(lua().contains("callLuaGlobalFunctionWithString onGameEvent 4"));
        byte[] data = picker.getImageData();
        Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertEquals(200, image.getWidth());
        assertEquals(200, image.getHeight());
        // Blue at both the left and right edges of the middle row shows that no red strip survived
        // the crop.
        assertEquals(Color.BLUE, image.getPixel(0, 100));
        assertEquals(Color.BLUE, image.getPixel(199, 100));
    }

    @Test
    public void tooSmallRefusedPhotoOnlyOpensGalleryCancelSends3() {
        GameActivity activity = GameRun.start();
        ImagePicker picker = new ImagePicker();
        // A target of 7 is refused and starts nothing, while 8 is accepted, so 8 is the smallest
        // target taken.
        assertFalse(picker.startPick(true, false, 7, true, false));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        assertTrue(picker.startPick(true, false, 8, true, false));
        idle();
        // With only the photo library allowed there is no dialog, and the gallery opens directly.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        IntentForResult started = galleryOpened(activity);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();
        // A cancelled pick sends event 3.
        assertTrue(lua().contains("callLuaGlobalFunctionWithString onGameEvent 3"));
    }

    @Test
    public void cameraOnlyLoadsItsOutputFileAsJpeg() throws Exception {
        GameActivity activity = GameRun.start();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ImagePicker picker = new ImagePicker();
        // With only the camera allowed, the capture intent starts at once without a dialog.
        assertTrue(picker.startPick(false, true, 200, false, true));
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", started.intent.getAction());
        // Above 128 px the camera writes the full picture to EXTRA_OUTPUT.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test itself writes the PNG to the output path, as a camera would.
        picture(new File(output.getPath()));
        // Having written EXTRA_OUTPUT, the camera answers with an empty intent.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        idle();

        assertTrue(lua().contains("callLuaGlobalFunctionWithString onGameEvent 4"));
        byte[] data = picker.getImageData();
        // The bytes begin with FF D8, the JPEG start-of-image marker, so the PNG has been
        // re-encoded as JPEG.
        assertEquals((byte) 0xFF, data[0]);
        assertEquals((byte) 0xD8, data[1]);
        // A height of 200 shows that the 300x200 capture was brought to the 200 target.
        assertEquals(200, BitmapFactory.decodeByteArray(data, 0, data.length).getHeight());
    }
}
