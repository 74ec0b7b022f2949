/*
 * Drives SetPhotoActivity through the camera, gallery and crop round trips by reading each intent
 * it starts and answering with receiveResult. PNG files are written wherever those intents point.
 * MediaScanner, registered under MediaStore.AUTHORITY, stands in for the media provider: it hands
 * out content uris and remembers the file behind each one. Colours are compared at the centre
 * pixel of views and files, within small tolerances. The last part clears preferences and
 * relaunches, then checks that the uploaded picture comes back into the emoticons directory and
 * the call show store.
 */
package com.mivinex.pingke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.mivinex.pingke.AppStart;
import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.database.PersonTableHelper;
import com.mivinex.plugin.call.records.CallShowInfoStore;
import com.prirara.call.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Setting the own picture from HomePage: camera or gallery, crop, filters, upload; a fresh launch brings it back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetPhotoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void photoIsTakenCroppedFilteredUploadedAndBroughtBack() throws Exception {
        // The provider is registered before launch so the camera path can resolve its output
        // through it.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        AppStart.runAs("photo-1");
        long mid = PreferenceHelper.getMid(app);
        AppStart.tabs().findViewById(R.id.main_setting_photo).performClick();
        SetPhotoActivity page = (SetPhotoActivity) AppStart.launch(AppStart.nextStarted());
        // The settle lets the source dialog open by itself.
        AppStart.settle(1000);

        // no picture yet: the source dialog opens by itself; the camera writes where it is told
        Dialog sources = ShadowDialog.getLatestDialog();
        sources.findViewById(R.id.btn_takePhoto).performClick();
        Intent camera = AppStart.nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The uri given to the camera is mapped back, through the path MediaScanner recorded, to
        // the file the picture is written to.
        File shotFile = AppStart.png(new File(MediaScanner.scanned.get(shot)), 120, 160, Color.rgb(200, 120, 40));
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        cropTo(page, Uri.fromFile(shotFile), Color.rgb(200, 120, 40));
        // After a crop the back label becomes the cancel-save tip, showing an unsaved picture is
        // pending.
        assertEquals(page.getString(R.string.cancel_save_tip), ((TextView) page.findViewById(R.id.back_tv)).getText().toString());

        // the gallery gives a picture's uri
        page.findViewById(R.id.change_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_photos).performClick();
        Intent gallery = AppStart.nextStarted();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = AppStart.png(new File(app.getCacheDir(), "picked.png"), 120, 160, Color.rgb(40, 160, 220));
        // The gallery result carries the picked file's uri as data, which must then be the crop's
        // source.
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String cropped = cropTo(page, Uri.fromFile(picked), Color.rgb(40, 160, 220));
        AppStart.save(page.getWindow().getDecorView(), "SetPhotoActivity-photo");
        assertEquals(220, Color.blue(centre(page.findViewById(R.id.my_photo))), 8); // the preview shows the photo

        // each filter works on the picture; none gives it back as it was, black and white greys it
        page.findViewById(R.id.image_filter).performClick();
        // effect_none comes last, so the picture left in photoPath is the unfiltered one; the
        // downloaded copy is later compared with colours[4].
        int[] effects = {R.id.effect_white, R.id.effect_lomo, R.id.effect_old, R.id.effect_black_white, R.id.effect_none};
        int[] colours = new int[effects.length];
        for (int i = 0; i < effects.length; i++) {
            page.findViewById(effects[i]).performClick();
            AppStart.settle(1500);
            // Each filter writes a file under AppPaths.imgDir and points photoPath at it.
            assertTrue(page.photoPath.startsWith(AppPaths.imgDir));
            colours[i] = centre(page.photoPath);
        }
        int original = centre(cropped);
        assertNotEquals(original, colours[0]);
        assertNotEquals(original, colours[1]);
        assertNotEquals(original, colours[2]);
        int grey = colours[3];
        // Black and white must give equal red, green and blue at the centre.
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        // With no filter, the colour must be back near the picked 40 red and 220 blue, within 8 on
        // each channel.
        assertTrue(Math.abs(Color.blue(colours[4]) - 220) < 8 && Math.abs(Color.red(colours[4]) - 40) < 8);

        // leaving saves the picture and uploads it with the plug-in; the returned id is kept
        page.findViewById(R.id.back).performClick();
        AppStart.settle(3000);
        assertTrue(page.isFinishing());
        assertTrue(AppStart.lastReceived("/upload/cbUploadServlet").contains("MID=" + mid));
        // The id the upload returned is kept in the default shared preferences and must be all
        // digits.
        String imgId = android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("local_image_id", "");
        assertTrue(imgId.matches("\\d+"));

        // a fresh launch (data cleared) downloads the picture again
        PreferenceHelper.clearAll(app);
        // The same user name after clearing must load the same member.
        AppStart.runAs("photo-1");
        assertEquals(mid, PreferenceHelper.getMid(app));
        String local = new PersonTableHelper(app).findByMid(mid).pictureUrl;
        // The downloaded copy lives under AppPaths.emoticonsDir, and its name includes the image
        // id.
        assertTrue(local, local.startsWith(AppPaths.emoticonsDir) && local.contains(imgId));
        assertTrue(Math.abs(Color.blue(centre(local)) - Color.blue(colours[4])) < 8);
        assertEquals(imgId, new CallShowInfoStore(app).getMyShowInfo().pid);           // the call screen's own picture
    }

    /** The device's media provider (another app): Android has it scan the camera's file:// output into a content uri. */
    public static class MediaScanner extends AppStart.Provider {
        /**
         * The map is static, so its size numbers the uris across calls: the first call gives
         * .../media/1 and the second .../media/2.
         */
        static final Map<Uri, String> scanned = new HashMap<Uri, String>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Uri uri = Uri.parse("content://media/external/images/media/" + (scanned.size() + 1));
            scanned.put(uri, arg);
            Bundle out = new Bundle();
            // The new uri is returned in the bundle under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
    }

    /** The crop app: asked to crop src, it writes the cropped picture where the app said. */
    private static String cropTo(SetPhotoActivity page, Uri src, int colour) throws Exception {
        // The crop must be asked for exactly the source uri; its output extra is a file uri whose
        // path is written to.
        Intent crop = AppStart.nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(src, crop.getData());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        AppStart.png(new File(out.getPath()), 120, 160, colour);
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, null);
        // The settle lets the page load the cropped file before callers read the preview.
        AppStart.settle(300);
        return out.getPath();
    }

    private static int centre(View view) {
        // The view is drawn into an ARGB_8888 bitmap of its own size and the centre is read, so a
        // 120x160 view is sampled at (60, 80).
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    private static int centre(String path) {
        // The file is decoded as stored, not as shown, so this reads the filter's actual output.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
