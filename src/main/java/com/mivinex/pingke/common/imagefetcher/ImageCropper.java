/*
 * Launches the platform camera's crop action on an image uri. The cropped picture is saved to a
 * file uri rather than returned as bitmap data.
 */
package com.mivinex.pingke.common.imagefetcher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Crops a picture with the system crop activity.
 */
public class ImageCropper {

	/**
	 * Opens the crop activity on src; the cropped picture is written to out as a jpg and the
	 * result comes back with requestCode.
	 */
	public static void crop(Activity activity, int requestCode, Uri src, Uri out) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		// With return-data false the result intent carries no bitmap, so the caller reads the
		// picture from out.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		// The format is passed as the enum's name string, JPEG.
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, requestCode);
	}
}
