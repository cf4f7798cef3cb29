// Stand-in for the customtabs helper library (saschpe.android.customtabs), not served here: the
// members that the app calls.
package saschpe.android.customtabs;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

// The browser binds to it to keep this app's process alive while a tab shows
public class KeepAliveService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
