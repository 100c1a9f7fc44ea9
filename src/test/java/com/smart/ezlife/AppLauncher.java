package com.smart.ezlife;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric (the host), with the stand-in cloud: opens the launcher as a user would, follows each screen that
 * opens, prints its name, and saves a PNG of the screen it lands on in target/screens/. It launches twice: the
 * first launch lands on the guide, a later one on the login screen. Run: mvn test -Dtest=AppLauncher
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher extends CloudTest {


    @Test
    public void launch() throws Exception {
        land("first-launch");
        land("later-launch");
    }

    private void land(String name) throws Exception {
        System.out.println("== " + name);
        Activity screen = show(WelcomeActivity.class, null);
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = show(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        File png = new File("target/screens/" + name + "-" + screen.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("landed on " + screen.getClass().getSimpleName() + ", saved " + png);
    }

    private Activity show(Class<? extends Activity> activity, Intent intent) {
        System.out.println("screen opens: " + activity.getSimpleName());
        Activity screen = Robolectric.buildActivity(activity, intent).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return screen;
    }
}
