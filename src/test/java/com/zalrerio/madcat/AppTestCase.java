/*
 * Base class for the Robolectric tests. Before each test it starts the backend, nulls the cached
 * singletons and the drawer selection by reflection, and restores the ping property. Helpers start
 * activities through their lifecycle, pump the main looper until network answers arrive, read and
 * press the latest dialog, and record the URLs of finished requests. signIn combines these to
 * drive the sign-in screen to its next activity.
 */
package com.zalrerio.madcat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.RequestQueue;
import com.zalrerio.madcat.ui.activities.BaseActivity;
import com.zalrerio.madcat.ui.activities.SignInActivity;
import com.zalrerio.madcat.util.AppSingleton;
import com.zalrerio.madcat.util.MultiText;
import com.zalrerio.madcat.util.SharedPrefManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.Backend;

/**
 * Runs each test against the backend stand-in, with the app's static singletons cleared so that
 * nothing carries over from the previous test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Shared sign-in credentials for subclasses; nothing in this class checks them.
     */
    public static final String DEMO_EMAIL = "demo@madcat.example";
    public static final String DEMO_PASSWORD = "madcat123";

    @Before
    public void resetApp() throws Exception {
        Backend.ensureStarted();
        // These fields are found by name, so renaming any of them fails every test at setup with
        // NoSuchFieldException.
        setStatic(SharedPrefManager.class, "mInstance", null);
        setStatic(SharedPrefManager.class, "mSharedPref", null);
        setStatic(MultiText.class, "preferences", null);
        setStatic(AppSingleton.class, "mInstance", null);
        // An int field, so it is reset to 0 rather than null.
        setStatic(BaseActivity.class, "selectedMenuId", 0);
        // Restores the value read when the class was loaded, which undoes a goOffline from an
        // earlier test.
        System.setProperty("madcat.ping", ONLINE_PING);
    }

    /**
     * Read once, when the class initialises, before any test changes it.
     */
    protected static final String ONLINE_PING = System.getProperty("madcat.ping");

    /** The content screens' ping fails and the device reports no network. */
    protected static void goOffline() {
        System.setProperty("madcat.ping", "false");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the shadowed ConnectivityManager report no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Works only on static fields, since the receiver passed to set is null.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, as the network answers arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        // A 15-second limit. Past it, the assertion fails with "timed out waiting".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // Runs the tasks queued on the main looper, where Volley delivers its answers. The
            // sleep then gives the network threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup drives the activity through create, start, resume and visible before returning it.
        return controller.setup().get();
    }

    /** Presses a button of the dialog shown last. */
    protected static void pressDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idles the looper so that work posted by the click runs before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown. The text is read from the platform's
        // standard message view.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static String nextStarted(Activity activity) {
        // Consumes the intent, so a second call returns the next one, or null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    protected static void type(View view, String text) {
        ((EditText) view).setText(text);
    }

    /** The addresses of the app's requests answered from now on, as their answers are handled. */
    protected static List<String> answered() throws Exception {
        // Reads the private queue field, since AppSingleton does not expose its queue.
        Field queue = AppSingleton.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        List<String> answered = new ArrayList<>();
        ((RequestQueue) queue.get(AppSingleton.getInstance(RuntimeEnvironment.getApplication())))
                .addRequestFinishedListener(request -> answered.add(request.getUrl()));
        return answered;
    }

    /** Signs in through the sign-in screen and waits until it opens the next screen. */
    protected static SignInActivity signIn(String email, String password) {
        SignInActivity signIn = start(SignInActivity.class);
        type(signIn.findViewById(R.id.email), email);
        type(signIn.findViewById(R.id.password), password);
        signIn.findViewById(R.id.email_sign_in_button).performClick();
        // peek leaves the intent in place, so the caller can still read it with nextStarted.
        waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        return signIn;
    }
}
