/*
 * Decodes image files into Bitmaps fitted to a target size and turned upright according to their
 * EXIF orientation. loadScaledBitmap picks the target width and height from a size code. It reads
 * only the image bounds and the rotation from getExifRotation, then decodes through decodeFile,
 * either at full size or subsampled. Finally it builds a scaled and/or rotated copy and recycles
 * the intermediate bitmap. decodeStream and decodeFile apply the same decoding options and close
 * their stream once decoding ends.
 */
package com.mivinex.plugin.call.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    private static final String TAG = BitmapUtils.class.getName();
    public interface DecodeCallback {
    }
    private static DecodeCallback listener = null;

    /**
     * Converts the EXIF orientation tag to clockwise degrees. A missing tag (-1), any orientation
     * other than the three plain rotations, or an IOException while reading all give 0.
     */
    public static int getExifRotation(String imgPath) {
        try
        {

            ExifInterface exif = new ExifInterface(imgPath);
            // Getting orientation
            if (exif != null)
            {
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                if (orientation == -1)
                {
                    return 0;
                }
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                {
                    return 90;
                }
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                {
                    return 180;
                }
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                {
                    return 270;
                }
            }
        } catch (IOException err)
        {
            err.printStackTrace();
        }
        return 0;
    }

    /**
     * The size codes are: 1 gives 240x240, 3 gives 200x128, 4 keeps bitmapWidth x bitmapHeight,
     * and 2 or any other code uses the screen size. Returns null if the subsampled decode or
     * transform throws.
     */
    public static Bitmap loadScaledBitmap(Context context,String imagePath,int imageSize,int bitmapWidth,int bitmapHeight)
    {
        int width = 0;
        int height = 0;

        width = bitmapWidth;
        height = bitmapHeight;

        Matrix matrix = null;
        float scale = 1;
        switch(imageSize)
        {
            case 1:
                width = 240;
                height =240;
                break;
            case 2:
                width =  CallInfoProvider.getScreenWidth(context);
                height = CallInfoProvider.getScreenHeight(context);
                break;

            case 3:
                width = 200;
                height = 128;
                break;

            case 4:
                // keep the given size
                break;

            default:
                width =  CallInfoProvider.getScreenWidth(context);
                height = CallInfoProvider.getScreenHeight(context);
        }

        matrix = new Matrix();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decode below only fills outWidth and outHeight. The
        // same options object is reused for the real decode, so each branch clears the flag first.
        options.inJustDecodeBounds = true;
        Bitmap bitmapScale = null, bitmapRotate = null, bitmap = null;
        BitmapFactory.decodeFile(imagePath, options);
        int rotation = getExifRotation(imagePath);
        // If either side already fits the target, the image is decoded at full size and only
        // rotated when needed.
        if (options.outHeight <= height
                || options.outWidth <= width) {
            options.inJustDecodeBounds = false;

            bitmap = decodeFile(new File(imagePath), options);
            if (rotation == 0) {
                return bitmap;
            }
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.setRotate(rotation);
            // After the full decode, outWidth and outHeight hold the decoded size, so the whole
            // bitmap is used as the source.
            bitmapRotate = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, rotateMatrix, true);
            if (bitmap != null
                    && !bitmap.isRecycled()) {
                // recycle
                bitmap.recycle();
            }
            return bitmapRotate;
        } else {
        	options.inJustDecodeBounds = false;

        	// This branch runs only when both sides exceed the target, so with positive targets
        	// each ratio is at least 1. The larger ratio is taken unless dividing by it brings
        	// both sides to or below the target; in that case the smaller ratio is used. For
        	// 4000x3000 into 240x240 the ratios are 16 and 12: 3000/16=187 fits but 4000/16=250
        	// does not, so 16 is kept.
        	int scaleRatio = 1;
        	int ratioHeight = options.outHeight / height;
        	int ratioWidth = options.outWidth / width;
        	if(ratioHeight > ratioWidth) {
        		scaleRatio = ratioHeight;
        		if(options.outHeight / scaleRatio - height <= 0 && options.outWidth / scaleRatio - width <= 0) {
        			scaleRatio = ratioWidth;
        		}
        	} else {
        		scaleRatio = ratioWidth;
        		if(options.outHeight / scaleRatio - height <= 0 && options.outWidth / scaleRatio - width <= 0) {
        			scaleRatio = ratioHeight;
        		}
        	}
        	options.inSampleSize = scaleRatio;
            try {
            	bitmap = decodeFile(new File(imagePath), options);

                // outWidth and outHeight now describe the subsampled bitmap. The matrix scaling
                // runs only if both sides still exceed the target.
                if (options.outHeight > height
                        && options.outWidth > width) {

                    matrix = new Matrix();

                    // When both factors are below 1, the larger one is used, so one side meets the
                    // target and the other stays at or above it. For example, 500x375 into 240x240
                    // gives factors 0.48 and 0.64, so scale 0.64 yields 320x240.
                    float widthScale = width / (float)options.outWidth;
                    float heightScale = height / (float)options.outHeight;
                    if(widthScale < 1 && heightScale < 1) {
                    	if(heightScale > widthScale) {
                    		scale = heightScale;
                    	} else {
                    		scale = widthScale;
                    	}
                    } else {
                    	if(heightScale > widthScale) {
                    		scale = widthScale;
                    	} else {
                    		scale = heightScale;
                    	}
                    }
                    matrix.postScale(scale, scale);

                    if (rotation != 0) {
                        // The rotation is appended after the scale, so it turns the already scaled
                        // image.
                        matrix.postRotate(rotation);
                    }

                } else {
                    // Here the subsampled bitmap already fits, so it is returned as is, or only
                    // rotated.
                    if (rotation == 0) {
                        return bitmap;
                    }
                    matrix = new Matrix();
                    matrix.setRotate(rotation);
                }

                bitmapScale = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // The intermediate decode is recycled; only the transformed copy is returned.
            try {
                if (bitmap != null
                        && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmapScale;
        }
    }

    /**
     * Overwrites dithering, purgeable and input-sharing flags and sets a 32 KB temp buffer on the
     * given options, or on fresh ones if null. The stream is closed whatever happens. A null
     * stream or a decoding exception yields null.
     */
    public static Bitmap decodeStream(BitmapFactory.Options options,
                                      InputStream is) {
        Bitmap bmp = null;
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[32 * 1024];

        if (null != is) {
            try {

                bmp = BitmapFactory.decodeStream(is, null, options);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return bmp;
    }

    /**
     * Synchronized on the class, so concurrent calls decode one at a time. Returns null when the
     * file is null, missing or cannot be opened. The options are adjusted the same way as in
     * decodeStream, and their out fields reflect the last decode.
     */
    public static synchronized Bitmap decodeFile(File f,
                                                 BitmapFactory.Options options) {
        Bitmap bmp = null;
        if (null == f || !f.exists()) {
            return null;
        }
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(f);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        if (options == null) {
            options = new BitmapFactory.Options();
        }
        options.inDither = false;

        options.inPurgeable = true;
        options.inInputShareable = true;

        options.inTempStorage = new byte[32 * 1024];

        if (null != fis) {
            try {

                // bmp ends up holding the result of the decodeStream call on the same opened
                // stream.
                bmp = BitmapFactory.decodeFileDescriptor(fis.getFD(),
                        null, options);
                bmp = BitmapFactory.decodeStream(fis, null, options);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != fis) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return bmp;
    }

}
