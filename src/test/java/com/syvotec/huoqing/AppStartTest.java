/*
 * Starts the app from its launcher intent against the stub server and checks that it ends on the
 * login screen with the consent dialog showing. Native graphics mode lets the rendered screen be
 * saved as a real PNG, and the test prints the screen's texts, the dialog's texts and the picture
 * path.
 */
package com.syvotec.huoqing;

import android.app.Activity;
import android.app.Dialog;

import com.syvotec.huoqing.dialog.PermissionConfirmationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: the launcher leads past the splash to the login screen with its consent dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherReachesLoginWithConsentDialog() throws Exception {
        // Starts the stub server before any request is made.
        AppHost.server();
        Activity screen = AppHost.startLauncher();
        assertEquals(LoginMainActivity.class, screen.getClass());
        Dialog dialog = AppHost.showingDialog();
        assertTrue(dialog instanceof PermissionConfirmationDialog);

        // Relative path, resolved against the working directory of the test run.
        File png = new File("target/screen.png");
        AppHost.savePng(screen, png);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Texts: " + AppHost.texts(screen.getWindow().getDecorView()));
        System.out.println("Dialog texts: " + AppHost.texts(dialog.getWindow().getDecorView()));
        System.out.println("Picture: " + png.getAbsolutePath());
        // A non-empty file shows that the PNG was written.
        assertTrue(png.length() > 0);
    }
}
