/*
 * Helpers for the camera and gallery flows. createImageFile prepares a target file under
 * AppPaths.imgDir, takePicture gives its uri to the camera and records the path in preferences,
 * and pickImage opens the gallery. Results arrive in the caller's onActivityResult under the given
 * request code.
 */
package com.mivinex.pingke.common.imagefetcher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.common.util.PreferenceHelper;

import java.io.File;
import java.io.IOException;

/**
 * Files and intents for getting a picture from the camera or the gallery.
 */
public class AppFileOperator {

	/**
	 * Creates an empty jpg file in the image directory for the camera to write into. Returns null
	 * when the external storage is not mounted.
	 */
	public static File createImageFile() throws IOException {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(AppPaths.imgDir);
		if (!dir.exists()) {
			// If the directory cannot be made, createTempFile below throws IOException.
			dir.mkdirs();
		}
		// createTempFile adds a random part to the name, so two calls in the same millisecond
		// still get different files.
		return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
	}

	/**
	 * Starts the camera, which saves the picture to output. The path is also stored, so it is
	 * still known when the activity was recreated meanwhile.
	 */
	public static void takePicture(Activity activity, int requestCode, Uri output) {
		// The path is stored before launching, so it is already saved when this activity stops.
		PreferenceHelper.setCameraPath(activity, output.getPath());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Starts the gallery; the picked picture comes back as the result's data uri.
	 */
	public static void pickImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}
}
