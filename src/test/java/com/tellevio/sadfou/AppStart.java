/*
 * setup() runs create, start and resume and makes the window visible, so the decor view is laid
 * out with a real size. NATIVE graphics mode makes the draw produce actual pixels rather than a
 * blank bitmap.
 */
package com.tellevio.sadfou;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tellevio.sadfou.activities.MainActivityDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: Robolectric hosts the app, builds the launcher and saves its screen to
 * target/screen.png. Run with mvn -B test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivityDownloader activity = Robolectric.buildActivity(MainActivityDownloader.class).setup().get();
        View view = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on the laid-out size from
        // setup().
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Resolved against the working directory. The stream fails if the target folder does not
        // exist.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }
}
