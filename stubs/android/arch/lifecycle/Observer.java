// Stand-in for android.arch.lifecycle 1.1.x (not served): what support-fragment 28.0.0 links to.
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
