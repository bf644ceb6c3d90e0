/*
 * Binds the views of the activity_face_login layout, whose root is a FrameLayout, to thirteen
 * typed fields. Both inflate overloads inflate the layout and hand the result to bind. bind
 * searches for each required child by id in a fixed order and throws as soon as one is missing. An
 * instance therefore exists only when all thirteen views were found and the root could be cast to
 * FrameLayout.
 */
package com.ixnobex.pontoapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.ixnobex.pontoapp.R;

/**
 * Each public field is final and set only by the private constructor, which bind calls after every
 * lookup has succeeded.
 */
public final class ActivityFaceLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnAutorizacaoGestor;

  @NonNull
  public final MaterialButton btnCadastrarRostos;

  @NonNull
  public final MaterialButton btnMeuRosto;

  @NonNull
  public final MaterialButton btnVincular;

  @NonNull
  public final LinearLayout layoutSemConfiguracao;

  /**
   * Held as a plain View, so the lookup accepts whatever view class the layout declares under this
   * id.
   */
  @NonNull
  public final View molduraRosto;

  @NonNull
  public final LinearLayout painelInferior;

  /**
   * A CameraX PreviewView; like every other field it is required, so bind fails if the layout
   * omits it.
   */
  @NonNull
  public final PreviewView previewFacial;

  @NonNull
  public final ProgressBar progressFacial;

  @NonNull
  public final TextView textDetalheFacial;

  @NonNull
  public final TextView textInfoAparelho;

  @NonNull
  public final TextView textSemConfiguracao;

  @NonNull
  public final TextView textStatusFacial;

  /**
   * Private so that only bind can create instances, and only with non-null views for every
   * parameter.
   */
  private ActivityFaceLoginBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnAutorizacaoGestor, @NonNull MaterialButton btnCadastrarRostos,
      @NonNull MaterialButton btnMeuRosto, @NonNull MaterialButton btnVincular,
      @NonNull LinearLayout layoutSemConfiguracao, @NonNull View molduraRosto,
      @NonNull LinearLayout painelInferior, @NonNull PreviewView previewFacial,
      @NonNull ProgressBar progressFacial, @NonNull TextView textDetalheFacial,
      @NonNull TextView textInfoAparelho, @NonNull TextView textSemConfiguracao,
      @NonNull TextView textStatusFacial) {
    this.rootView = rootView;
    this.btnAutorizacaoGestor = btnAutorizacaoGestor;
    this.btnCadastrarRostos = btnCadastrarRostos;
    this.btnMeuRosto = btnMeuRosto;
    this.btnVincular = btnVincular;
    this.layoutSemConfiguracao = layoutSemConfiguracao;
    this.molduraRosto = molduraRosto;
    this.painelInferior = painelInferior;
    this.previewFacial = previewFacial;
    this.progressFacial = progressFacial;
    this.textDetalheFacial = textDetalheFacial;
    this.textInfoAparelho = textInfoAparelho;
    this.textSemConfiguracao = textSemConfiguracao;
    this.textStatusFacial = textStatusFacial;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFaceLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaceLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_face_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaceLoginBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnAutorizacaoGestor;
      MaterialButton btnAutorizacaoGestor = ViewBindings.findChildViewById(rootView, id);
      if (btnAutorizacaoGestor == null) {
        break missingId;
      }

      id = R.id.btnCadastrarRostos;
      MaterialButton btnCadastrarRostos = ViewBindings.findChildViewById(rootView, id);
      if (btnCadastrarRostos == null) {
        break missingId;
      }

      id = R.id.btnMeuRosto;
      MaterialButton btnMeuRosto = ViewBindings.findChildViewById(rootView, id);
      if (btnMeuRosto == null) {
        break missingId;
      }

      id = R.id.btnVincular;
      MaterialButton btnVincular = ViewBindings.findChildViewById(rootView, id);
      if (btnVincular == null) {
        break missingId;
      }

      id = R.id.layoutSemConfiguracao;
      LinearLayout layoutSemConfiguracao = ViewBindings.findChildViewById(rootView, id);
      if (layoutSemConfiguracao == null) {
        break missingId;
      }

      id = R.id.molduraRosto;
      View molduraRosto = ViewBindings.findChildViewById(rootView, id);
      if (molduraRosto == null) {
        break missingId;
      }

      id = R.id.painelInferior;
      LinearLayout painelInferior = ViewBindings.findChildViewById(rootView, id);
      if (painelInferior == null) {
        break missingId;
      }

      id = R.id.previewFacial;
      PreviewView previewFacial = ViewBindings.findChildViewById(rootView, id);
      if (previewFacial == null) {
        break missingId;
      }

      id = R.id.progressFacial;
      ProgressBar progressFacial = ViewBindings.findChildViewById(rootView, id);
      if (progressFacial == null) {
        break missingId;
      }

      id = R.id.textDetalheFacial;
      TextView textDetalheFacial = ViewBindings.findChildViewById(rootView, id);
      if (textDetalheFacial == null) {
        break missingId;
      }

      id = R.id.textInfoAparelho;
      TextView textInfoAparelho = ViewBindings.findChildViewById(rootView, id);
      if (textInfoAparelho == null) {
        break missingId;
      }

      id = R.id.textSemConfiguracao;
      TextView textSemConfiguracao = ViewBindings.findChildViewById(rootView, id);
      if (textSemConfiguracao == null) {
        break missingId;
      }

      id = R.id.textStatusFacial;
      TextView textStatusFacial = ViewBindings.findChildViewById(rootView, id);
      if (textStatusFacial == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed; the cast throws ClassCastException if the
      // root is not a FrameLayout.
      return new ActivityFaceLoginBinding((FrameLayout) rootView, btnAutorizacaoGestor,
          btnCadastrarRostos, btnMeuRosto, btnVincular, layoutSemConfiguracao, molduraRosto,
          painelInferior, previewFacial, progressFacial, textDetalheFacial, textInfoAparelho,
          textSemConfiguracao, textStatusFacial);
    }
    // Turns the recorded id into its resource name for the message, then reports the missing view
    // with a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
