// Stand-in for the customtabs helper library (saschpe.android.customtabs), not served here: the
// members that the app calls.
package saschpe.android.customtabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

// Shows the page without Custom Tabs: a plain VIEW of it
public class WebViewFallback implements CustomTabsHelper.CustomTabFallback {
    @Override
    public void openUri(Activity activity, Uri uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
