/*
 * Checks the cache-path helper of the bug-reporting library. A getter used before init must throw
 * with a fixed message. After init with the application, each path must be a named subfolder of
 * the app's cache directory.
 */
package welralio.com.liuxuego;

import com.bugtags.library.utils.CachePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Uses the Robolectric runner directly rather than the App_Test base, as only an application
 * context is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class Job31_Cache_Paths_Test {

    @Test
    public void job31_paths_lie_under_the_cache_dir_after_init_and_a_getter_throws_before() {
        try {
            CachePaths.getImgPath();
            fail("a getter before init must throw");
        } catch (RuntimeException expected) {
            assertEquals("KCache should be init before usage:", expected.getMessage());
        }
        CachePaths.init(RuntimeEnvironment.getApplication());
        // The root ends in a slash, so each expected path is the root with the subfolder name
        // appended directly.
        String root = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath() + "/bugtags/";
        assertEquals(root + "img", CachePaths.getImgPath());
        assertEquals(root + "api", CachePaths.getApiPath());
        assertEquals(root + "capture", CachePaths.getCapturePath());
        assertEquals(root + "issue", CachePaths.getIssuePath());
    }
}
