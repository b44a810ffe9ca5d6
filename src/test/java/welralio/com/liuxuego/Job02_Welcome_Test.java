/*
 * Checks that both buttons on the welcome screen open Login_Activity, and that each button's
 * intent decides which panel opens. The login button brings up the login panel and the register
 * button brings up the register panel.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class Job02_Welcome_Test extends App_Test {

    @Test
    public void job02_welcome() {
        Activity welcome = Robolectric.buildActivity(Default.class).setup().get();
        welcome.findViewById(R.id.default_login_btn).performClick();
        assertPanel(shadowOf(welcome).getNextStartedActivity(), R.id.login_login_click_button);
        welcome.findViewById(R.id.default_register_btn).performClick();
        assertPanel(shadowOf(welcome).getNextStartedActivity(), R.id.login_register_next_button);
    }

    /** Login_Activity, started with this intent, shows the panel holding the button and hides the other. */
    private static void assertPanel(Intent intent, int button) {
        assertEquals(Login_Activity.class.getName(), intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(Login_Activity.class, intent).setup().get();
        // There are only two panels, so the hidden button is worked out from the one passed in.
        // Any id other than the register button makes the login button the one expected to be
        // hidden.
        int other = button == R.id.login_login_click_button ? R.id.login_register_next_button : R.id.login_login_click_button;
        // isShown also needs every ancestor to be visible, so this checks the whole panel and not
        // just the button's own visibility.
        assertEquals(true, login.findViewById(button).isShown());
        assertEquals(false, login.findViewById(other).isShown());
    }
}
