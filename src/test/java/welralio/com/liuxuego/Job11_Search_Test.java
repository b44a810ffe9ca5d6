/*
 * Checks the search panel opened from the main page, where tag chips on the programme tab and the
 * consultant tab filter the lists. Tapping a chip a second time deselects it, and chips stay
 * selected the next time the panel opens. click taps chips by their label, using the first view in
 * the group that shows that text.
 */
package welralio.com.liuxuego;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class Job11_Search_Test extends App_Test {

    @Test
    public void job11_tags_and_flags_list_just_the_matches() throws Exception {
        signInNewUser();
        MainPage_Activity page = main();
        ListView programs = ((PullToRefreshListView) page.findViewById(R.id.program_listView)).getRefreshableView();
        View programTab = page.findViewById(R.id.search_left_btn);
        // The panel stays hidden until the search button is tapped.
        assertFalse(programTab.isShown());
        page.findViewById(R.id.mainpage_search).performClick();
        assertTrue(programTab.isShown());

        // 商科 chosen; 英国 chosen and dropped again
        programTab.performClick();
        click(page, R.id.search_program_view, "商科", "英国", "英国");
        page.findViewById(R.id.search_search_btn).performClick();
        // Running the search closes the panel.
        assertFalse(programTab.isShown());
        List<String> expected = new ArrayList<>();
        for (Map<String, Object> p : backend.Backend.state().get("programs"))
            if (p.get("tags").toString().contains("商科")) expected.add(p.get("program_name").toString());
        waitFor(() -> rows(page.findViewById(R.id.program_listView), R.id.program_item_title).equals(expected));
        // Position 2 opens expected.get(1), so list positions run one ahead of the rows. The
        // detail intent carries the programme as a Program_Data parcel.
        shadowOf(programs).performItemClick(2);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(Program_Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals(expected.get(1), ((Program_Data) detail.getParcelableExtra("program")).getProgram_name());

        // (北美 or 英国) and 研究生
        page.findViewById(R.id.mainpage_search).performClick();
        page.findViewById(R.id.search_right_btn).performClick();
        click(page, R.id.search_consultant_view, "北美", "英国", "研究生");
        page.findViewById(R.id.search_search_btn).performClick();
        // Exactly these two consultants match, in this order.
        waitFor(() -> rows(page.findViewById(R.id.consultant_gridView), R.id.consultant_item_name).equals(Arrays.asList("王芳", "李雷")));

        // 商科 dropped, then 暑期 and 美国 chosen against the panel's order (place before season)
        page.findViewById(R.id.mainpage_search).performClick();
        programTab.performClick();
        // 商科 is still selected from the first search, so tapping it here deselects it.
        click(page, R.id.search_program_view, "商科", "暑期", "美国");
        page.findViewById(R.id.search_search_btn).performClick();
        waitFor(() -> rows(page.findViewById(R.id.program_listView), R.id.program_item_title).equals(Arrays.asList("硅谷名企实习", "哈佛文科暑期学校")));
    }

    private static void click(Activity page, int group, String... labels) {
        for (String label : labels) {
            ArrayList<View> found = new ArrayList<>();
            page.findViewById(group).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            // Only the first match is tapped. If no view shows the label, get(0) throws
            // IndexOutOfBoundsException.
            found.get(0).performClick();
        }
    }
}
