// Stand-in for androidx.viewbinding:viewbinding (not served by Maven Central): the lookup the
// generated binding classes use to find their views.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

public final class ViewBindings {
    private ViewBindings() {}

    /** The first view with [id] among the children of [rootView] and their subtrees, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) return null;
        ViewGroup grupo = (ViewGroup) rootView;
        for (int i = 0; i < grupo.getChildCount(); i++) {
            View achada = grupo.getChildAt(i).findViewById(id);
            if (achada != null) return (T) achada;
        }
        return null;
    }
}
