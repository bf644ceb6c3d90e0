/*
 * Binds the views of a screen with two text inputs, two buttons, a progress bar and a message text
 * to typed fields, rooted at a ScrollView. Callers either use an inflate overload, which creates
 * the layout and then hands the view to bind, or pass an already inflated view straight to bind.
 * bind looks up each child by id in a fixed order and fails on the first one that is absent.
 */
package com.ixnobex.pontoapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.ixnobex.pontoapp.R;

public final class ActivityVincularGestorBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnVincularGestor;

  @NonNull
  public final MaterialButton btnVoltarVincular;

  @NonNull
  public final TextInputEditText editSenhaGestor;

  @NonNull
  public final TextInputEditText editUsuarioGestor;

  @NonNull
  public final ProgressBar progressVincular;

  @NonNull
  public final TextView textMsgVincular;

  /**
   * Private, so instances come only from bind, which passes a non-null reference for every view.
   */
  private ActivityVincularGestorBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnVincularGestor, @NonNull MaterialButton btnVoltarVincular,
      @NonNull TextInputEditText editSenhaGestor, @NonNull TextInputEditText editUsuarioGestor,
      @NonNull ProgressBar progressVincular, @NonNull TextView textMsgVincular) {
    this.rootView = rootView;
    this.btnVincularGestor = btnVincularGestor;
    this.btnVoltarVincular = btnVoltarVincular;
    this.editSenhaGestor = editSenhaGestor;
    this.editUsuarioGestor = editUsuarioGestor;
    this.progressVincular = progressVincular;
    this.textMsgVincular = textMsgVincular;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVincularGestorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVincularGestorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so that inflate returns the layout's own root rather than the parent;
    // attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_vincular_gestor, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and parent must then be non-null despite the
      // annotation, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVincularGestorBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // Any null lookup breaks out of this labeled block to the exception below, skipping the
    // constructor; reaching the return means all six views were found.
    missingId: {
      id = R.id.btnVincularGestor;
      MaterialButton btnVincularGestor = ViewBindings.findChildViewById(rootView, id);
      if (btnVincularGestor == null) {
        break missingId;
      }

      id = R.id.btnVoltarVincular;
      MaterialButton btnVoltarVincular = ViewBindings.findChildViewById(rootView, id);
      if (btnVoltarVincular == null) {
        break missingId;
      }

      id = R.id.editSenhaGestor;
      TextInputEditText editSenhaGestor = ViewBindings.findChildViewById(rootView, id);
      if (editSenhaGestor == null) {
        break missingId;
      }

      id = R.id.editUsuarioGestor;
      TextInputEditText editUsuarioGestor = ViewBindings.findChildViewById(rootView, id);
      if (editUsuarioGestor == null) {
        break missingId;
      }

      id = R.id.progressVincular;
      ProgressBar progressVincular = ViewBindings.findChildViewById(rootView, id);
      if (progressVincular == null) {
        break missingId;
      }

      id = R.id.textMsgVincular;
      TextView textMsgVincular = ViewBindings.findChildViewById(rootView, id);
      if (textMsgVincular == null) {
        break missingId;
      }

      // Assumes the layout's top-level view is a ScrollView; any other root type throws
      // ClassCastException here.
      return new ActivityVincularGestorBinding((ScrollView) rootView, btnVincularGestor,
          btnVoltarVincular, editSenhaGestor, editUsuarioGestor, progressVincular,
          textMsgVincular);
    }
    // Reached only through a break, so id holds the first missing view's id: if btnVincularGestor
    // is found but btnVoltarVincular is not, id is R.id.btnVoltarVincular and its resource name
    // goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
