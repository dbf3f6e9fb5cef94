/*
 * Robolectric tests of the search screen, opened by clicking the main screen's right button. Each
 * test types a term and starts the search with the keyboard action or the search icon. It then
 * waits for the results list or a toast to reach the expected state. One test checks paging past a
 * full first page, that a new term replaces the rows and that the delete icon empties the field.
 * The other checks that an empty term leaves the list empty and shows a toast.
 */
package com.renveza.renveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;

public class SearchTest extends AppTestBase {
    private Fragment search;
    private RecyclerView results;

    private void open() throws Exception {
        launch();
        view(R.id.btn_right).performClick();
        // Runs the work the click queued on the main looper, so top() sees the search screen.
        shadowOf(Looper.getMainLooper()).idle();
        search = top();
        results = view(search, R.id.r_list);
    }

    /** Types the term and presses the keyboard's search action. */
    private void search(String term) {
        EditText field = view(search, R.id.edit_search);
        field.setText(term);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchShowsMatchesPagedAndANewSearchReplacesThem() throws Exception {
        open();
        search("a");
        waitFor(() -> count(results) == 10);
        assertTrue(rowText(results, 0).contains("Otoparkta beyaz"));
        scrollToEndOfflineFirst(results);
        // A full page is ten rows; scrolling to the end fetches the next page, which here adds one
        // row.
        waitFor(() -> count(results) == 11);
        scrollToEnd(results);
        assertTrue(rowText(results, 10).contains("Yemekhanede bugün"));

        EditText field = view(search, R.id.edit_search);
        field.setText("çay");
        view(search, R.id.image_search).performClick();
        waitFor(() -> count(results) == 1);
        assertTrue(rowText(results, 0).contains("Kantinde çay yine bitmiş."));

        view(search, R.id.image_delete).performClick();
        assertEquals("", field.getText().toString());
    }

    @Test
    public void anEmptyTermShowsTheServersError() throws Exception {
        open();
        search("");
        waitFor(() -> "Aranacak bir kelime yazınız.".equals(toast()));
        assertEquals(0, count(results));
    }
}
