package com.bririvel.elements.android.app.gtag2.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.util.Log;
import android.view.Display;

import java.io.IOException;

/**
 * Prepares photos for a gtag's round picture.
 */
public final class ImageProcessor {

    private static final String TAG = ImageProcessor.class.getSimpleName();

    private ImageProcessor() {
    }

    /**
     * @param imagePath path of a photo file
     * @return the clockwise rotation in degrees (0, 90, 180 or 270) that the photo's EXIF
     * orientation asks for; 0 when the file has none or can't be read.
     */
    public static int getImageRotation(String imagePath) {
        int orientation;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            Log.w(TAG, "Can't read EXIF of " + imagePath, e);
            return 0;
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Rotates the bitmap by the given degrees, cuts the square out of its centre and scales that
     * down to the display's width when it is wider.
     *
     * @param display  display whose width limits the result
     * @param bitmap   source image
     * @param rotation clockwise rotation in degrees, e.g. from {@link #getImageRotation(String)}
     * @return a square bitmap
     */
    public static Bitmap cropToSquare(Display display, Bitmap bitmap, int rotation) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.min(width, height);

        Point displaySize = new Point();
        display.getSize(displaySize);
        int targetSide = Math.min(side, displaySize.x);

        // Rotation and scaling go into one matrix; the crop is taken from the source's centre,
        // where rotating about the centre does not move it.
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        float scale = (float) targetSide / side;
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side, matrix, true);
    }
}
