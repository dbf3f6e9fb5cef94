/*
 * Runs one in-app purchase for the product identifier given at construction, as a chain of
 * asynchronous steps. The constructor starts billing setup, a successful setup queries inventory,
 * a successful query launches the purchase flow, and a finished purchase is consumed and reported
 * to the server's iap/purchase endpoint. Each step is wired through a listener field, and each
 * callback returns early once mHelper is null. The server reply decides the outcome: a processed
 * and verified purchase shows a confirmation dialog, while a failed request or an unprocessed
 * purchase stores the credit id, product identifier, invoice and token in shared preferences
 * before leaving the screen through MainActivity.main.onBackPressed().
 */
package com.renveza.renveza.pays;

import android.app.AlertDialog;

import com.renveza.renveza.main.MainActivity;
import com.renveza.renveza.util.IabHelper;
import com.renveza.renveza.util.IabResult;
import com.renveza.renveza.util.Inventory;
import com.renveza.renveza.util.Purchase;
import com.renveza.renveza.utils.Log;
import com.renveza.renveza.utils.PostClass;
import com.renveza.renveza.utils.Settings;
import com.renveza.renveza.utils.SharedPreferenceClass;

import org.json.JSONObject;

public class InAppOdeme {
    public IabHelper mHelper;
    static final String TAG = "INAPP DENEME";
    static final String ITEM_SKU = "android.test.purchased";
    /**
     * The Inventory argument is never read. Only the success flag matters: success calls
     * inappsatinal(urun), and failure is logged and ends the chain with no purchase and no
     * callback to the caller.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (mHelper == null) return;
            if (result.isFailure()) {
                Log.d(TAG, result.getMessage());
            } else {
                Log.d("satin","ürün satın alma");
                inappsatinal(urun);
                Log.d(TAG, "Query inventory was successful.");
                Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            }
        }
    };
    static final int RC_REQUEST = 10001;
    String urun;
    String krediid;
    /**
     * urun and krediid are stored before setup starts because the inventory and server-reply
     * callbacks read them later. Settings.activity must already be set, since the helper is built
     * on it and the purchase flow is launched from it. A failed setup returns silently, so nothing
     * after it runs.
     */
    public InAppOdeme(String urun, String krediid) {
        this.urun = urun;
        this.krediid = krediid;
        String base64EncodedPublicKey = Settings.inapp_base64;
        mHelper = new IabHelper(Settings.activity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    return;
                }
                if (mHelper == null) return;
                Log.d(TAG, "Setup successful. Querying inventory.");
                // The inventory query is started only from inside the setup callback, because the
                // helper cannot be queried until setup has reported success.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }
    /**
     * The purchase flow is launched with an empty developer payload. RC_REQUEST marks the activity
     * result that belongs to this flow, and the outcome arrives in mPurchaseFinishedListener.
     */
    public void inappsatinal(String urun){
        Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
        String payload = "";
        mHelper.launchPurchaseFlow(Settings.activity, urun, RC_REQUEST,mPurchaseFinishedListener, payload);
    }
    /**
     * The IabResult is logged but not checked, so only a null purchase stops processing.
     * Consumption is started and the server report is sent right away, without waiting for
     * consumption to finish. An exception from consumeAsync is swallowed so the report still goes
     * out.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (mHelper == null) return;
            if (!verifyDeveloperPayload(purchase)) {
                return;
            }
            try{
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }catch (Exception e){

            }
            Log.d(TAG, "Purchase successful.");
            urun_faturasini_gonder(purchase,false);
        }
    };
    /**
     * Returns true for any non-null purchase. The developer payload is read, but it is not
     * compared with anything.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        if(p==null){
            return false;
        }
        p.getDeveloperPayload();
        return true;
    }
    /**
     * These fields hold the details of the last purchase so the asynchronous server callback can
     * read and persist them. Each one stays an empty string if its getter throws.
     */
    String faturaid = "";
    String paket_adi = "";
    String tokenkodu = "";
    String json = "";
    String zaman = "";
    String signature = "";
    /**
     * Does nothing when p is null. Each getter has its own try block, so one failing field does
     * not stop the others from being filled. The post body carries only urun, the order id and the
     * token, each passed through PostClass.encodeString.
     */
    public void urun_faturasini_gonder(Purchase p,boolean is_save_only){
        if(p != null){
            try{
                faturaid = p.getOrderId();
            }catch (Exception e){

            }
            try{
                paket_adi = p.getPackageName();
            }catch (Exception e){

            }
            try{
                tokenkodu = p.getToken();
            }catch (Exception e){

            }
            try{
                json = p.getOriginalJson();
            }catch (Exception e){

            }
            try{
                zaman = ""+p.getPurchaseTime();
            }catch (Exception e){

            }
            try{
                signature = p.getSignature();
            }catch (Exception e){

            }

            String postdata = "&store_identifier="+ PostClass.encodeString(urun);
            postdata += "&invoice="+PostClass.encodeString(faturaid);
            postdata += "&token="+PostClass.encodeString(tokenkodu);

            PostClass.PostData("iap/purchase", postdata, new PostClass.OnDataLoaded() {
                @Override
                public void onDataLoad(Boolean response_ok, String response) {
                    // A body that is not JSON returns without saving or navigating. The same
                    // happens when any of payload, result or flags is missing. A missing
                    // is_processed or is_verified flag makes getBoolean throw into the empty catch
                    // below, again with no save and no navigation.
                    if (response_ok) {
                        JSONObject obj;
                        try{
                            obj = new JSONObject(response);
                        }catch (Exception e){
                            return;
                        }
                        try{
                            if(obj.has("payload")){
                                JSONObject payload = obj.getJSONObject("payload");
                                if(payload.has("result")){
                                    JSONObject j_result = payload.getJSONObject("result");
                                    if(j_result.has("flags")){
                                        JSONObject j_flags = j_result.getJSONObject("flags");
                                        if(j_flags.getBoolean("is_processed")){
                                            if(j_flags.getBoolean("is_verified")){
                                                // The dialog is built inside runOnUiThread so it is
                                                // created on the main thread, whichever thread
                                                // delivers the server reply.
                                                Settings.activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new AlertDialog.Builder(Settings.activity)
                                                                .setMessage("İşleminiz gerçekleşti.")
                                                                .setPositiveButton("Tamam", null)
                                                                .show();
                                                        MainActivity.main.onBackPressed();
                                                    }
                                                });

                                            }else{
                                                MainActivity.main.onBackPressed();
                                            }
                                        }else{
                                            // When the server reports the purchase as not
                                            // processed, its details are written under the inapp_*
                                            // keys so they outlive this object.
                                            SharedPreferenceClass.saveValue("inapp_krediid",krediid);
                                            SharedPreferenceClass.saveValue("inapp_store_identifier",urun);
                                            SharedPreferenceClass.saveValue("inapp_invoice",faturaid);
                                            SharedPreferenceClass.saveValue("inapp_token",tokenkodu);
                                                MainActivity.main.onBackPressed();
                                        }
                                    }
                                }
                            }
                        }catch (Exception d){

                        }
                    }else{
                        // A failed request stores the same four inapp_* values as the unprocessed
                        // case, then leaves the screen.
                        SharedPreferenceClass.saveValue("inapp_krediid",krediid);
                        SharedPreferenceClass.saveValue("inapp_store_identifier",urun);
                        SharedPreferenceClass.saveValue("inapp_invoice",faturaid);
                        SharedPreferenceClass.saveValue("inapp_token",tokenkodu);
                        MainActivity.main.onBackPressed();
                    }
                }
            });
        }
    }

    /**
     * Only logs the outcome. The server report was already sent from the purchase listener, so a
     * failed consumption does not change what the server receives.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (mHelper == null) return;
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            Log.d(TAG, "End consumption flow.");
        }
    };
}
