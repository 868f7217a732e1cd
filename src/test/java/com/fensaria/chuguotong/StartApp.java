/*
 * Runs the app from the manifest's launch intent. launch builds that activity with the intent,
 * advances the main looper by three seconds so that work the first screen posted with a delay can
 * run, and then hands over to follow. follow builds each activity the current one started, with
 * its intent, until one starts nothing, and returns that last activity. StartFlowTest calls both
 * to check where a start lands. start registers a contacts provider with three entries before
 * launching, then draws the reached screen's window into a bitmap of its laid-out size and writes
 * it as a PNG.
 */
package com.fensaria.chuguotong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import contactsprovider.ContactsProvider;

/**
 * The start (README): runs the app from the manifest's launcher with the stand-in server up, lets
 * the splash pass and saves the screen it reaches as target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Follows the activities each screen starts, for as long as it starts one. */
    static Activity follow(Activity current) throws Exception {
        Intent next;
        while ((next = shadowOf(current).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Built with the started intent so that its extras reach the new screen.
            current = Robolectric.buildActivity(type, next).setup().get();
            // Idling runs what the new screen posted on start, so a screen that forwards at once
            // is followed on the next pass.
            ShadowLooper.idleMainLooper();
        }
        return current;
    }

    static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return follow(splash);
    }

    @Test
    public void start() throws Exception {
        ApiServer.start();
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        contacts.addContact("张三", "13912345678");
        contacts.addContact("李四", "+8613698765432");
        contacts.addContact("John Smith", "+4915112345678");
        Activity screen = launch();
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist, so the run needs that
        // directory in place.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: reached " + screen.getClass().getSimpleName() + ", saved target/start.png");
        ApiServer.stop();
    }
}
