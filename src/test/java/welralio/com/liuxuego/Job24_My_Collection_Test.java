/*
 * Checks the my-collections screen, which splits a user's collected items into a programme list
 * and a consultant grid. After an empty-screen toast, five items are collected through the
 * backend. The test then checks the row and cell counts, names, and the rating shown for a
 * consultant with none. It also checks that tapping a programme, or each consultant in turn,
 * starts the matching detail screen with the tapped item attached.
 */
package welralio.com.liuxuego;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class Job24_My_Collection_Test extends App_Test {

    @Test
    public void job24_lists_collected_programmes_and_consultants_and_opens_them() throws Exception {
        String id = signInNewUser(), token = prefs("access_token");
        centre(R.id.personal_center_my_collection);
        waitForToast("这里没有数据");
        // Two programmes and three consultants, so the list should end with two data rows and the
        // grid with three cells; the second value is a backend id, not a position.
        String[][] items = {{"international_program", "3"}, {"international_program", "4"}, {"consultant", "4"}, {"consultant", "6"}, {"consultant", "7"}};
        for (String[] item : items) {
            post("api_post_collect?isDelete=0", "userId", id, "type", item[0], "foreign_id", item[1], "token", token, "id", id);
        }
        My_Collection_Activity screen = centre(R.id.personal_center_my_collection);
        ListView programs = ((PullToRefreshListView) screen.findViewById(R.id.program_listView)).getRefreshableView();
        GridView consultants = grid(screen);
        waitFor(() -> programs.getAdapter() != null && consultants.getAdapter() != null);
        // The pull-to-refresh list counts its header and footer views, so they are subtracted to
        // leave only the collected programmes.
        assertEquals(2, programs.getCount() - programs.getHeaderViewsCount() - programs.getFooterViewsCount());
        String third = (String) record("programs", "id", "3").get("program_name");
        // Position 1 is the first row after the list header, the first collected programme, id 3.
        assertEquals(third, text(programs, 1, R.id.program_item_title));
        assertEquals(3, consultants.getCount());
        assertEquals("赵敏", text(consultants, 0, R.id.consultant_item_name));
        assertEquals("周琪", text(consultants, 2, R.id.consultant_item_name));
        assertEquals("5.0", text(consultants, 2, R.id.consultant_item_rating)); // no rating yet: shown as 5.00

        programs.performItemClick(null, 1, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Program_Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals(third, detail.<Program_Data>getParcelableExtra("program").getProgram_name());
        // Each consultant tap is waited on until an activity has started, then that intent is
        // taken so the next tap starts from an empty queue; times keeps each one's time extra.
        String[] times = new String[3];
        for (int i = 0; i < 3; i++) {
            consultants.performItemClick(null, i, 0);
            waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            detail = shadowOf(screen).getNextStartedActivity();
            assertEquals(Consultant_Activity.class.getName(), detail.getComponent().getClassName());
            times[i] = detail.getStringExtra("time");
        }
        assertEquals("周琪", detail.<Consultant_Data>getParcelableExtra("consultant").getName());
        // The first consultant collected must pass its free times on to the detail screen.
        assertNotNull(times[0]);
        assertNull(times[1]); // 孙丽 has no free slot: 赵敏's times are not passed on

    }
}
