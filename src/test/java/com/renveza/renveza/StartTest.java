package com.renveza.renveza;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.concurrent.Callable;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void splashThenMainScreen() throws Exception {
        launch();
        assertEquals(View.GONE, view(R.id.r_splash).getVisibility());
        final RecyclerView list = view(R.id.r_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count(list) == 10;
            }
        });
    }
}
