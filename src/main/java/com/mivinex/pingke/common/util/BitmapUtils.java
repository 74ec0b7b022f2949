/*
 * Decodes image files into bitmaps sized for a target box and turned upright from their EXIF
 * orientation, with small density and drawable helpers alongside. loadScaledBitmap picks the
 * target from a size type, reads only the image bounds, gets the angle from readExifRotation and
 * chooses a sample size. It decodes through decodeFileSafely, which fills the same Options object.
 * It then reads the decoded size written back there and scales or rotates the result with a Matrix
 * into a new bitmap.
 */
package com.mivinex.pingke.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import com.mivinex.pingke.PingKeApp;
import com.mivinex.pingke.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapUtils {
    private static final String TAG = BitmapUtils.class.getName();
    private static BitmapCallback listener = null;

    public interface BitmapCallback {
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 3dp at density 1.5 is 4.5, plus
     * 0.5 gives 5.
     */
    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns 0 when the file cannot be read, when the orientation tag is absent (read as -1), or
     * when it holds any value other than the three rotation codes, such as normal or a mirrored
     * one.
     */
    public static int readExifRotation(String path) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (ori != -1) {
                switch (ori) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        }
        return degree;
    }

    /**
     * Synchronized on the class, so decodes through here run one at a time. It changes the
     * caller's Options in place, so after a decode the caller sees the output size in outWidth and
     * outHeight. Returns null when the file is null or missing, cannot be opened, or does not
     * decode.
     */
    private synchronized static Bitmap decodeFileSafely(File file, BitmapFactory.Options opt) {
        Bitmap bitmap = null;

        if (opt == null) {
            opt = new BitmapFactory.Options();
        }
        // These four settings are applied on every call and override whatever the caller had set.
        opt.inDither = false;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inTempStorage = new byte[32 * 1024];

        if (file == null || !file.exists()) return bitmap;

        FileInputStream fs = null;

        try {
            fs = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            if (fs != null)
                bitmap = BitmapFactory.decodeFileDescriptor(
                        fs.getFD(), null, opt);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }


    /**
     * Returns null when the file is missing or a transform throws. sizeType 1 is 240x240, 3 is
     * 135x240 and 5 is 320x160. 4 keeps reqWidth and reqHeight, which must then be positive since
     * they divide the image size. 2 or any other value uses the screen size.
     */
    public static Bitmap loadScaledBitmap(String filePath, int sizeType, int reqWidth, int reqHeight) {
        Bitmap loadedBitmap, scaledBitmap = null;
        File file = new File(filePath);

        if (!file.exists()) {
            Logger.d(TAG, "No such file " + filePath);
        } else {
            switch (sizeType) {
                case 1:
                    reqWidth = 240;
                    reqHeight = 240;
                    break;
                case 2:
                    reqWidth = CommonUtils.getScreenWidth(PingKeApp.getAppContext());
                    reqHeight = CommonUtils.getScreenHeight(PingKeApp.getAppContext());
                    break;
                case 3:
                    reqWidth = 135;
                    reqHeight = 240;
                    break;
                case 4:
                    // keeps the requested size passed in
                    break;
                case 5:
                    reqWidth = 320;
                    reqHeight = 160;
                    break;
                default:
                    reqWidth = CommonUtils.getScreenWidth(PingKeApp.getAppContext());
                    reqHeight = CommonUtils.getScreenHeight(PingKeApp.getAppContext());
                    break;
            }
            Matrix matrix = new Matrix();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            int degree = readExifRotation(filePath);

            // Subsampling happens only when both sides exceed the target. For a 4000x3000 image
            // and a 240x240 target, heightRatio is 12 and widthRatio 16; width/16 = 250 is still
            // above 240, so inSampleSize becomes 16 and the decode comes out at about 250x187.
            if (options.outHeight > reqHeight && options.outWidth > reqWidth) {
                options.inJustDecodeBounds = false;
                int heightRatio = options.outHeight / reqHeight;
                int widthRatio = options.outWidth / reqWidth;
                if (heightRatio > widthRatio) {
                    if ((options.outHeight / heightRatio) - reqHeight > 0
                            || (options.outWidth / heightRatio) - reqWidth > 0) {
                        options.inSampleSize = heightRatio;
                    } else {
                        options.inSampleSize = widthRatio;
                    }
                } else {
                    if ((options.outHeight / widthRatio) - reqHeight > 0
                            || (options.outWidth / widthRatio) - reqWidth > 0) {
                        options.inSampleSize = widthRatio;
                    } else {
                        options.inSampleSize = heightRatio;
                    }
                }

                try {
                    loadedBitmap = decodeFileSafely(file, options);
                    // The decoded, subsampled size is compared here, so in the example 187 is not
                    // above 240 and the image is only rotated or returned as is.
                    if (options.outHeight > reqHeight && options.outWidth > reqWidth) {
                        matrix = new Matrix();
                        float gx = (float) reqWidth / options.outWidth;
                        float gy = (float) reqHeight / options.outHeight;

                        // With both factors below 1 the larger one is kept, shrinking least so the
                        // image still covers the target on both sides: 500x400 into 240x240 gives
                        // 0.48 and 0.6, so 0.6 and 300x240.
                        if (gx < 1 && gy < 1) {
                            gx = gy > gx ? gy : gx;
                        } else if (gx >= 1 && gy >= 1) {
                            gx = gy > gx ? gx : gy;
                        } else {
                            gx = gy > gx ? gx : gy;
                        }
                        matrix.postScale(gx, gx);
                        if (degree != 0) {
                            matrix.postRotate(degree);
                        }
                        scaledBitmap = Bitmap.createBitmap(loadedBitmap, 0, 0, options.outWidth,
                                options.outHeight, matrix, true);
                    } else if (degree != 0) {
                        matrix = new Matrix();
                        matrix.setRotate(degree);
                        scaledBitmap = Bitmap.createBitmap(loadedBitmap, 0, 0, options.outWidth,
                                options.outHeight, matrix, true);
                    } else {
                        return loadedBitmap;
                    }
                    // The source is recycled once the transformed copy exists; the early return
                    // above skips this because that bitmap is itself the result.
                    if (loadedBitmap != null && !loadedBitmap.isRecycled()) {
                        loadedBitmap.recycle();
                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                // Images not larger than the target on both sides decode at full size, with no
                // sample size set.
                options.inJustDecodeBounds = false;
                loadedBitmap = decodeFileSafely(file, options);
                if (degree != 0) {
                    matrix = new Matrix();
                    matrix.setRotate(degree);
                    scaledBitmap = Bitmap.createBitmap(loadedBitmap, 0, 0, options.outWidth,
                            options.outHeight, matrix, true);
                    if (loadedBitmap != null && !loadedBitmap.isRecycled()) {
                        loadedBitmap.recycle();
                    }
                } else {
                    scaledBitmap = loadedBitmap;
                }
            }
        }

        return scaledBitmap;
    }

    /**
     * Yields null for a null or recycled bitmap rather than wrapping it.
     */
    public static Drawable toDrawable(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled() ? null :
                new BitmapDrawable(bitmap);
    }

}
