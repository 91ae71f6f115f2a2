/*
 * Reuses MainActivityTest's helpers, so it needs the same servers: start builds the activity, page
 * waits for the VN list's first fetch, awaitThumbnails waits until all six images are drawn, and
 * tapAll reads the VideoItem from the intent that each tap would start.
 */
package solnodor.jp.nissho.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app with Robolectric as its host, as README says: creates MainActivity, runs its
 * looper until the first page and its thumbnails are in, saves the screen as target/screen.png
 * and prints the thumbnails that the page shows. It is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class Launch {

    @Test
    public void start() throws IOException {
        MainActivity activity = MainActivityTest.start();
        RecyclerView list = MainActivityTest.page(activity, 0, R.id.recyclerviewVideo);
        // Six fit on screen only at the h1000dp height set in @Config; at a shorter height the
        // child count never reaches six and the wait fails after 20 s.
        MainActivityTest.awaitThumbnails(list, 6);
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory; FileOutputStream throws if target does
        // not exist.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        for (Intent tap : MainActivityTest.tapAll(activity, list))
            System.out.println("Thumbnail: " + MainActivityTest.video(tap).getImageUrl());
    }
}
