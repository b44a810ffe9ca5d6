package welralio.com.liuxuego;

import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the backend stand-in running, a wait that idles the main looper while
 * the screens' worker threads talk to it, and a signed-in user.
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
}
