package welralio.com.liuxuego;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Android's own TabHost run, as on a phone: Robolectric's built-in shadow only records the
 * tabs (and its TabSpec keeps them to itself), adding no indicator views to the TabWidget, which the TabHost screens style.
 * Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class Real_TabHost extends ShadowViewGroup {

    /** Android's own TabSpec, whose indicator and content the real TabHost needs. */
    @Implements(TabHost.TabSpec.class)
    public static class Real_TabSpec {
    }
}
