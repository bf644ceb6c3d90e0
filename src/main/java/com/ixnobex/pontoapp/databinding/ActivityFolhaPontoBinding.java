/*
 * Inflates the activity_folha_ponto layout and keeps final references to its root LinearLayout and
 * four child views: two buttons, a progress bar and a WebView. Either inflate overload builds the
 * view tree and passes it to bind. bind looks up each child by ID in a fixed order and then either
 * creates the binding or throws, naming the first ID it could not find. The fields are set once,
 * so a binding stays tied to the tree it was built from.
 */
package com.ixnobex.pontoapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.ixnobex.pontoapp.R;

public final class ActivityFolhaPontoBinding implements ViewBinding {
  /**
   * Private and reached through getRoot, which returns it already typed as LinearLayout so callers
   * need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCompartilharFolha;

  @NonNull
  public final MaterialButton btnFecharFolha;

  @NonNull
  public final ProgressBar progressFolha;

  @NonNull
  public final WebView webViewFolha;

  /**
   * Private, so every instance comes from bind, and only after all four children were found
   * non-null.
   */
  private ActivityFolhaPontoBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCompartilharFolha, @NonNull MaterialButton btnFecharFolha,
      @NonNull ProgressBar progressFolha, @NonNull WebView webViewFolha) {
    this.rootView = rootView;
    this.btnCompartilharFolha = btnCompartilharFolha;
    this.btnFecharFolha = btnFecharFolha;
    this.progressFolha = progressFolha;
    this.webViewFolha = webViewFolha;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFolhaPontoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the caller places the root itself, usually with
    // setContentView(getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFolhaPontoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so that the returned View is the layout root and not the
    // parent. A non-null parent still shapes the root's layout params.
    View root = inflater.inflate(R.layout.activity_folha_ponto, parent, false);
    if (attachToParent) {
      // An attachToParent value of true needs a non-null parent, or this call fails.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFolhaPontoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before searching, so a break leaves id naming the missing
    // view. For example, if btnFecharFolha is absent, id stays R.id.btnFecharFolha and the last
    // two lookups never run.
    missingId: {
      id = R.id.btnCompartilharFolha;
      MaterialButton btnCompartilharFolha = ViewBindings.findChildViewById(rootView, id);
      if (btnCompartilharFolha == null) {
        break missingId;
      }

      id = R.id.btnFecharFolha;
      MaterialButton btnFecharFolha = ViewBindings.findChildViewById(rootView, id);
      if (btnFecharFolha == null) {
        break missingId;
      }

      id = R.id.progressFolha;
      ProgressBar progressFolha = ViewBindings.findChildViewById(rootView, id);
      if (progressFolha == null) {
        break missingId;
      }

      id = R.id.webViewFolha;
      WebView webViewFolha = ViewBindings.findChildViewById(rootView, id);
      if (webViewFolha == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a LinearLayout. Any other root type fails
      // here with a ClassCastException.
      return new ActivityFolhaPontoBinding((LinearLayout) rootView, btnCompartilharFolha,
          btnFecharFolha, progressFolha, webViewFolha);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
