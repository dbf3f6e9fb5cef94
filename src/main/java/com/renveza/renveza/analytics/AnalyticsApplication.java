package com.renveza.renveza.analytics;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renveza.renveza.utils.Settings;

/**
 * This is a subclass of {@link Application} used to provide shared objects for this app, such as
 * the {@link Tracker}.
 */
public class AnalyticsApplication extends Application {

    static Tracker mTracker;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install needs an attached base context, so it has to come after
        // super.attachBaseContext.
        MultiDex.install(this);
    }

    /**
     * Synchronized so two first calls cannot each build a tracker. Later calls return the one
     * cached in the static field.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-XXXXXXXX-X");
        }
        return mTracker;
    }

    public static void hangiEkran(String ekran) {
        // Settings.activity must be set before any screen is reported.
        AnalyticsApplication application = (AnalyticsApplication) Settings.activity.getApplication();
        // Obtain the shared Tracker instance.
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName(ekran);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
