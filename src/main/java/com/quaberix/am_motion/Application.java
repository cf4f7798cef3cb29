/*
 * Makes each activity bind to the Custom Tabs service while it is resumed and unbind when paused,
 * using one lifecycle callback object that is created and registered when the process starts.
 */
package com.quaberix.am_motion;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;

import saschpe.android.customtabs.CustomTabsHelper;

public class Application extends android.app.Application {
    private CustomTabsLifecycleCallbacks customTabsCallbacks;

    @Override
    public void onCreate() {
        super.onCreate();
        // Lets AppCompat load vector drawables from resources, set here so it applies before any
        // activity inflates views.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        customTabsCallbacks = new CustomTabsLifecycleCallbacks();
        registerActivityLifecycleCallbacks(customTabsCallbacks);
    }

    /**
     * Returns the instance registered in onCreate, so callers share its helper.
     */
    public CustomTabsLifecycleCallbacks getCustomTabsActivityLifecycleCallbacks() {
        return customTabsCallbacks;
    }

    final class CustomTabsLifecycleCallbacks implements ActivityLifecycleCallbacks {
        /**
         * Only one helper is kept; each newly created activity replaces it.
         */
        CustomTabsHelper customTabsHelper;

        @Override public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // helper used to bind to and unbind from the CustomTabsService
            customTabsHelper = new CustomTabsHelper();
        }

        @Override public final void onActivityStarted(Activity activity) { }
        @Override public final void onActivityStopped(Activity activity) { }

        // bind when the activity is resumed and unbind when it is paused
        @Override public final void onActivityResumed(Activity activity) {
            // Needs onActivityCreated to have run first, or the helper is still null.
            customTabsHelper.bindCustomTabsService(activity);
        }

        @Override public final void onActivityPaused(Activity activity) {
            customTabsHelper.unbindCustomTabsService(activity);
        }

        @Override public final void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public final void onActivityDestroyed(Activity activity) { }
    }
}
