package com.bririvel.elements.android.app.gtag2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.view.Display;
import android.view.WindowManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ImageProcessorTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aRotatedPhotoComesOutSquareUprightAndNoWiderThanTheDisplay() throws Exception {
        // An 800 x 600 photo taken with the phone turned: EXIF says 90 degrees.
        final File photo = folder.newFile("photo.jpg");
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        final ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        final int rotation = ImageProcessor.getImageRotation(photo.getPath());
        assertEquals(90, rotation);
        final Display display = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class).getDefaultDisplay();
        final Bitmap square = ImageProcessor.cropToSquare(display, BitmapFactory.decodeFile(photo.getPath()), rotation);

        final int side = display.getWidth();
        assertTrue(side < 600);
        assertEquals(side, square.getWidth());
        assertEquals(side, square.getHeight());
        // Legacy graphics (the only ones on every host) keep no pixels through a matrix, so the
        // turn is read from the matrix the crop was drawn with: clockwise, the photo's left to
        // right runs top to bottom.
        final float[] rightwards = {1, 0};
        ((ShadowLegacyBitmap) Shadow.extract(square)).getCreatedFromMatrix().mapVectors(rightwards);
        assertEquals(0, rightwards[0], 1e-3);
        assertTrue(rightwards[1] > 0);
        assertEquals(0, ImageProcessor.getImageRotation(new File(folder.getRoot(), "missing.jpg").getPath()));
    }
}
