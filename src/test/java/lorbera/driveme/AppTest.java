package lorbera.driveme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: one server stand-in for the JVM (the app's base address is read once),
 * the device's permissions granted, and helpers that wait for the app's network answers.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = ShadowDeviceGeocoder.class)
public abstract class AppTest {
    /** The seeded demo user of stubs/server/driveme-data.txt. */
    public static final String DEMO_ID = "1", DEMO_MOBILE = "9876543210", DEMO_TOKEN = "demo-auth-token-1";

    protected Application app;

    /** Starts stubs/server/DriveServer (default package, so reached by name) once per JVM. */
    public static synchronized void ensureServer() {
        if (System.getProperty("driveme.server") == null) {
            try {
                HttpServer server = (HttpServer) Class.forName("DriveServer").getMethod("start", int.class, Path.class)
                        .invoke(null, 0, Paths.get("stubs/server/driveme-data.txt"));
                System.setProperty("driveme.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Before
    public void setUpDevice() {
        ensureServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.RECEIVE_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowDeviceGeocoder.reset();
    }

    /** Stores the demo user as a sign-in would. */
    protected void signIn() {
        app.getSharedPreferences("Driveup", Context.MODE_PRIVATE).edit().putString("id", DEMO_ID)
                .putString("name", "Demo User").putString("AuthToken", DEMO_TOKEN).commit();
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds (network answers and
     * delayed messages arrive on it).
     */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Posts a form to the server stand-in, as test setup, and returns its answer. */
    protected static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("driveme.server") + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A mobile number no other test uses. */
    protected static String newMobile() {
        return "7" + String.format("%09d", (System.nanoTime() / 1000) % 1000000000L);
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app, cls));
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a new toast and returns its text. */
    protected static String nextToast() {
        int before = ShadowToast.shownToastCount();
        waitFor(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertTrue(v.performClick());
    }
}
