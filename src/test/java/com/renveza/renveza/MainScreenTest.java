/*
 * Drives the main screen against the test server that the tests share. The first test pages the
 * feed from 10 to 12 rows and checks the end-of-list toast. It then pulls to refresh back to page
 * one and switches between the feed tab and the places tab, checking which list is visible. The
 * second test empties the server's places and posts first, then checks that the places tab still
 * holds one blank row.
 */
package com.renveza.renveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baoyz.widget.PullRefreshLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {
    @Test
    public void feedPagesRefreshesAndTabsSwitchToPlaces() throws Exception {
        launch();
        final RecyclerView feed = view(R.id.r_list);
        waitFor(() -> count(feed) == 10);
        assertTrue(rowText(feed, 0).contains("Bahar şenliğinde konser"));

        // The first scroll to the end must not show the end toast yet, because a second page of
        // two posts is still to load and the count then grows from 10 to 12.
        scrollToEndOfflineFirst(feed);
        assertNotEquals(END, toast());
        waitFor(() -> count(feed) == 12);
        // This second scroll finds no further page, so the end toast shows now.
        scrollToEnd(feed);
        assertTrue(rowText(feed, 10).contains("Ders notlarını"));
        assertTrue(rowText(feed, 11).contains("Kayıp şemsiye"));
        assertEquals(END, toast());

        feed.scrollToPosition(0);
        // Runs the main looper until idle so the scroll back to the top is laid out before the
        // pull gesture starts.
        shadowOf(Looper.getMainLooper()).idle();
        pull((PullRefreshLayout) view(R.id.swipeRefreshLayout));
        // Waits on the second trending request as well as on the row count. Before the pull the
        // list held 12 rows, so reaching 10 only after that request shows page one replaced the
        // list instead of being appended to it.
        waitFor(() -> seen("GET /api/v1/trending_posts") == 2 && count(feed) == 10);
        // Lets one more second of looper time pass and checks again, so a late extra page load
        // would show up as a count above 10.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(10, count(feed));
        assertTrue(rowText(feed, 0).contains("Bahar şenliğinde konser"));

        final RecyclerView places = view(R.id.r_list_place);
        view(R.id.btn_trend).performClick();
        assertEquals(View.GONE, view(R.id.swipeRefreshLayout).getVisibility());
        assertEquals(View.VISIBLE, places.getVisibility());
        waitFor(() -> count(places) == 5);
        shadowOf(Looper.getMainLooper()).idle();
        // The expected row texts include the trailing space that rowText leaves.
        assertEquals("Bahar şenliği bu cuma merkez kampüste! ", rowText(places, 0));
        assertEquals("Merkez Kampüs ", rowText(places, 1));
        view(R.id.btn_akis).performClick();
        assertEquals(View.VISIBLE, view(R.id.swipeRefreshLayout).getVisibility());
        assertEquals(View.GONE, places.getVisibility());
    }

    @Test
    public void withNoPlacesThePlacesTabHoldsAnEmptyAnnouncement() throws Exception {
        // With no places and no posts on the server, the places request still answers, and the
        // list shows a single row with blank text.
        server.data.places.clear();
        server.data.posts.clear();
        launch();
        final RecyclerView places = view(R.id.r_list_place);
        view(R.id.btn_trend).performClick();
        waitFor(() -> seen("GET /api/v1/places") == 1);
        answered();
        assertEquals(1, count(places));
        assertEquals(" ", rowText(places, 0));
    }
}
