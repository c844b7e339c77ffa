// Stand-in for android.support.v13.app.FragmentCompat (support-v13 28, not served usefully here).
// On API 23 and later it asks the framework Fragment itself, whose result comes back to
// Fragment.onRequestPermissionsResult. Written from the callers.
package android.support.v13.app;

import android.app.Fragment;

public class FragmentCompat {

    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }
}
