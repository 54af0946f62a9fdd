// Stand-in for android.arch.lifecycle 1.1.x (not served): what support-fragment 28.0.0 links to.
package android.arch.lifecycle;

import java.util.ArrayList;

public abstract class LiveData<T> {
    private final ArrayList<Observer<? super T>> observers = new ArrayList<>();
    private T value;

    /**
     * Ignores the owner, unlike the library, which delivers only while the owner is started.
     */
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        observers.add(observer);
        if (observers.size() == 1) {
            onActive();
        }
        if (value != null) {
            observer.onChanged(value);
        }
    }

    public void removeObserver(Observer<? super T> observer) {
        if (observers.remove(observer) && observers.isEmpty()) {
            onInactive();
        }
    }

    protected void setValue(T value) {
        this.value = value;
        for (Observer<? super T> observer : new ArrayList<>(observers)) {
            observer.onChanged(value);
        }
    }

    public T getValue() {
        return value;
    }

    public boolean hasActiveObservers() {
        return !observers.isEmpty();
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }
}
