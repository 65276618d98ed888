/*
 * Starts the launcher activity under Robolectric with native graphics, lets queued work run, then
 * draws its window into a 1080×1920 bitmap saved as target/screen.png and prints the texts
 * gathered from the screen.
 */
package com.obrevik.imp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obrevik.imp.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.List;

/** The program: the stand-in server plus the launcher activity; saves target/screen.png and prints the screen's texts.
 *  Run with: mvn test -Dtest=StartProgram */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settle calls around idling the main looper for 3 s let posts due within that span
        // run, so the screen is read after delayed startup work.
        settle(3000);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        settle(2000);
        List<String> texts = screenTexts(activity);
        View root = activity.getWindow().getDecorView();
        // The bitmap size is fixed rather than taken from the window, so anything outside
        // 1080×1920 is cut off.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen saved to target/screen.png; its texts:");
        for (String t : texts) {
            System.out.println("  " + t);
        }
    }
}
