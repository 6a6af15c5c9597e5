// Stand-in for androidx.databinding:viewbinding (androidx.viewbinding.ViewBindings), which
// PermissionX's generated bindings call at run time and no registry here serves.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

/** Looks up views below a binding's root. */
public class ViewBindings {
    private ViewBindings() {
    }

    /** The first view with this id among the root's children and their descendants, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup rootViewGroup = (ViewGroup) rootView;
        for (int i = 0; i < rootViewGroup.getChildCount(); i++) {
            View view = rootViewGroup.getChildAt(i).findViewById(id);
            if (view != null) {
                return (T) view;
            }
        }
        return null;
    }
}
