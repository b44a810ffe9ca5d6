/*
 * Checks the launch flow. A first launch shows the intro pages, one per tap, and then opens
 * Default. Each later launch shows the launch screen and opens a screen that depends on whether
 * the user is signed in. next() builds a fresh Splash_Activity on every call, so what links one
 * launch to the next is what the app has stored, not the activity objects.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class Job01_Launch_Test extends App_Test {

    @Test
    public void job01_launch() throws Exception {
        Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        View image = splash.findViewById(R.id.splash_image);
        int[] pages = {R.drawable.intro_1, R.drawable.intro_2, R.drawable.intro_3, R.drawable.intro_4};
        // Each tap moves on one page, and the loop checks each background before tapping. After
        // the fourth tap the splash starts Default instead of showing a fifth page.
        for (int page : pages) {
            assertEquals(page, shadowOf(image.getBackground()).getCreatedFromResId());
            shadowOf(image).getOnTouchListener().onTouch(image, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        assertEquals(Default.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // A second launch skips the intro, and with nobody signed in it leads to Default.
        assertEquals(Default.class, next());
        signInNewUser();
        assertEquals(MainPage_Activity.class, next());
        String name = prefs("user_username");
        // Signing the same account in as another device makes this device's session stale, so the
        // next launch falls back to Default.
        post("api_post_validate", "username", name, "device", "other", "password", "secret1");
        assertEquals(Default.class, next());
    }

    /** A later launch: the screen Splash_Activity goes on to. */
    private static Class<?> next() throws Exception {
        Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled. The start is awaited
        // because it can come after setup returns.
        waitFor(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        View image = splash.findViewById(R.id.splash_image);
        assertEquals(R.drawable.launch_screen, shadowOf(image.getBackground()).getCreatedFromResId());
        return Class.forName(started[0].getComponent().getClassName());
    }
}
