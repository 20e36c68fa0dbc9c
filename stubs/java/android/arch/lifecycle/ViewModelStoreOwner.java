package android.arch.lifecycle;

/**
 * Stand-in for the lifecycle library's ViewModelStoreOwner (android.arch.lifecycle:viewmodel is
 * not served here). The support library's FragmentActivity and Fragment implement it; Glide loads
 * FragmentActivity.
 */
public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
