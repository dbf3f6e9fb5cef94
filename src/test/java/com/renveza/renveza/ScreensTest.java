/*
 * Walks the screens that open from the main activity: favourites, a post's comment thread with its
 * photo and a sent comment, and each settings row. It also covers the product list and its reload,
 * back navigation while a progress view shows or an answer is pending, the no-connection error,
 * and the tutorial on first start. The tests drive the main looper by hand through idle(). Some
 * steps run inside synchronized (server), and their answers are awaited only after the block ends.
 */
package com.renveza.renveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.renveza.renveza.fragments.F_Comment;
import com.renveza.renveza.fragments.F_Favorite;
import com.renveza.renveza.fragments.F_MediaDetay;
import com.renveza.renveza.fragments.F_Produc;
import com.renveza.renveza.fragments.F_Setting;
import com.renveza.renveza.fragments.F_Tuturial;
import com.renveza.renveza.fragments.F_WebView;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class ScreensTest extends AppTestBase {

    /**
     * Runs every due main-looper task, so fragment transactions and view updates have landed
     * before the next assertion.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses back, then idles so the fragment pop has taken place.
     */
    private void back() {
        activity.onBackPressed();
        idle();
    }

    @Test
    public void starOpensTheFavouritePosts() throws Exception {
        // Favourites two posts through the API before launch, so the favourites list holds exactly
        // those two rows.
        send("posts/3/favorite", "");
        send("posts/11/favorite", "");
        launch();
        view(R.id.btn_favorite).performClick();
        idle();
        assertTrue(top() instanceof F_Favorite);
        final RecyclerView list = inTop(R.id.r_list);
        waitFor(() -> count(list) == 2);
        assertTrue(rowText(list, 0).contains("Yurtta internet"));
        assertTrue(rowText(list, 1).contains("Matematik finali"));
    }

    @Test
    @Config(qualifiers = "w411dp-h2400dp")
    public void aPostsThreadShowsInOrderAndASentCommentJoinsIt() throws Exception {
        final RecyclerView thread = firstThread(4);
        // The first feed post has no photo, so its image view is hidden.
        assertEquals(View.GONE, row(thread, 0).findViewById(R.id.image).getVisibility());
        // The header row ends with the comment count (3) and the place name. The sent comment
        // below must raise that count to 4.
        assertEquals("Bahar şenliğinde konser saat kaçta başlıyor? 2024-03-03 09:45 Tüm Yorumlar (3) - Güney Yerleşkesi ",
                rowText(thread, 0));
        assertTrue(rowText(thread, 1).contains("Saat 20.00 diye duydum."));
        assertTrue(rowText(thread, 2).contains("Biletler nereden alınıyor?"));
        assertTrue(rowText(thread, 3).contains("Giriş ücretsizmiş."));

        EditText field = inTop(R.id.edit_detay_mesaj);
        field.setText("Ben de geliyorum.");
        inTop(R.id.text_btn_gonder).performClick();
        // The field is emptied as soon as send is tapped, before the server answers.
        assertEquals("", field.getText().toString());
        // Five rows are the post plus four comments, with the new comment last.
        waitFor(() -> count(thread) == 5);
        assertEquals("Ben de geliyorum.", ((TextView) row(thread, 4).findViewById(R.id.entry)).getText().toString());
        assertTrue(rowText(thread, 0).endsWith("Tüm Yorumlar (4) - Güney Yerleşkesi "));
    }

    /** Opens the first feed post's thread and waits for its rows: the post, then its comments. */
    private RecyclerView firstThread(int rows) throws Exception {
        launch();
        final RecyclerView feed = view(R.id.r_list);
        // on a tall screen the second page may already be asked for
        waitFor(() -> count(feed) >= 10);
        row(feed, 0).performClick();
        waitFor(() -> top() instanceof F_Comment);
        final RecyclerView thread = inTop(R.id.r_list);
        waitFor(() -> count(thread) == rows);
        return thread;
    }

    @Test
    public void aPostsPhotoShowsInItsThreadAndOpensFullScreen() throws Exception {
        // Adds a post with a photo to place 1, so its list grows to 7 rows with the new post at
        // row 1, just under the header.
        send("posts", "place_id=1&type_id=1&entry=Fotoğraflı&photo=AAEC");
        launch();
        openPlace(1);
        final RecyclerView posts = inTop(R.id.r_list);
        waitFor(() -> count(posts) == 7);
        posts.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertTrue(top() instanceof F_Comment);
        final RecyclerView thread = inTop(R.id.r_list);
        // The thread holds only the post itself, which has no comments.
        waitFor(() -> count(thread) == 1);
        View image = thread.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        idle();
        F_MediaDetay media = (F_MediaDetay) top();
        // The full-screen fragment shows the server's photos/1.jpg and the post's entry.
        assertEquals(server.baseUrl() + "photos/1.jpg", media.photo);
        assertEquals("Fotoğraflı", ((TextView) view(media, R.id.entry)).getText().toString());
    }

    /** Opens Settings from the main screen and waits for its rows. */
    private ViewGroup settings() throws Exception {
        launch();
        view(R.id.btn_left).performClick();
        idle();
        final ViewGroup rows = inTop(R.id.root);
        waitFor(() -> rows.getChildCount() > 0);
        return rows;
    }

    /** The settings row with this title. */
    private View row(ViewGroup rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.text_title);
            if (text != null && text.getText().toString().equals(title)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Returns the last URL loaded into the WebView of the top fragment.
     */
    private String webUrl() {
        return shadowOf((WebView) inTop(R.id.web)).getLastLoadedUrl();
    }

    @Test
    public void settingsShowsTheBalanceAndEachRowDoesItsJob() throws Exception {
        server.phone(UUID).balance = 7;
        ViewGroup rows = settings();
        assertEquals("7", ((TextView) row(rows, "Krediniz").findViewById(R.id.text_value)).getText().toString());

        row(rows, "Kredi Satın Al").performClick();
        idle();
        assertTrue(top() instanceof F_Produc);
        // Waits for the progress bar to hide before pressing back, because back does nothing while
        // it shows (see backPopsTheScreenButNotWhileLoading).
        waitFor(() -> view(R.id.r_progressBar).getVisibility() != View.VISIBLE);
        back();
        assertTrue(top() instanceof F_Setting);

        row(rows, "Nasıl Çalışır?").performClick();
        idle();
        assertTrue(top() instanceof F_Tuturial);
        back();

        row(rows, "Bize Ulaşın").performClick();
        // The contact row starts a mail intent instead of a screen, so it is read from the
        // started-activity queue. Its text must carry the phone's UUID.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto: support@app.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(UUID));

        row(rows, "Gizlilik Politikası").performClick();
        idle();
        assertTrue(top() instanceof F_WebView);
        assertEquals("http://app.example/gizlilik-politikasi", webUrl());
        back();
        row(rows, "Kullanıcı Sözleşmesi").performClick();
        idle();
        assertEquals("http://app.example/kullanici-sozlesmesi", webUrl());
        back();

        // The rating row also starts an external ACTION_VIEW intent and pushes no screen.
        row(rows, "Uygulamayı Değerlendir").performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("http://app.example/store/play", rate.getDataString());
    }

    @Test
    public void productsListAndReloadWithoutDuplicates() throws Exception {
        row(settings(), "Kredi Satın Al").performClick();
        idle();
        final RecyclerView products = inTop(R.id.r_list);
        waitFor(() -> count(products) == 2);
        assertEquals("10 Kredi 9,99 TL ", rowText(products, 0));
        inTop(R.id.btn_right).performClick();
        // The refresh button requests products again. Waiting on both the request count and the
        // row count shows the answer was shown.
        waitFor(() -> seen("GET /api/v1/iap/products") == 2 && count(products) == 2);
        // After a short sleep and an idle, the list still has 2 rows, so the reload replaced the
        // rows instead of appending them.
        Thread.sleep(100);
        idle();
        assertEquals(2, count(products));
        assertEquals("50 Kredi 39,99 TL ", rowText(products, 1));
    }

    @Test
    public void productsShowAgainWhenTheProductsScreenOverThemCloses() throws Exception {
        launch();
        final RecyclerView feed = view(R.id.r_list);
        waitFor(() -> count(feed) >= 10);
        View liked = row(feed, 0);
        // Two "Süper" likes with no credits set each open a products screen, so two entries are on
        // the back stack.
        for (int i = 0; i < 2; i++) {
            liked.findViewById(R.id.btn_5).performClick();
            pick(1);
        }
        answered();
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Closing the upper products screen must leave the one below with its two products shown
        // again.
        back();
        assertTrue(top() instanceof F_Produc);
        final RecyclerView products = inTop(R.id.r_list);
        waitFor(() -> count(products) == 2);
    }

    @Test
    public void settingsLeftBeforeTheBalanceArrives() throws Exception {
        launch();
        // While the server's monitor is held, settings opens and the progress closes early. Back
        // then empties the stack, and the balance arriving afterwards must not bring any screen
        // back.
        synchronized (server) {
            view(R.id.btn_left).performClick();
            idle();
            assertTrue(top() instanceof F_Setting);
            activity.closeProgress(); // as when another request ends first
            back();
            assertNull(top());
        }
        answered();
        assertNull(top());
    }

    @Test
    public void aThreadReloadingAfterASentCommentScrolls() throws Exception {
        // Six more comments on post 7, the first feed post, make its thread 10 rows: the post, its
        // three comments and these six.
        for (int i = 1; i <= 6; i++) {
            send("posts/7/comments", "entry=Yorum+" + i);
        }
        final RecyclerView thread = firstThread(10);
        idle();
        ((EditText) inTop(R.id.edit_detay_mesaj)).setText("Ben de geliyorum.");
        inTop(R.id.text_btn_gonder).performClick();
        // After the send, the thread holds only the post row while it reloads. Scrolling up by
        // 2000 px during that reload must not stop the list from reaching 11 rows.
        flush();
        synchronized (server) {
            idle();
            assertEquals(1, count(thread));
            thread.scrollBy(0, -2000);
            idle();
        }
        waitFor(() -> count(thread) == 11);
    }

    @Test
    public void backPopsTheScreenButNotWhileLoading() throws Exception {
        settings();
        // While the progress view shows, back keeps F_Setting on top. Once the progress closes,
        // back pops it and leaves no fragment.
        activity.showProgress();
        back();
        assertTrue(top() instanceof F_Setting);
        activity.closeProgress();
        back();
        assertNull(top());
    }

    @Test
    public void withNoConnectionAGetShowsTheErrorSendsNothingAndFreesTheScreen() throws Exception {
        launch();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. Tapping the star then shows the connection
        // toast, sends no favourites request, still pushes F_Favorite, and leaves the progress bar
        // INVISIBLE so back works.
        shadowOf(cm).setActiveNetworkInfo(null);
        view(R.id.btn_favorite).performClick();
        idle();
        assertEquals("İnternet bağlantınızı kontrol ediniz.", toast());
        Thread.sleep(100);
        assertEquals(0, seen("GET /api/v1/favorites"));
        assertTrue(top() instanceof F_Favorite);
        assertEquals(View.INVISIBLE, view(R.id.r_progressBar).getVisibility());
        back();
        assertNull(top());
    }

    @Test
    public void theTutorialShowsOnTheFirstStartOnly() throws Exception {
        // A fresh phone sees the tutorial on the first launch only. After the activity is
        // destroyed and launched again, no fragment is on top.
        newPhone();
        launch();
        assertTrue(top() instanceof F_Tuturial);
        controller.pause().stop().destroy();
        launch();
        assertNull(top());
    }
}
