package com.renveza.renveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renveza.renveza.fragments.F_Favorite;
import com.renveza.renveza.fragments.F_Produc;
import com.renveza.renveza.fragments.F_Search;
import com.renveza.renveza.utils.MyDialogCenter;

import java.io.FileReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

/** Block, report, favourite and like on each post list, as a user taps them. */
public class PostActionsTest extends AppTestBase {

    @Test
    public void mainFeed() throws Exception {
        launch();
        RecyclerView list = activity.findViewById(R.id.container).findViewById(R.id.r_list);
        actions(list, 1, false);
    }

    @Test
    public void placeFeed() throws Exception {
        launch();
        openPlace(1);
        actions(inTop(R.id.r_list), 2, false);
    }

    @Test
    public void placeTrending() throws Exception {
        launch();
        openPlace(1);
        inTop(R.id.btn_trend).performClick();
        actions(inTop(R.id.r_list_trend), 2, false);
    }

    @Test
    public void searchResults() throws Exception {
        launch();
        view(R.id.btn_right).performClick();
        waitFor(() -> top() instanceof F_Search);
        ((EditText) inTop(R.id.edit_search)).setText("var");
        inTop(R.id.image_search).performClick();
        actions(inTop(R.id.r_list), 1, false);
    }

    @Test
    public void favourites() throws Exception {
        server.phone(UUID).favorites.addAll(Arrays.asList(1, 2, 3, 4, 6, 9));
        launch();
        view(R.id.btn_favorite).performClick();
        waitFor(() -> top() instanceof F_Favorite);
        actions(inTop(R.id.r_list), 1, true);
    }

    /** Runs each action on the row at p of a post list, as a phone with 3 credits. */
    private void actions(final RecyclerView list, int p, boolean favourites) throws Exception {
        ApiServer.Phone phone = server.phone(UUID);
        phone.balance = 3;
        waitFor(() -> count(list) > p + 2);
        int n = count(list);

        // block asks first; cancel sends nothing
        row(list, p).findViewById(R.id.btn_1).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialogCenter);
        pick(1);
        // report: the server's message
        int id = idOf(list, p);
        row(list, p).findViewById(R.id.btn_3).performClick();
        pick(0);
        waitForToast("Şikayetiniz alındı.");
        assertEquals(Collections.singletonList(id), server.reports);
        assertTrue(phone.blocked.isEmpty());
        // block: the row goes; two blocked before either answers both go
        int next = idOf(list, p + 1);
        int above = idOf(list, p - 1);
        View first = row(list, p), second = row(list, p + 1);
        first.findViewById(R.id.btn_1).performClick();
        pick(0);
        second.findViewById(R.id.btn_1).performClick();
        pick(0);
        answered();
        assertEquals("Gönderi engellendi.", toast());
        assertEquals(new HashSet<>(Arrays.asList(id, next)), phone.blocked);
        assertEquals(n - 2, count(list));
        shown(list, p, above, id, next);

        // favourite toggles it on the server; in favourites the row goes, two at once too
        id = idOf(list, p);
        if (favourites) {
            next = idOf(list, p + 1);
            above = idOf(list, p - 1);
            first = row(list, p);
            second = row(list, p + 1);
            first.findViewById(R.id.btn_4).performClick();
            second.findViewById(R.id.btn_4).performClick();
            answered();
            assertEquals("Favorilerden çıkarıldı.", toast());
            assertEquals(n - 2, phone.favorites.size());
            assertFalse(phone.favorites.contains(id) || phone.favorites.contains(next));
            assertEquals(n - 4, count(list));
            shown(list, p, above, id, next);
        } else {
            row(list, p).findViewById(R.id.btn_4).performClick();
            waitForToast("Favorilere eklendi.");
            assertEquals(Collections.singleton(id), phone.favorites);
        }

        // like "Süper" (3 credits) adds its 5 likes to the liked post, though the row above goes
        // before the answer; a second one finds no credit and opens the products
        id = idOf(list, p);
        int before = likes(list, p);
        View upper = row(list, p - 1), liked = row(list, p);
        upper.findViewById(R.id.btn_1).performClick();
        pick(0);
        liked.findViewById(R.id.btn_5).performClick();
        pick(1);
        answered();
        assertEquals(id, idOf(list, p - 1));
        assertEquals(before + 5, likes(list, p - 1));
        assertEquals(0, phone.balance);
        row(list, p - 1).findViewById(R.id.btn_5).performClick();
        pick(1);
        waitForToast("Bu işlem için yeterli krediniz yok.");
        waitFor(() -> top() instanceof F_Produc);
    }

    private int likes(RecyclerView list, int p) {
        return Integer.parseInt(((TextView) row(list, p).findViewById(R.id.text_like_count)).getText().toString());
    }

    /** Row p - 1 still shows above, and row p shows neither of the two posts that went. */
    private void shown(RecyclerView list, int p, int above, int gone, int alsoGone) throws Exception {
        assertEquals(above, idOf(list, p - 1));
        int now = idOf(list, p);
        assertTrue(now != gone && now != alsoGone);
    }

    /** The seed id of the post shown in the row at p. */
    private int idOf(RecyclerView list, int p) throws Exception {
        String text = ((TextView) row(list, p).findViewById(R.id.text_post)).getText().toString();
        try (FileReader in = new FileReader("stubs/stubserver/seed.json")) {
            for (ApiServer.Post post : new Gson().fromJson(in, ApiServer.Seed.class).posts) {
                if (text.contains(post.entry)) {
                    return post.id;
                }
            }
        }
        throw new AssertionError("no post shows " + text);
    }
}
