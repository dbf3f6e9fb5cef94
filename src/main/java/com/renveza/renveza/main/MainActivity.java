/*
 * Runs the app's single screen: after a one-second splash it fills the post and like type lists in
 * Settings, puts F_Main in the container, resends a stored purchase record if one is pending and
 * starts loading an interstitial ad. It stores itself in a static field and in Settings so other
 * classes can call its progress, ad and photo methods. take and takeFromGlarey store a
 * TakeListener, and onActivityResult later passes it a file path. For camera shots that path comes
 * from createImageFile through path_image. Every activity result is also offered to the billing
 * helper in Settings when one exists.
 */
package com.renveza.renveza.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.renveza.renveza.R;
import com.renveza.renveza.analytics.AnalyticsApplication;
import com.renveza.renveza.fontsUtils.FontsText;
import com.renveza.renveza.fragments.F_Main;
import com.renveza.renveza.models.ModelLikeType;
import com.renveza.renveza.models.ModelPostType;
import com.renveza.renveza.utils.GetClass;
import com.renveza.renveza.utils.ImageFilePath;
import com.renveza.renveza.utils.KeyBoardClose;
import com.renveza.renveza.utils.PermissionUtil;
import com.renveza.renveza.utils.PostClass;
import com.renveza.renveza.utils.Settings;
import com.renveza.renveza.utils.SharedPreferenceClass;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate, so after the activity is recreated it refers to the newest instance; the
     * network callbacks reach closeProgress through it.
     */
    public static MainActivity main;
    /**
     * While r_ProgresBar is VISIBLE, onBackPressed does nothing; r_splash covers the screen until
     * register's delay runs out.
     */
    RelativeLayout r_ProgresBar,r_splash;
    /**
     * Created in init and reloaded after every close, so a ready ad can be waiting for the next
     * reklamgostertam call.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_main);

        Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/Ubuntu-Regular.ttf");
        ViewGroup myMostParentLayout = (ViewGroup) findViewById(R.id.fontroot);
        FontsText.setFontToAllChilds(myMostParentLayout,tf);

        // These are assigned before register(), so the delayed init and its callbacks find this
        // instance already set.
        main = this;
        Settings.activity = this;
        Settings.fragmentActivity = this;

        // Device info is gathered only when no uuid is cached yet, whether it is null or empty.
        if(Settings.uuid == null || Settings.uuid.equals(""))
            Settings.cihazBilgileri(this);

        r_ProgresBar = (RelativeLayout) findViewById(R.id.r_progressBar);
        r_splash = (RelativeLayout) findViewById(R.id.r_splash);

        register();

        AnalyticsApplication.hangiEkran("MainActivity");
    }

    /**
     * Posts to the main thread with a 1000 ms delay, then hides the splash and runs init; that
     * delay is the whole splash time.
     */
    private void register()
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                r_splash.setVisibility(View.GONE);
                init();
            }
        },1000);
    }

    private void init()
    {
        // Each loader clears its list in Settings before fetching, so running init again does not
        // duplicate entries.
        getPostTypes();
        getLikeTypes();
        // Init may run after the app was left or the phone turned during the splash, when the
        // activity's state is already saved; a destroyed activity then drops the transaction.
        getSupportFragmentManager().beginTransaction().replace(R.id.container,new F_Main()).commitAllowingStateLoss();

        // A non-empty token is left from a purchase the server has not reported as processed;
        // faturayiYolla clears the stored keys once it does.
        if(!SharedPreferenceClass.getValue("inapp_token","").equals(""))
            faturayiYolla();


        /* Reklam Ekleme */

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // A shown interstitial cannot be shown again, so a fresh one is requested as soon as the
        // user closes it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed()
            {
                super.onAdClosed();
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * Fetches "post_types" and turns each object in the "payload" array into a ModelPostType with
     * Gson. The progress overlay is closed on every response, failed or not. Items are added one
     * by one, so if the third of three objects fails to parse, the list keeps the first two and
     * the error is only printed.
     */
    private void getPostTypes()
    {
        Settings.postTypes.clear();
        GetClass.GetData("post_types", new GetClass.OnDataLoaded() {
            @Override
            public void onDataLoad(Boolean success, String response) {
                MainActivity.main.closeProgress();

                if(success)
                {
                    try {
                        JSONObject obj = new JSONObject(response);

                        if(obj.has("payload"))
                        {
                            JSONArray payload = obj.getJSONArray("payload");
                            Gson gson = new Gson();

                            for(int i = 0; i< payload.length(); i++)
                            {
                                JSONObject c = payload.getJSONObject(i);
                                Settings.postTypes.add(gson.fromJson(c.toString(),ModelPostType.class));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Works like getPostTypes, but fetches "like_types" into Settings.likeTypes as ModelLikeType
     * objects.
     */
    private void getLikeTypes()
    {
        Settings.likeTypes.clear();
        GetClass.GetData("like_types", new GetClass.OnDataLoaded() {
            @Override
            public void onDataLoad(Boolean success, String response) {
                MainActivity.main.closeProgress();

                if(success)
                {
                    try {
                        JSONObject obj = new JSONObject(response);

                        if(obj.has("payload"))
                        {
                            JSONArray payload = obj.getJSONArray("payload");
                            Gson gson = new Gson();

                            for(int i = 0; i< payload.length(); i++)
                            {
                                JSONObject c = payload.getJSONObject(i);
                                Settings.likeTypes.add(gson.fromJson(c.toString(),ModelLikeType.class));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void requestNewInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Callable from any thread; the loaded check runs on the UI thread. If no ad is loaded yet,
     * nothing is shown and the request is not remembered. Otherwise the ad is shown 20 ms later.
     */
    public void reklamgostertam()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd.isLoaded() )
                {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mInterstitialAd.show();
                        }
                    },20);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each lifecycle change is passed to Settings.device_islem by name, "onResume" here and
        // "onPause" below.
        Settings.device_islem("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();

        Settings.device_islem("onPause");
    }


    /**
     * Back does nothing while the progress overlay is visible. Otherwise it closes the keyboard.
     * If a fragment in container_extra is visible, one back-stack entry is popped instead of
     * leaving. Any exception in that lookup falls through to the default back behaviour.
     */
    @Override
    public void onBackPressed()
    {
        if(r_ProgresBar.getVisibility() != View.VISIBLE) {
            KeyBoardClose.close();
            try {
                Fragment fr = getSupportFragmentManager().findFragmentById(R.id.container_extra);
                if(fr!=null && fr.isVisible()) {
                    fr.getFragmentManager().popBackStack();
                    return;
                }
            }catch (Exception ex){}
            super.onBackPressed();
        }
    }

    /**
     * Only one listener is kept, so the most recent take or takeFromGlarey call decides who
     * receives the next result.
     */
    TakeListener listener;

    private final int PERMISSIONS_CAMERA_GALERY_REQUEST = 1;

    /**
     * The camera path asks for storage permissions too, because the photo is written to a file in
     * the public Pictures directory.
     */
    private String[] PERMISSIONS_CAMERA_GALERY = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    int PICK_IMAGE_REQUEST_CAMERA = 1;
    int PICK_IMAGE_REQUEST_GALLERY = 2;

    /**
     * With storage permission held, it creates the target file and starts the camera with a
     * FileProvider URI as EXTRA_OUTPUT. If no camera app resolves or the file cannot be created,
     * nothing starts and the listener is never called. Without permission it only requests it on
     * API 23 and up, and starts nothing in this call.
     */
    public void  take(TakeListener listnr)
    {
        listener = listnr;
        if(PermissionUtil.hasSelfPermission(this, PERMISSIONS_CAMERA_GALERY))
        {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // These flags let the camera app write to the content URI it is given.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            if (takePictureIntent.resolveActivity(main.getPackageManager()) != null)
            {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }

                if (photoFile != null) {
                    // This authority must equal the one declared for the FileProvider, otherwise
                    // getUriForFile throws.
                    Uri photoURI = FileProvider.getUriForFile(this,"com.renveza.renveza.provider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, PICK_IMAGE_REQUEST_CAMERA);
                }
            }
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) // requires at least API 23 for runtime permissions
                requestPermissions(PERMISSIONS_CAMERA_GALERY, PERMISSIONS_CAMERA_GALERY_REQUEST);
        }
    }

    /**
     * Opens the picker over external images; onActivityResult turns the chosen content URI into a
     * file path.
     */
    public void takeFromGlarey(TakeListener listnr)
    {
        listener = listnr;

        if(PermissionUtil.hasSelfPermission(this, PERMISSIONS_CAMERA_GALERY))
        {
            Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, PICK_IMAGE_REQUEST_GALLERY);
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                /*requires at least API 23 for runtime permissions*/
            requestPermissions(PERMISSIONS_CAMERA_GALERY, PERMISSIONS_CAMERA_GALERY_REQUEST);
        }
    }

    /**
     * Holds the camera target path from createImageFile until onActivityResult reads it, because
     * that path is not taken from the result Intent.
     */
    String path_image = "";
    /**
     * createTempFile puts a unique number between "resim" and ".jpg", so every shot gets a new
     * file in public Pictures. path_image is nulled first, so a failed create leaves no earlier
     * path behind. The new, still empty file is announced to the media scanner here, and again
     * once the camera returns.
     */
    private File createImageFile() throws IOException
    {
        path_image = null;
        // Create an image file name
        String imageFileName = "resim";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,".jpg",storageDir);
        path_image = image.getAbsolutePath();
        galleryAddPic();
        return image;
    }

    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        File f = new File(path_image);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        MainActivity.main.sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any result other than RESULT_CANCELED counts as success. The path comes from
        // createImageFile because the camera writes to EXTRA_OUTPUT.
        if(requestCode==PICK_IMAGE_REQUEST_CAMERA )
        {
            // A new activity (the old one destroyed while the camera was open) holds no listener.
            if(resultCode!=RESULT_CANCELED && listener!=null) {
                // The file is scanned again now that the camera has written it.
                galleryAddPic();
                listener.photoPath(path_image);
            }
        }
        else if (requestCode == PICK_IMAGE_REQUEST_GALLERY && resultCode == RESULT_OK && data != null)
        {
            try
            {
                Uri selectedImageUri = data.getData();
                String selectedImagePath = ImageFilePath.getPath(this,selectedImageUri);
                listener.photoPath(selectedImagePath);
            } catch (Exception e){ e.printStackTrace(); }
        }

        // The billing helper sees every result; super runs only when the helper exists and did not
        // handle the result.
        if(Settings.inappodeme!=null && !Settings.inappodeme.mHelper.handleActivityResult(requestCode,resultCode,data))
            super.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Receives the filesystem path of the photo that was taken or picked.
     */
    public interface TakeListener
    {
        public void photoPath(String path);
    }


    /**
     * Builds a form body that starts with '&' from the three stored purchase values, each passed
     * through PostClass.encodeString, and posts it to "iap/purchase". The stored keys are emptied
     * only when payload.result.flags.is_processed is true. A failed request, a missing key, a
     * false flag or a parse error leaves them, so the next init sends them again.
     */
    private void faturayiYolla()
    {
        String postdata = "&store_identifier="+ PostClass.encodeString(SharedPreferenceClass.getValue("inapp_store_identifier",""))
                +"&invoice="+PostClass.encodeString(SharedPreferenceClass.getValue("inapp_invoice",""))
                +"&token="+PostClass.encodeString(SharedPreferenceClass.getValue("inapp_token",""));

        PostClass.PostData("iap/purchase", postdata, new PostClass.OnDataLoaded() {
            @Override
            public void onDataLoad(Boolean success, String response) {

                if(success) {
                    try {
                        JSONObject obj = new JSONObject(response);

                        if (obj.has("payload")) {
                            JSONObject payload = obj.getJSONObject("payload");

                            if (payload.has("result")) {
                                JSONObject j_result = payload.getJSONObject("result");

                                if (j_result.has("flags")) {
                                    JSONObject flags = j_result.getJSONObject("flags");

                                    if (flags.getBoolean("is_processed")) {

                                        /* Tekrar tekrar yollamasına gerek yok Temiz ! */
                                        SharedPreferenceClass.saveValue("inapp_krediid", "");
                                        SharedPreferenceClass.saveValue("inapp_store_identifier", "");
                                        SharedPreferenceClass.saveValue("inapp_invoice", "");
                                        SharedPreferenceClass.saveValue("inapp_token", "");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) { }
                }
            }
        });
    }


    /**
     * Posts to the UI thread through Settings.activity, so background callbacks can call it; while
     * shown, it blocks back presses.
     */
    public void showProgress()
    {
        Settings.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                r_ProgresBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * onBackPressed checks only for VISIBLE, so setting INVISIBLE here turns back handling on
     * again.
     */
    public void closeProgress()
    {
        Settings.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                r_ProgresBar.setVisibility(View.INVISIBLE);
            }
        });
    }
}
