/*
 * Runs the app once, headless, for a person to look at, rather than to assert anything.
 */
package com.galtalix.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galtalix.player.workspace.WorkspaceActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): does the host's part only. It builds the application and WorkspaceActivity through Robolectric
 * (create, start, resume, visible), idles the main looper, prints the texts on the screen and writes a screenshot to
 * target/screen.png. Not a test; surefire runs it only when asked with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The keystore provider goes in before the activity is built, because the app's encrypted
        // storage asks for "AndroidKeyStore".
        stubs.AndroidKeyStoreStandIn.install();
        WorkspaceActivity activity = Robolectric.buildActivity(WorkspaceActivity.class).setup().get();
        // Forty rounds of idling and 50 ms sleeps give background work about 2 s of real time to
        // post its results. The final idle runs whatever they posted last.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("=== Galtalix Player: texts on the screen ===\n" + AppDriver.texts(root));
        // The bitmap takes the decor view's laid-out size, so it matches the screen configuration
        // Robolectric used.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + png.getAbsolutePath() + " ===");
    }
}
