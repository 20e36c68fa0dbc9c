package android.arch.lifecycle;

/**
 * Stand-in for the lifecycle library's ViewModelStore (android.arch.lifecycle:viewmodel is not
 * served here). This app keeps no view models, so the store holds nothing to clear.
 */
public class ViewModelStore {

    /**
     * This does nothing in this stub, unlike the lifecycle library, whose clear calls clear on
     * each stored view model and then empties the store.
     */
    public final void clear() {
    }
}
