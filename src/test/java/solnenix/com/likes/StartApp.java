package solnenix.com.likes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README), not part of the test run: launches mainActivity under Robolectric
 * against the Instagram API stand-in on loopback and writes the screen it shows to
 * target/screen.png.
 */
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTest {

    @Test
    public void launch() throws Exception {
        System.out.println("Instagram API stand-in at " + api.getUrl());
        View screen = start().getWindow().getDecorView();
        idleFor(1000);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen shown: " + png.getAbsolutePath());
    }
}
