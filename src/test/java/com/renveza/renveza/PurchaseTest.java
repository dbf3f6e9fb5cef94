/*
 * Taps a credit product reached from Settings and follows the purchase. With no billing, the flow
 * ends unpaid and nothing is stored or reported. A Purchase handed to
 * Settings.inappodeme.urun_faturasini_gonder is reported to the server and returns the screen to
 * F_Setting. The three preference keys hold a purchase kept for resending and are blank once it is
 * reported. A purchase with an empty order id stays stored and is sent again on the next launch. A
 * purchase whose request fails while the server is stopped also stays stored.
 */
package com.renveza.renveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.renveza.renveza.fragments.F_Produc;
import com.renveza.renveza.fragments.F_Setting;
import com.renveza.renveza.util.Purchase;
import com.renveza.renveza.utils.Settings;
import com.renveza.renveza.utils.SharedPreferenceClass;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Buying credits: the billing flow through the stand-in, and reporting a purchase to the server. */
public class PurchaseTest extends AppTestBase {
    /**
     * The preference keys in the same order that stored() and reported() return their values:
     * store identifier, invoice, then token.
     */
    private static final String[] KEYS = {"inapp_store_identifier", "inapp_invoice", "inapp_token"};

    @Test
    public void tappingAProductEndsUnpaid() throws Exception {
        tapProduct(1);
        // Waits until the IabHelper log shows the flow for kredi_50 ending with billing
        // unavailable.
        waitFor(() -> ShadowLog.getLogsForTag("IabHelper").toString().contains("purchase flow for kredi_50: billing unavailable"));
        // Flushes pending work so that the empty purchase list is checked only after any request
        // could have arrived.
        flush();
        assertTrue(server.purchases.isEmpty());
        assertEquals(Arrays.asList("", "", ""), stored());
        assertTrue(top() instanceof F_Produc);
    }

    @Test
    public void handedPurchaseIsReportedAndClosesTheProducts() throws Exception {
        tapProduct(1);
        // Delivers a purchase straight to the reporting code. The tapped product, row 1, is
        // kredi_50.
        Settings.inappodeme.urun_faturasini_gonder(purchase("GPA.1234"), false);
        waitFor(() -> top() instanceof F_Setting);
        assertEquals(Arrays.asList("kredi_50", "GPA.1234", "token-1"), reported());
        assertEquals(Arrays.asList("", "", ""), stored());
    }

    @Test
    public void unprocessedPurchaseIsKeptAndSentAgainOnNextStart() throws Exception {
        tapProduct(0);
        Settings.inappodeme.urun_faturasini_gonder(purchase(""), false);
        waitFor(() -> top() instanceof F_Setting);
        // The stored identifier is kredi_10 although the purchase JSON names kredi_50, so it comes
        // from the tapped product (row 0). The empty order id is stored empty.
        assertEquals(Arrays.asList("kredi_10", "", "token-1"), stored());

        // The next launch sends the kept purchase again, so the server sees two identical
        // requests, and the purchase stays stored.
        launch();
        waitFor(() -> server.purchases.size() == 2);
        flush();
        assertEquals(server.purchases.get(0), server.purchases.get(1));
        assertEquals(Arrays.asList("kredi_10", "", "token-1"), stored());
    }

    @Test
    public void purchaseIsKeptWhenTheRequestFails() throws Exception {
        tapProduct(0);
        // With the server stopped, the report request fails and all three values stay in
        // preferences.
        server.stop();
        Settings.inappodeme.urun_faturasini_gonder(purchase("GPA.1234"), false);
        waitFor(() -> top() instanceof F_Setting);
        assertEquals(Arrays.asList("kredi_10", "GPA.1234", "token-1"), stored());
    }

    /** Opens the products from the settings screen and taps the one at position p. */
    private void tapProduct(int p) throws Exception {
        launch();
        view(R.id.btn_left).performClick();
        // Waits for at least three settings rows, because the product entry is child 2.
        waitFor(() -> top() instanceof F_Setting && ((LinearLayout) inTop(R.id.root)).getChildCount() > 2);
        ((LinearLayout) inTop(R.id.root)).getChildAt(2).performClick();
        waitFor(() -> top() instanceof F_Produc);
        final RecyclerView products = inTop(R.id.r_list);
        waitFor(() -> count(products) == 2);
        row(products, p).performClick();
    }

    private static Purchase purchase(String orderId) throws Exception {
        // Every purchase names kredi_50 with token-1; only the order id varies, and it is inserted
        // into the JSON text as is.
        return new Purchase("inapp", "{\"orderId\":\"" + orderId + "\",\"productId\":\"kredi_50\",\"purchaseToken\":\"token-1\"}", "signature");
    }

    private List<String> stored() {
        return Arrays.asList(SharedPreferenceClass.getValue(KEYS[0], ""), SharedPreferenceClass.getValue(KEYS[1], ""), SharedPreferenceClass.getValue(KEYS[2], ""));
    }

    private List<String> reported() {
        // Exactly one report must have reached the server; its three fields are then read in KEYS
        // order.
        assertEquals(1, server.purchases.size());
        Map<String, String> sent = server.purchases.get(0);
        return Arrays.asList(sent.get("store_identifier"), sent.get("invoice"), sent.get("token"));
    }
}
