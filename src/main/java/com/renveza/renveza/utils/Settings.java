/*
 * Holds process-wide static state: the current activity, the billing public key, the API base URL,
 * the device uuid and app version, the account balance and cached model lists. device_register
 * posts to phone/register and copies the returned data.balance into balance. It is throttled to
 * once every 10 seconds through son_islem_suresi. device_islem connects that throttle to the
 * activity lifecycle: onResume triggers registration, and onPause resets the timer.
 */
package com.renveza.renveza.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.renveza.renveza.R;
import com.renveza.renveza.models.ModelLikeType;
import com.renveza.renveza.models.ModelPlace;
import com.renveza.renveza.models.ModelPostType;
import com.renveza.renveza.pays.InAppOdeme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class Settings {
    public static FragmentActivity fragmentActivity;
    public static Activity activity;
    /**
     * InAppOdeme passes this string as the public key when it builds its IabHelper.
     */
    public static final String inapp_base64 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAr/gRKFrZ1fmb+kFZCvB9M3T1nJEjEL/CZGeKRhGWN+C8nJ1Ud+PM3rupJOueW9/UkydrKSKVK6jGD7SY0YA5apRun6wlobflSLA0KeAQaQiD7o1LvNync9piP+zXu6NNCClxoIjLMKidsdlSil6tLdQaa3odmawQLoyREYqzijxY/5mbcS6HMuHRwgJ2JMhQoTWoENeaubadfijJ4EvkY2+eT7QCT2Ob+h9NT8dlAdNHUOmwOf+N3ozncTZDwMIKPrklaJkX4+peEJtj8g1FM0y3ZrxeorePEyKRQkL8+m7P6cuDoYZd7YclduJ1fKLHiSScUpxBt6WIK+NMiHEzrwIDAQAB";
    public static InAppOdeme inappodeme = null;
    public static String api_url = "https://api.service.example/api/v1/";
    public static String device = "ANDROID";
    public static String version = "";
    public static String uuid = "";
    private static long son_islem_suresi = 0;
    /**
     * uuid is the ANDROID_ID, which GetClass sends as the uuid request header. If the package
     * lookup fails, version keeps its previous value.
     */
    public static void cihazBilgileri(Activity activity){
        uuid = android.provider.Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        PackageInfo packageInfo = null;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version  = packageInfo.versionName;
            Log.i("versiyon",version);
        } catch (PackageManager.NameNotFoundException e) { }
    }
    /**
     * Example: with son_islem_suresi at 5000 and the current time at 12000, the difference is
     * 7000, so the call is skipped. Because the field starts at 0, the first call always
     * registers. balance changes only when the reply is parsed and contains a data object, and
     * parse errors are printed.
     */
    public static void device_register(){
        long tt = Calendar.getInstance().getTimeInMillis();
        // register at most once every 10 seconds
        if( tt - son_islem_suresi >= 10000){
            son_islem_suresi = Calendar.getInstance().getTimeInMillis();
            PostClass.PostData("phone/register", null, new PostClass.OnDataLoaded() {
                @Override
                public void onDataLoad(Boolean response_ok, String response) {
                    if(response_ok){

                        try{
                            JSONObject obj  = new JSONObject(response);
                            if(obj.has("data")){
                                balance = obj.getJSONObject("data").getInt("balance");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }


                    }
                }
            });
        }
    }
    /**
     * onResume runs registration on the UI thread and ignores any exception it throws. onPause
     * stamps the current time, so a resume within 10 seconds of a pause does not register. Any
     * other string does nothing, and null throws.
     */
    public static void device_islem(String islem){
        if(islem.equals("onResume")){
            Settings.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        device_register();
                    }catch (Exception e){

                    }
                }
            });

        }else if(islem.equals("onPause")){
            son_islem_suresi = Calendar.getInstance().getTimeInMillis();
        }
    }
    /**
     * Both status-bar methods do nothing when activity is null or the device is below Lollipop.
     * They differ only in the color resource they apply.
     */
    public static void bartranssiyah(){
        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Settings.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        Settings.activity.getWindow().setStatusBarColor(Settings.activity.getResources().getColor(R.color.color_statusbar_web));
                    }
                }
            });
        }
    }
    public static void bardefault(){
        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Settings.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        Settings.activity.getWindow().setStatusBarColor(Settings.activity.getResources().getColor(R.color.colorPrimaryDark));
                    }
                }
            });
        }
    }
    public static int balance = 0;

    public static List<ModelPostType> postTypes = new ArrayList<ModelPostType>();
    public static List<ModelLikeType> likeTypes = new ArrayList<ModelLikeType>();
    public static List<ModelPlace> places = new ArrayList<ModelPlace>();
    public static int pos_place = 1;
}
