/*
 * Checks the daily-newspaper screen against the backend's article store. The list must have one
 * row per article, each with its title, author and picture in the same order. Tapping the third
 * row must open a detail screen whose web view last loaded that article's url.
 */
package welralio.com.liuxuego;

import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Job27_Daily_Newspaper_Test extends App_Test {

    @Test
    public void job27_lists_articles_and_opens_one_in_the_web_view() throws Exception {
        signInNewUser();
        picturesInMemory();
        DailyNewspaper_Activity screen = menu(R.id.menu_daily_newspaper);
        ListView list = screen.findViewById(R.id.newspaper_listview);
        waitFor(() -> list.getAdapter() != null);
        // Expected counts and texts come from the store itself, so the check fits any number of
        // seeded articles, though the click below needs at least three.
        List<Map<String, Object>> articles = Backend.state().get("articles");
        assertEquals(articles.size(), list.getAdapter().getCount());
        for (int i = 0; i < articles.size(); i++) {
            assertEquals(articles.get(i).get("title"), text(list, i, R.id.newspapper_item_title));
            assertEquals(articles.get(i).get("author"), text(list, i, R.id.newspapper_item_author));
            assertTrue(picture(list, i, R.id.newspapper_image));
        }
        list.performItemClick(null, 2, 0);
        Newspaper_Detail_Activity detail = next(screen);
        WebView page = detail.findViewById(R.id.newspaper_detail_webview);
        assertEquals(articles.get(2).get("url"), shadowOf(page).getLastLoadedUrl());
    }
}
