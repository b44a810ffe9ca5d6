/*
 * Checks the sliding side menu of MainPage_Activity. Each menu entry opens its screen, clean cache
 * shows a toast, and tapping the dimmed page closes the menu off-screen to the left. The dim layer
 * and the menu are taken as the last two children of the content view, with the menu on top.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class Job09_Side_Menu_Test extends App_Test {

    @Test
    public void job09_side_menu() throws Exception {
        signInNewUser();
        Activity main = Robolectric.buildActivity(MainPage_Activity.class).setup().get();
        ViewGroup content = main.findViewById(android.R.id.content);
        View dim = content.getChildAt(content.getChildCount() - 2), menu = content.getChildAt(content.getChildCount() - 1);
        int[] items = {R.id.menu_personal_info, R.id.menu_message_btn, R.id.menu_credits_rule, R.id.menu_feedback,
                R.id.menu_daily_newspaper, R.id.menu_about_us};
        Class<?>[] screens = {Personal_Center_Activity.class, Personal_Message_List_Activity.class, Credit_Rule_Activity.class,
                Feedback_Activity.class, DailyNewspaper_Activity.class, About_Us_Activity.class};
        // The menu is reopened before each tap. items and screens are matched by index, so they
        // must stay the same length and in the same order.
        for (int i = 0; i < items.length; i++) {
            open(main, menu, dim);
            main.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        open(main, menu, dim);
        main.findViewById(R.id.menu_clean_cache).performClick();
        assertEquals("清理缓存成功", ShadowToast.getTextOfLatestToast());
        open(main, menu, dim);
        dim.performClick();
        // idleFor runs the main looper one second ahead, so the closing slide has finished before
        // its end state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, dim.getVisibility());
        // Closed means shifted left by the full screen width, for example -480 on a display 480
        // pixels wide. The third argument is the float tolerance.
        assertEquals(-main.getResources().getDisplayMetrics().widthPixels, menu.getTranslationX(), 0);
    }

    /** Taps the menu button and checks the menu slid in over the dimmed page. */
    private static void open(Activity main, View menu, View dim) {
        main.findViewById(R.id.mainpage_menu).performClick();
        // The looper is advanced so the opening slide can finish. Open means a translation of 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, dim.getVisibility());
        assertEquals(0, menu.getTranslationX(), 0);
    }
}
