// Stand-in for the android.arch.lifecycle livedata and viewmodel libraries, not served here:
// the members that the support libraries call.
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
