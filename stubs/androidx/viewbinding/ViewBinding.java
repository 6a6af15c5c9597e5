// Stand-in for androidx.databinding:viewbinding (androidx.viewbinding.ViewBinding), which
// PermissionX's generated bindings implement and no registry here serves.
package androidx.viewbinding;

import android.view.View;

/** A generated binding for a layout: hands out the layout's root view. */
public interface ViewBinding {
    View getRoot();
}
