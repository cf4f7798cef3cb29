// Stand-in for the android.arch.lifecycle livedata and viewmodel libraries, not served here:
// the members that the support libraries call.
package android.arch.lifecycle;

import java.util.HashMap;
import java.util.Map;

public class ViewModelStore {
    final Map<String, ViewModel> models = new HashMap<>();

    public final void clear() {
        for (ViewModel model : models.values()) {
            model.onCleared();
        }
        models.clear();
    }
}
