package com.app.amygouser;

import android.app.Activity;

import com.app.amygouser.Activity.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: starts the backend stub, launches the launcher activity under Robolectric,
 * prints the texts the screen shows and writes its screenshot to target/start/sign_in.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("Backend stub at " + Stub.start().url());
        Activity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        File png = new File("target/start/sign_in.png");
        Stub.screenshot(activity, png);
        List<String> texts = new ArrayList<>();
        Stub.texts(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen " + activity.getClass().getSimpleName() + " shows:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
