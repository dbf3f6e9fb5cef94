package com.renveza.renveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renveza.renveza.main.MainActivity;
import com.renveza.renveza.utils.Settings;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/**
 * Starts the stub API server and the app from its manifest, as a user starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String UUID = "test-phone";
    protected static final String END = "Listenin sonuna geldiniz.";
    protected ApiServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        Settings.api_url = server.baseUrl();
        Settings.uuid = "";
        Settings.inappodeme = null;
        Settings.balance = 0;
        registeredAt(0);
        Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Secure.ANDROID_ID, UUID);
        // Not a first start: no tutorial over the main screen (FirstStart tests clear this).
        RuntimeEnvironment.getApplication().getSharedPreferences("renveza", Context.MODE_PRIVATE)
                .edit().putString("toturial", "gosterildi").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Clears the app's preferences, as on a new phone: the tutorial then shows on start. */
    protected static void newPhone() {
        RuntimeEnvironment.getApplication().getSharedPreferences("renveza", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** Launches MainActivity and lets the 1 s splash pass. */
    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return activity;
    }

    /** Idles the main looper until the condition holds, while the requests run on their threads. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Pulls the list inside a pull-to-refresh layout down, as the list's nested scrolling hands the
     * pull on, then ends the spinner's animation, which is when the refresh listener is called
     * (Robolectric runs view animations without calling View.onAnimationEnd).
     */
    protected void pull(SwipeRefreshLayout layout) throws Exception {
        View list = null, spinner = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ImageView) {
                spinner = layout.getChildAt(i);
            } else {
                list = layout.getChildAt(i);
            }
        }
        layout.onStartNestedScroll(list, list, View.SCROLL_AXIS_VERTICAL);
        layout.onNestedScrollAccepted(list, list, View.SCROLL_AXIS_VERTICAL);
        layout.onNestedScroll(list, 0, 0, 0, -500);
        layout.onStopNestedScroll(list);
        Method end = spinner.getClass().getMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** Sets the time of the last registration (Settings' 10-second throttle). */
    protected static void registeredAt(long millis) throws Exception {
        Field f = Settings.class.getDeclaredField("son_islem_suresi");
        f.setAccessible(true);
        f.setLong(null, millis);
    }

    /** Waits until the requests sent so far (AsyncTask's serial executor) have run. */
    protected static void flush() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Lets the requests sent so far be answered, and their answers reach the screen. */
    protected static void answered() throws Exception {
        flush();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen shown over the main one. */
    protected Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_extra);
    }

    /** A view of the screen over the main one. */
    protected <T extends View> T inTop(int id) {
        return top().getView().findViewById(id);
    }

    /** The row at position p of a list, once laid out. */
    protected View row(RecyclerView list, int p) {
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(p).itemView;
    }

    /** Taps entry i of the latest MyDialogCenter or MyDialogBottom. */
    protected void pick(int i) {
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getChildAt(i).performClick();
    }

    protected void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the place at position p of the main screen's places tab. */
    protected void openPlace(int p) throws Exception {
        view(R.id.btn_trend).performClick();
        final RecyclerView places = view(R.id.r_list_place);
        waitFor(() -> count(places) > p);
        row(places, p).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends View> T view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected int count(final RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Scrolls the list to its last row as a fling would, and lets the scroll settle. */
    protected void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        } while (list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE);
    }

    /**
     * Scrolls to the list's end with no connection, so its next page fails, then scrolls there
     * again once the connection is back.
     */
    protected void scrollToEndOfflineFirst(RecyclerView list) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        scrollToEnd(list);
        assertEquals("İnternet bağlantınızı kontrol ediniz.", toast());
        shadowOf(cm).setActiveNetworkInfo(online);
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        scrollToEnd(list);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** How many times the server was sent this request ("GET /api/v1/places"). */
    protected int seen(String request) {
        int n = 0;
        synchronized (server.requests) {
            for (String r : server.requests) {
                n += r.equals(request) ? 1 : 0;
            }
        }
        return n;
    }

    /** The texts of the laid out row at a position, joined by spaces. */
    protected String rowText(RecyclerView list, int position) {
        StringBuilder out = new StringBuilder();
        texts(list.findViewHolderForAdapterPosition(position).itemView, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Sends a form POST to the server as this phone, to set up its state. */
    protected void send(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("uuid", UUID);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        assertTrue(c.getResponseCode() == 200);
        c.disconnect();
    }
}
