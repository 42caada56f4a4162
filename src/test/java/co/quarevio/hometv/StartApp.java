/*
 * Drives one app start under native graphics on an 800x480 landscape screen, then polls the
 * foreground activity until it stops changing. It then prints that activity's class and visible
 * texts and writes a PNG of its window, using AppTestCase's start, settle, current and
 * visibleTexts.
 */
package co.quarevio.hometv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not a test; surefire runs it only when asked with -Dtest=StartApp):
 * starts the server stand-in and the launcher activity, follows start-up until the first screen
 * settles, prints the activity showing and its visible texts, and saves a PNG of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        start(null);
        Activity shown = null;
        long end = System.currentTimeMillis() + 60000;
        int calm = 0;
        // Stops once the same activity has stayed current over three one-second settles in a row,
        // or after 60 seconds; any change resets the count, e.g. A, A, B, B, B, B ends on the
        // fourth B.
        while (calm < 3 && System.currentTimeMillis() < end) {
            settle(1000);
            calm = current() == shown ? calm + 1 : 0;
            shown = current();
        }
        System.out.println("SHOWING " + shown.getClass().getName());
        System.out.println("TEXTS " + visibleTexts(shown));
        View root = shown.getWindow().getDecorView();
        // Draws the decor view into an ARGB bitmap of its laid-out size; the file path comes from
        // the hometv.screenshot system property, else target/start-screen.png.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("hometv.screenshot", "target/start-screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREENSHOT " + png);
    }
}
