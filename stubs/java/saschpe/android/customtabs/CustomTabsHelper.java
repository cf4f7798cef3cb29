// Stand-in for the customtabs helper library (saschpe.android.customtabs), not served here: the
// members that the app calls. The browser that provides Custom Tabs is a device app, not rebuilt.
package saschpe.android.customtabs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.customtabs.CustomTabsIntent;

import java.util.List;

public class CustomTabsHelper {
    public static final String ACTION_CUSTOM_TABS_CONNECTION =
            "android.support.customtabs.action.CustomTabsService";
    public static final String EXTRA_KEEP_ALIVE = "android.support.customtabs.extra.KEEP_ALIVE";

    public interface ConnectionCallback {
        void onCustomTabsConnected();

        void onCustomTabsDisconnected();
    }

    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }

    private ServiceConnection connection;
    private IBinder service;
    private ConnectionCallback connectionCallback;

    // The package of the installed Custom Tabs provider, or null when there is none
    private static String getPackageNameToUse(Context context) {
        List<ResolveInfo> providers = context.getPackageManager()
                .queryIntentServices(new Intent(ACTION_CUSTOM_TABS_CONNECTION), 0);
        return providers.isEmpty() ? null : providers.get(0).serviceInfo.packageName;
    }

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                                     CustomTabFallback fallback) {
        String packageName = getPackageNameToUse(activity);
        if (packageName == null) {
            if (fallback != null) fallback.openUri(activity, uri);
        } else {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    // Lets the browser bind to this app's KeepAliveService while the tab is open
    public static void addKeepAliveExtra(Context context, Intent intent) {
        intent.putExtra(EXTRA_KEEP_ALIVE,
                new Intent().setClassName(context.getPackageName(), KeepAliveService.class.getName()));
    }

    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    public void bindCustomTabsService(Activity activity) {
        String packageName = getPackageNameToUse(activity);
        if (connection != null || packageName == null) return;
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = binder;
                if (connectionCallback != null) connectionCallback.onCustomTabsConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
                if (connectionCallback != null) connectionCallback.onCustomTabsDisconnected();
            }
        };
        activity.bindService(new Intent(ACTION_CUSTOM_TABS_CONNECTION).setPackage(packageName),
                connection, Context.BIND_AUTO_CREATE);
    }

    public void unbindCustomTabsService(Activity activity) {
        if (connection == null) return;
        activity.unbindService(connection);
        connection = null;
        service = null;
    }

    // A page hint reaches the provider only while its service is connected
    public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
        return service != null;
    }
}
