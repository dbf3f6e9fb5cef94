/*
 * Robolectric tests of app start-up. The first launches the main activity and waits for ten posts
 * and both type lists in Settings. It then checks values read from those lists, the first
 * analytics log line and that there are at least two ad log lines. The second checks that the main
 * fragment ends up in the container in two cases: when the activity is paused, saved, stopped and
 * resumed during start-up, and when it is recreated.
 */
package com.renveza.renveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renveza.renveza.fragments.F_Main;
import com.renveza.renveza.main.MainActivity;
import com.renveza.renveza.utils.Settings;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

public class StartTest extends AppTestBase {

    @Test
    public void splashThenTypesAndMainScreen() throws Exception {
        launch();
        assertEquals(View.GONE, view(R.id.r_splash).getVisibility());
        final RecyclerView list = view(R.id.r_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count(list) == 10 && Settings.postTypes.size() == 2 && Settings.likeTypes.size() == 2;
            }
        });
        assertEquals("ffe0b2", Settings.postTypes.get(1).getHex());
        assertEquals(5, Settings.likeTypes.get(1).getAdd_likes());
        assertEquals("screen MainActivity", ShadowLog.getLogsForTag("Analytics").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("Ads").size() >= 2);
        // Runs the main looper 100 ms further, so the banner's posted load report is handled
        // before its visibility is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, view(R.id.l_banner).getVisibility());
    }

    @Test
    public void theSplashEndsInTheMainScreenWhenTheAppIsLeftOrThePhoneTurned() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().saveInstanceState(new Bundle()).stop();
        // Moves the main looper clock on by one second while the activity is stopped, so anything
        // delayed by up to that long runs before it resumes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.start().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof F_Main);

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof F_Main);
    }
}
