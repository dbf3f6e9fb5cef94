/*
 * Opens places from the places tab and checks each place's two lists, the post list and the
 * trending list. Row 0 of each list is the place-name header, followed by the posts. The tests
 * cover switching tabs without fetching trending posts a second time, paging from 11 to 12 rows
 * and pull-to-refresh on both lists, and a place with no posts that shows a single row.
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
import com.renveza.renveza.fragments.F_Place;

import org.junit.Test;

public class PlaceTest extends AppTestBase {

    /** Opens the place at this row of the places list. */
    private F_Place open(int position) throws Exception {
        launch();
        openPlace(position);
        return (F_Place) top();
    }

    @Test
    public void placeOpensWithItsNameAndTrendingTab() throws Exception {
        final F_Place place = open(1);
        final RecyclerView posts = view(place, R.id.r_list);
        waitFor(() -> count(posts) == 6);
        assertEquals("Merkez Kampüs ", rowText(posts, 0));
        assertTrue(rowText(posts, 1).contains("Otoparkta beyaz bir kedi"));

        final RecyclerView trend = view(place, R.id.r_list_trend);
        view(place, R.id.btn_trend).performClick();
        assertEquals(View.VISIBLE, trend.getVisibility());
        assertEquals(View.GONE, posts.getVisibility());
        waitFor(() -> count(trend) == 6);
        assertTrue(rowText(trend, 1).contains("Spor salonu"));
        view(place, R.id.btn_akis).performClick();
        view(place, R.id.btn_trend).performClick();
        // Switching away and back must not request trending posts again. The sleep gives any
        // second request time to reach the server before the count is read.
        Thread.sleep(100);
        assertEquals(1, seen("GET /api/v1/places/1/posts/trending"));
    }

    @Test
    public void bothListsPageAndRefresh() throws Exception {
        // Adds eight posts to place 3 so its feed runs past one page, with "Yeni 8", the newest,
        // as the first post.
        for (int i = 1; i <= 8; i++) {
            send("posts", "place_id=3&type_id=1&entry=Yeni+" + i);
        }
        F_Place place = open(3);
        pagesAndRefreshes(view(place, R.id.r_list), view(place, R.id.swipeRefreshLayout), "Yeni 8");
        view(place, R.id.btn_trend).performClick();
        pagesAndRefreshes(view(place, R.id.r_list_trend), view(place, R.id.swipeRefreshLayout_trend),
                "Bahar şenliğinde");
    }

    /** 11 posts: header and 10 rows, then the last row on scrolling, then page one again. */
    private void pagesAndRefreshes(final RecyclerView list, PullRefreshLayout layout, String first) throws Exception {
        // Eleven rows are the header plus ten posts, a full first page.
        waitFor(() -> count(list) == 11);
        assertTrue(rowText(list, 1).contains(first));
        scrollToEndOfflineFirst(list);
        // The first scroll must not show the end toast, because one more post is still to load.
        assertNotEquals(END, toast());
        waitFor(() -> count(list) == 12);
        scrollToEnd(list);
        assertEquals(END, toast());
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull(layout);
        // After the pull the list is back to the first page, and the header still names the place.
        waitFor(() -> count(list) == 11);
        assertEquals("Güney Yerleşkesi ", rowText(list, 0));
        assertTrue(rowText(list, 1).contains(first));
    }

    @Test
    public void placeWithNoPostsShowsItsEmptyList() throws Exception {
        final F_Place place = open(4);
        final RecyclerView posts = view(place, R.id.r_list);
        waitFor(() -> count(posts) == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The view's child count checks that the single row is actually laid out, not only
        // counted.
        assertEquals(1, posts.getChildCount());
        final RecyclerView trend = view(place, R.id.r_list_trend);
        view(place, R.id.btn_trend).performClick();
        waitFor(() -> count(trend) == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, trend.getChildCount());
    }
}
