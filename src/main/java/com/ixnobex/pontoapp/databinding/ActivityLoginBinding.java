/*
 * Inflates the activity_login layout and keeps final references to its root LinearLayout and
 * eleven child views. These are three buttons, a checkbox, an autocomplete text field, a text
 * input field, an image view, a nested LinearLayout, a progress bar and two text views. The
 * inflate overloads build the tree and hand it to bind. bind looks up the children by ID one after
 * another and constructs the object only when every one is present. Otherwise it throws a
 * NullPointerException naming the first missing ID. Callers read the public fields directly and
 * get the root from getRoot.
 */
package com.ixnobex.pontoapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.ixnobex.pontoapp.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Typed as LinearLayout so getRoot can return it without a cast. It is the same view that bind
   * received.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnEntrar;

  @NonNull
  public final MaterialButton btnTirarFotoLogin;

  @NonNull
  public final MaterialButton btnVincularGestorLink;

  @NonNull
  public final MaterialCheckBox checkSalvarSenha;

  @NonNull
  public final MaterialAutoCompleteTextView editEmail;

  @NonNull
  public final TextInputEditText editSenha;

  @NonNull
  public final ImageView imagePreviewLogin;

  /**
   * A LinearLayout inside the tree, separate from rootView. This one is found by ID, while the
   * root is simply the inflated view itself.
   */
  @NonNull
  public final LinearLayout layoutFotoLogin;

  @NonNull
  public final ProgressBar progressLogin;

  @NonNull
  public final TextView textAvisoFotoLogin;

  @NonNull
  public final TextView textErroLogin;

  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnEntrar,
      @NonNull MaterialButton btnTirarFotoLogin, @NonNull MaterialButton btnVincularGestorLink,
      @NonNull MaterialCheckBox checkSalvarSenha,
      @NonNull MaterialAutoCompleteTextView editEmail, @NonNull TextInputEditText editSenha,
      @NonNull ImageView imagePreviewLogin, @NonNull LinearLayout layoutFotoLogin,
      @NonNull ProgressBar progressLogin, @NonNull TextView textAvisoFotoLogin,
      @NonNull TextView textErroLogin) {
    this.rootView = rootView;
    this.btnEntrar = btnEntrar;
    this.btnTirarFotoLogin = btnTirarFotoLogin;
    this.btnVincularGestorLink = btnVincularGestorLink;
    this.checkSalvarSenha = checkSalvarSenha;
    this.editEmail = editEmail;
    this.editSenha = editSenha;
    this.imagePreviewLogin = imagePreviewLogin;
    this.layoutFotoLogin = layoutFotoLogin;
    this.progressLogin = progressLogin;
    this.textAvisoFotoLogin = textAvisoFotoLogin;
    this.textErroLogin = textErroLogin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means nothing supplies layout params for the root, so the caller attaches it,
    // typically through setContentView(getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred so that inflate returns the layout root rather than the parent. When
    // parent is non-null it still provides the root's layout params.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in declaration order, and the first null ends the block. For example, if
    // editSenha is missing, the five lookups before it succeed, id is left as R.id.editSenha, and
    // the remaining five never run.
    missingId: {
      id = R.id.btnEntrar;
      MaterialButton btnEntrar = ViewBindings.findChildViewById(rootView, id);
      if (btnEntrar == null) {
        break missingId;
      }

      id = R.id.btnTirarFotoLogin;
      MaterialButton btnTirarFotoLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnTirarFotoLogin == null) {
        break missingId;
      }

      id = R.id.btnVincularGestorLink;
      MaterialButton btnVincularGestorLink = ViewBindings.findChildViewById(rootView, id);
      if (btnVincularGestorLink == null) {
        break missingId;
      }

      id = R.id.checkSalvarSenha;
      MaterialCheckBox checkSalvarSenha = ViewBindings.findChildViewById(rootView, id);
      if (checkSalvarSenha == null) {
        break missingId;
      }

      id = R.id.editEmail;
      // The variable's type sets the generic result type. A view with this ID but of another class
      // fails here with a ClassCastException rather than returning null.
      MaterialAutoCompleteTextView editEmail = ViewBindings.findChildViewById(rootView, id);
      if (editEmail == null) {
        break missingId;
      }

      id = R.id.editSenha;
      TextInputEditText editSenha = ViewBindings.findChildViewById(rootView, id);
      if (editSenha == null) {
        break missingId;
      }

      id = R.id.imagePreviewLogin;
      ImageView imagePreviewLogin = ViewBindings.findChildViewById(rootView, id);
      if (imagePreviewLogin == null) {
        break missingId;
      }

      id = R.id.layoutFotoLogin;
      LinearLayout layoutFotoLogin = ViewBindings.findChildViewById(rootView, id);
      if (layoutFotoLogin == null) {
        break missingId;
      }

      id = R.id.progressLogin;
      ProgressBar progressLogin = ViewBindings.findChildViewById(rootView, id);
      if (progressLogin == null) {
        break missingId;
      }

      id = R.id.textAvisoFotoLogin;
      TextView textAvisoFotoLogin = ViewBindings.findChildViewById(rootView, id);
      if (textAvisoFotoLogin == null) {
        break missingId;
      }

      id = R.id.textErroLogin;
      TextView textErroLogin = ViewBindings.findChildViewById(rootView, id);
      if (textErroLogin == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded. The cast assumes the layout's root element
      // is a LinearLayout.
      return new ActivityLoginBinding((LinearLayout) rootView, btnEntrar, btnTirarFotoLogin,
          btnVincularGestorLink, checkSalvarSenha, editEmail, editSenha, imagePreviewLogin,
          layoutFotoLogin, progressLogin, textAvisoFotoLogin, textErroLogin);
    }
    // getResourceName returns the full "package:type/name" form, for example
    // "com.ixnobex.pontoapp:id/btnEntrar".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here makes a layout without one of these IDs fail at bind time, instead of later
    // when a null field would be used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
