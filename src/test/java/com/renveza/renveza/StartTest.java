package com.renveza.renveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renveza.renveza.utils.Settings;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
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
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, view(R.id.l_banner).getVisibility());
    }
}
