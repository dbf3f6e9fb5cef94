package com.renveza.renveza;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The start command (see README): runs the app against the stub API server and prints what the
 * main screen shows. Not part of the test suite (its name doesn't end in Test).
 */
@Config(qualifiers = "w411dp-h2400dp")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // The tutorial shows over the main screen, whose lists are printed.
        newPhone();
        launch();
        final RecyclerView posts = view(R.id.r_list);
        final RecyclerView places = view(R.id.r_list_place);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count(posts) > 0 && count(places) > 1;
            }
        });
        System.out.println("API server: " + server.baseUrl());
        System.out.println("== " + ((TextView) view(R.id.text_bar)).getText() + " ==");
        print(posts);
        view(R.id.btn_trend).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return places.getChildCount() > 0;
            }
        });
        System.out.println("== " + ((TextView) view(R.id.btn_trend)).getText() + " ==");
        print(places);
    }

    private void print(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getChildAt(i), row);
            System.out.println(row.toString().trim());
        }
    }

    private void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append("  ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
