/*
 * Opens the credit-rules and about-us pages from the menu in turn and checks that each stays
 * running until its own back button is tapped, after which it is finishing.
 */
package welralio.com.liuxuego;

import android.app.Activity;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class Job29_Static_Pages_Test extends App_Test {

    @Test
    public void job29_credit_rules_and_about_us_open_and_back_closes_them() throws Exception {
        signInNewUser();
        int[][] pages = {{R.id.menu_credits_rule, R.id.credit_back_btn}, {R.id.menu_about_us, R.id.about_us_back_btn}};
        for (int[] page : pages) {
            Activity screen = menu(page[0]);
            assertFalse(screen.isFinishing());
            screen.findViewById(page[1]).performClick();
            assertTrue(screen.isFinishing());
        }
    }
}
