/*
 * Builds the search screen directly, without signing in, and checks that the left tab button's
 * text has the given hex colour while the right one's text is white.
 */
package welralio.com.liuxuego;

import android.graphics.Color;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class Job30_Search_Screen_Test extends App_Test {

    @Test
    public void job30_opens_with_its_two_tab_labels_coloured() {
        Search_Activity screen = Robolectric.buildActivity(Search_Activity.class).setup().get();
        assertEquals(Color.parseColor("#f9656d"), ((Button) screen.findViewById(R.id.search_left_btn)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((Button) screen.findViewById(R.id.search_right_btn)).getCurrentTextColor());
    }
}
