/*
 * Checks both ways out of the signed-in app: the logout dialog and a double press of back. Either
 * way must clear the user preferences and finish both MainPage_Activity and a Login_Activity
 * opened earlier, and the back route also kills the process. Cancelling the dialog or pressing
 * back once must leave everything as it was.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class Job10_Log_Out_Test extends App_Test {

    @Test
    public void job10_log_out() throws Exception {
        SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
        signInNewUser();
        // A Login_Activity is built as well, so the test can see logout finish it along with the
        // main page.
        Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        Activity main = Robolectric.buildActivity(MainPage_Activity.class).setup().get();
        // Negative runs first. If it came second, the positive pass would already have finished
        // both activities.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            main.findViewById(R.id.menu_logout).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(button).performClick();
            waitFor(() -> !dialog.isShowing());
            // The expected value depends on the button: true only for the positive one.
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, user.getAll().isEmpty());
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, main.isFinishing() && login.isFinishing());
        }

        // A fresh sign-in and fresh activities are needed, because the dialog pass finished the
        // old ones.
        signInNewUser();
        login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        main = Robolectric.buildActivity(MainPage_Activity.class).setup().get();
        // temptime is static and survives from earlier code. It is set to 0 so that the first
        // press below only warns.
        MainPage_Activity.temptime = 0;
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("请再按一次返回键登出", ShadowToast.getTextOfLatestToast());
        assertFalse(user.getAll().isEmpty() || main.isFinishing());
        // The second press follows straight away, so this one logs out, finishes both activities
        // and kills the process.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(user.getAll().isEmpty() && main.isFinishing() && login.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
