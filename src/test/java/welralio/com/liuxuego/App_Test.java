package welralio.com.liuxuego;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the backend stand-in running, a wait that idles the main looper while
 * the screens' worker threads talk to it, a signed-in user, and the steps and reads on screens that
 * more than one test takes: starting the next screen, MainPage's side menu and the personal centre
 * it opens, the texts that views and list rows show, and pulls on the pull-to-refresh lists.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class App_Test {

    private static final AtomicInteger users = new AtomicInteger();

    @Before
    public void startBackend() {
        backend.Backend.start();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Posts a form to the backend as the app does and returns its JSON reply. */
    protected static JSONObject post(String address, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.Backend.BASE + address).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Registers a new user with the backend and stores it in "user" as Login_Activity does. */
    protected static String signInNewUser() throws Exception {
        String name = "user" + System.nanoTime() % 100000000 + "x" + users.incrementAndGet();
        JSONObject reply = post("api_post_register", "username", name, "device", "test",
                "email", name + "@example.com", "password", "secret1");
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit();
        editor.putString("user_id", reply.getString("data"));
        editor.putString("user_name", name);
        editor.putString("user_username", name);
        editor.putString("user_email", name + "@example.com");
        editor.putString("user_photoaddr", "user/photo/default.jpg");
        editor.putString("access_token", reply.getString("token"));
        editor.commit();
        return reply.getString("data");
    }

    /** What the signed-in user's "user" preferences hold under key. */
    static String prefs(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString(key, "");
    }

    /** The first record of this kind that the backend stores with these key/value pairs. */
    static Map<String, Object> record(String kind, String... keyValues) {
        return backend.Backend.find(backend.Backend.state().get(kind), keyValues);
    }

    /** Starts, as the app would, the screen that the activity has just asked for. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /** Waits until the activity asks for a screen, checks it is of this type, and starts it. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(type.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
        return next(from);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Taps a view of the screen and starts the screen it opens. */
    static <T extends Activity> T tap(Activity from, int id) throws Exception {
        click(from, id);
        return next(from);
    }

    /** Taps a view of the screen and starts the screen of this type that it opens (see next(from, type)). */
    static <T extends Activity> T tap(Activity from, int id, Class<T> type) throws Exception {
        click(from, id);
        return next(from, type);
    }

    /** Opens MainPage for the signed-in user and taps an item of its side menu. */
    static <T extends Activity> T menu(int item) throws Exception {
        return tap(Robolectric.buildActivity(MainPage_Activity.class).setup().get(), item);
    }

    /** Opens the personal centre with the extras MainPage's menu gives it and taps one of its entries. */
    static <T extends Activity> T centre(int entry) throws Exception {
        new ImageLoader(RuntimeEnvironment.getApplication()); // MainPage has made the image loader ready
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Personal_Center_Activity.class)
                .putExtra("name", prefs("user_username")).putExtra("email", prefs("user_email"))
                .putExtra("url", "http://www.studyplatform.example/" + prefs("user_photoaddr")).putExtra("badge", "0");
        return tap(Robolectric.buildActivity(Personal_Center_Activity.class, i).setup().get(), entry);
    }

    /** Opens MainPage for the signed-in user and waits until its consultant grid has an adapter. */
    static MainPage_Activity main() throws Exception {
        MainPage_Activity m = Robolectric.buildActivity(MainPage_Activity.class).setup().get();
        waitFor(() -> grid(m).getAdapter() != null);
        return m;
    }

    /** The consultant grid of a screen (MainPage, My_Collection). */
    static GridView grid(Activity a) {
        return ((PullToRefreshGridView) a.findViewById(R.id.consultant_gridView)).getRefreshableView();
    }

    /** Pulls the list up or down through the listener the app set on it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void pull(PullToRefreshBase list, boolean up) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) f.get(list);
        if (up) listener.onPullUpToRefresh(list);
        else listener.onPullDownToRefresh(list);
    }

    /** What each row of the list shows in the given text views, joined by "|" (rows without them, such as the header, left out). */
    static List<String> rows(PullToRefreshBase<?> list, int... ids) {
        AbsListView view = (AbsListView) list.getRefreshableView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            if (row.findViewById(ids[0]) == null) continue;
            StringBuilder text = new StringBuilder();
            for (int id : ids) text.append(text.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
            rows.add(text.toString());
        }
        return rows;
    }

    /** The text of view id in the row at position of a list, as its adapter binds it. */
    static String text(AdapterView<?> list, int position, int id) {
        Adapter a = list.getAdapter();
        return ((TextView) a.getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Has the image loader hold every picture in memory, so it shows one at once, as one it has shown before. */
    static void picturesInMemory() {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (loader.isInited()) loader.destroy();
        loader.init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication()).memoryCache(new WeakMemoryCache() {
            @Override
            public Bitmap get(String key) {
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        }).build());
    }

    /** Whether image view id in the row at position of a list shows a picture, as its adapter binds it. */
    static boolean picture(AdapterView<?> list, int position, int id) {
        return ((ImageView) list.getAdapter().getView(position, null, list).findViewById(id)).getDrawable() != null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
