package com.galtalix.player.workspace;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtalix.player.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void signInWithGoodCredentialsOpensTheLibraryAndARestartRestoresTheSession() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.start();
            app.await("sign-in dialog", () -> app.fields().size() == 4);
            assertFalse(app.activity.isConnected());
            app.signIn(app.server.username(), app.server.password());
            app.await("connected", () -> app.activity.isConnected() && app.activity.overlayStackItems.isEmpty());
            app.await("channels", () -> app.shows("World News 24"));
            app.restart();
            app.await("restored", () -> app.activity.isConnected());
            assertTrue(app.fields().isEmpty());
        }
    }
}
