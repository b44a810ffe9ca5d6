/*
 * Checks the two paged lists on the main page, the programme list and the consultant grid. Each
 * shows five rows, loads the rest when pulled up, shows a toast once nothing is left, and returns
 * to the first five when pulled down. The expected rows are built from the backend's own records,
 * so the tests follow whatever seed data it holds. start signs in and opens the page. pull waits
 * for the adapter's change notice because loading is asynchronous.
 */
package welralio.com.liuxuego;

import android.database.DataSetObserver;
import android.widget.AbsListView;
import android.widget.TabHost;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class Job06_07_Lists_Test extends App_Test {

    private MainPage_Activity main;

    @Test
    public void job06_programme_list() throws Exception {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> p : backend.Backend.state().get("programs")) names.add((String) p.get("program_name"));
        PullToRefreshBase<?> list = start(R.id.program_listView);
        // The first load shows the first five programmes, in backend order.
        assertEquals(names.subList(0, 5), rows(list, R.id.program_item_title));
        // After one pull up the full list is shown, so every programme fits within two pages.
        pull(list, true, null);
        assertEquals(names, rows(list, R.id.program_item_title));
        // A further pull up finds nothing new: the rows stay the same and the toast says there is
        // no more.
        pull(list, true, "已经没有更多项目啦");
        assertEquals(names, rows(list, R.id.program_item_title));
        // Pulling down reloads from the first page and drops the rows added by pulling up.
        pull(list, false, null);
        assertEquals(names.subList(0, 5), rows(list, R.id.program_item_title));
    }

    @Test
    public void job07_consultant_grid() throws Exception {
        List<String> expected = new ArrayList<>();
        for (Map<String, Object> c : backend.Backend.state().get("consultants")) {
            Object rating = c.get("rating");
            String name = (String) record("users", "id", (String) c.get("user_id")).get("name");
            // A consultant with no rating shows 5.00. The rating is cut to three characters, so
            // 4.75 becomes 4.7, giving an entry such as name|4.7. rows given two ids is compared
            // against this same name|rating form.
            expected.add(name + "|" + (rating == null ? "5.00" : rating).toString().substring(0, 3));
        }
        PullToRefreshBase<?> grid = start(R.id.consultant_gridView);
        TabHost tabs = main.findViewById(R.id.TabHost01);
        // The grid is on the second tab and only counts as shown after switching to it.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        assertTrue(grid.isShown());
        assertEquals(expected.subList(0, 5), rows(grid, R.id.consultant_item_name, R.id.consultant_item_rating));
        assertEquals("英国/商科/本科生/研究生", rows(grid, R.id.consultant_item_tags).get(0));
        assertEquals("斯坦福大学\n计算机", rows(grid, R.id.consultant_item_university).get(1));
        pull(grid, true, null);
        assertEquals(expected, rows(grid, R.id.consultant_item_name, R.id.consultant_item_rating));
        pull(grid, true, "已经没有更多顾问啦");
        // The row count stays at the full seven after the empty pull.
        assertEquals(7, rows(grid, R.id.consultant_item_name).size());
        pull(grid, false, null);
        assertEquals(expected.subList(0, 5), rows(grid, R.id.consultant_item_name, R.id.consultant_item_rating));
    }

    /** Opens the main page signed in and waits until the given list shows its first page. */
    private PullToRefreshBase<?> start(int id) throws Exception {
        signInNewUser();
        main = Robolectric.buildActivity(MainPage_Activity.class).setup().get();
        PullToRefreshBase<?> list = main.findViewById(id);
        // The first page is ready once five rows show. The id picks the item view to count: titles
        // for programme rows, names for consultant cells.
        waitFor(() -> rows(list, id == R.id.program_listView ? R.id.program_item_title : R.id.consultant_item_name).size() == 5);
        return list;
    }

    /** Pulls the list up or down through the app's listener and waits until its adapter is told (and the toast). */
    private static void pull(PullToRefreshBase<?> list, boolean up, String toast) throws Exception {
        // An array, so the anonymous observer can set a flag that the wait below reads.
        boolean[] changed = {false};
        ((AbsListView) list.getRefreshableView()).getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                changed[0] = true;
            }
        });
        ShadowToast.reset();
        pull(list, up);
        // Both conditions are needed. The toast alone can appear before the adapter updates, and
        // the change alone does not prove the empty-page message was shown.
        waitFor(() -> changed[0] && (toast == null || toast.equals(ShadowToast.getTextOfLatestToast())));
    }
}
