// Stand-in for the android.arch.lifecycle livedata and viewmodel libraries, not served here:
// the members that the support libraries call.
package android.arch.lifecycle;

public class MutableLiveData<T> extends LiveData<T> {
    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
