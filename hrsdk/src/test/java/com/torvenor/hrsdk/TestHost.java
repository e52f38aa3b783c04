/*
 * Supplies what each test class needs from a host app: one back end with the SDK pointed at it,
 * Activities whose network is on or off, a blocking call that turns the SDK's Handler message into
 * a return value, and the screen a call started. start must run before the other helpers, since
 * call and approve use the SDK it sets up.
 */
package com.torvenor.hrsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torvenor.hrsdk.activity.SecurityActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import stubs.HRBackEnd;

/**
 * The host app's part: the stand-in back end, an Activity on a device that is online or not, and
 * a Handler that keeps each result map. HRSDK's statics live as long as the JVM, and each test
 * class has a JVM of its own.
 */
public class TestHost {
    public static final String APP_ID = "app-001";
    /**
     * Public and not final so that a test can replace the back end, as HRSDKErrorTest does after
     * stopping it.
     */
    public static HRBackEnd backEnd;

    public static void start(boolean pages) throws IOException {
        // Only the first start creates the back end and sets up the SDK; later calls ignore their
        // pages argument.
        if (backEnd == null) {
            backEnd = new HRBackEnd(0, pages);
            // Set before initWithAppID; the page URLs the tests expect all start with this URL.
            System.setProperty("hrsdk.publicURL", backEnd.url());
            HRSDK.getInstance().initWithAppID(APP_ID);
        }
    }

    public static Activity activity(boolean online) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // Wi-Fi and mobile get the same state, so whichever type the SDK asks about gives the same
        // answer.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // DetailedState.valueOf(state.name()) works because CONNECTED and DISCONNECTED are
            // names in both State and DetailedState.
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state));
        }
        return activity;
    }

    /**
     * Runs the job with a Handler on the main looper and waits, bounded, for its one result map.
     */
    public static Map call(Consumer<Handler> job) {
        List<Object> results = new ArrayList<>();
        // Messages to this Handler run only when the main looper is idled below, which is why the
        // wait loop calls idle.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                results.add(message.obj);
            }
        };
        job.accept(handler);
        // Waits at most 10000 ms; a job that never sends a message ends with results empty and
        // fails the size check.
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(results.isEmpty() ? 10 : 0);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Exactly one message is allowed, so a second one that arrives during the same idle also
        // fails.
        assertEquals(1, results.size());
        return (Map) results.get(0);
    }

    public static Map approve() {
        return call(handler -> HRSDK.approveDev("sign-1", "random-1", handler));
    }

    /**
     * Starts the screen that the host activity asked for, as the system would.
     */
    public static <T extends SecurityActivity> T screen(Activity activity, Class<T> type) {
        // Takes the next Intent the activity started and removes it, so repeated calls see later
        // ones. If nothing was started, it is null and getComponent throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from that Intent, so the screen sees the extras the SDK put in it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
