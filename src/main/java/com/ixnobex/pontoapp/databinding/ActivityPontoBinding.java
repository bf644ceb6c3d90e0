/*
 * Inflates the activity_ponto layout, whose root is a ScrollView, and exposes twenty-three child
 * views as public final fields. These are six buttons, two cards, three LinearLayouts, an image
 * view, a progress bar and ten text views. Both inflate overloads produce the view tree and pass
 * it to bind. bind resolves every child by ID in a fixed order and returns a binding only when all
 * of them exist. If any lookup comes back null, bind stops there and throws a NullPointerException
 * carrying that ID's resource name, so no partly filled binding is ever created.
 */
package com.ixnobex.pontoapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.ixnobex.pontoapp.R;

public final class ActivityPontoBinding implements ViewBinding {
  /**
   * The root is a ScrollView, so getRoot returns that type and bind casts to it. The LinearLayout
   * fields below are views inside it, not the root.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnAssinarPonto;

  @NonNull
  public final MaterialButton btnAtualizarGps;

  @NonNull
  public final MaterialButton btnCamera;

  @NonNull
  public final MaterialButton btnFolhaPonto;

  @NonNull
  public final MaterialButton btnRegistrar;

  @NonNull
  public final MaterialButton btnSair;

  /**
   * Held as MaterialCardView, so card-specific methods are available on both cards without a cast.
   */
  @NonNull
  public final MaterialCardView cardConcluido;

  @NonNull
  public final MaterialCardView cardFeriasAtestado;

  /**
   * The three container fields are typed LinearLayout rather than View, which gives direct access
   * to ViewGroup methods such as addView and removeAllViews.
   */
  @NonNull
  public final LinearLayout containerRegistroPendente;

  @NonNull
  public final LinearLayout containerRegistrosHoje;

  @NonNull
  public final ImageView imagePreview;

  @NonNull
  public final LinearLayout listaRegistrosHoje;

  @NonNull
  public final ProgressBar progressPonto;

  @NonNull
  public final TextView textAssinarSubtitulo;

  @NonNull
  public final TextView textIconeFeriasAtestado;

  @NonNull
  public final TextView textJaAssinado;

  @NonNull
  public final TextView textMensagem;

  @NonNull
  public final TextView textNomeEstagiario;

  @NonNull
  public final TextView textPendentes;

  @NonNull
  public final TextView textProximoTipo;

  @NonNull
  public final TextView textStatusGps;

  @NonNull
  public final TextView textSubFeriasAtestado;

  @NonNull
  public final TextView textTituloFeriasAtestado;

  /**
   * Private. bind is the only place that creates instances, and it passes only views it has
   * already checked for null, so every field below is non-null.
   */
  private ActivityPontoBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnAssinarPonto, @NonNull MaterialButton btnAtualizarGps,
      @NonNull MaterialButton btnCamera, @NonNull MaterialButton btnFolhaPonto,
      @NonNull MaterialButton btnRegistrar, @NonNull MaterialButton btnSair,
      @NonNull MaterialCardView cardConcluido, @NonNull MaterialCardView cardFeriasAtestado,
      @NonNull LinearLayout containerRegistroPendente,
      @NonNull LinearLayout containerRegistrosHoje, @NonNull ImageView imagePreview,
      @NonNull LinearLayout listaRegistrosHoje, @NonNull ProgressBar progressPonto,
      @NonNull TextView textAssinarSubtitulo, @NonNull TextView textIconeFeriasAtestado,
      @NonNull TextView textJaAssinado, @NonNull TextView textMensagem,
      @NonNull TextView textNomeEstagiario, @NonNull TextView textPendentes,
      @NonNull TextView textProximoTipo, @NonNull TextView textStatusGps,
      @NonNull TextView textSubFeriasAtestado, @NonNull TextView textTituloFeriasAtestado) {
    this.rootView = rootView;
    this.btnAssinarPonto = btnAssinarPonto;
    this.btnAtualizarGps = btnAtualizarGps;
    this.btnCamera = btnCamera;
    this.btnFolhaPonto = btnFolhaPonto;
    this.btnRegistrar = btnRegistrar;
    this.btnSair = btnSair;
    this.cardConcluido = cardConcluido;
    this.cardFeriasAtestado = cardFeriasAtestado;
    this.containerRegistroPendente = containerRegistroPendente;
    this.containerRegistrosHoje = containerRegistrosHoje;
    this.imagePreview = imagePreview;
    this.listaRegistrosHoje = listaRegistrosHoje;
    this.progressPonto = progressPonto;
    this.textAssinarSubtitulo = textAssinarSubtitulo;
    this.textIconeFeriasAtestado = textIconeFeriasAtestado;
    this.textJaAssinado = textJaAssinado;
    this.textMensagem = textMensagem;
    this.textNomeEstagiario = textNomeEstagiario;
    this.textPendentes = textPendentes;
    this.textProximoTipo = textProximoTipo;
    this.textStatusGps = textStatusGps;
    this.textSubFeriasAtestado = textSubFeriasAtestado;
    this.textTituloFeriasAtestado = textTituloFeriasAtestado;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // This ScrollView is what must be shown, for example through setContentView, for the bound
    // fields to be the views on screen.
    return rootView;
  }

  @NonNull
  public static ActivityPontoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the root gets no layout params from a parent, and placing it
    // is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPontoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so that the returned View is the ScrollView root itself. A non-null parent
    // still supplies layout params for it.
    View root = inflater.inflate(R.layout.activity_ponto, parent, false);
    if (attachToParent) {
      // Only valid with a non-null parent. Passing true together with null makes this call fail.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPontoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each search, so when a lookup returns null and breaks out, id names exactly
    // that view. For example, if cardConcluido is missing, the six button lookups succeed, id is
    // left as R.id.cardConcluido, and the sixteen later lookups are skipped.
    missingId: {
      id = R.id.btnAssinarPonto;
      MaterialButton btnAssinarPonto = ViewBindings.findChildViewById(rootView, id);
      if (btnAssinarPonto == null) {
        break missingId;
      }

      id = R.id.btnAtualizarGps;
      MaterialButton btnAtualizarGps = ViewBindings.findChildViewById(rootView, id);
      if (btnAtualizarGps == null) {
        break missingId;
      }

      id = R.id.btnCamera;
      MaterialButton btnCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnCamera == null) {
        break missingId;
      }

      id = R.id.btnFolhaPonto;
      MaterialButton btnFolhaPonto = ViewBindings.findChildViewById(rootView, id);
      if (btnFolhaPonto == null) {
        break missingId;
      }

      id = R.id.btnRegistrar;
      MaterialButton btnRegistrar = ViewBindings.findChildViewById(rootView, id);
      if (btnRegistrar == null) {
        break missingId;
      }

      id = R.id.btnSair;
      MaterialButton btnSair = ViewBindings.findChildViewById(rootView, id);
      if (btnSair == null) {
        break missingId;
      }

      id = R.id.cardConcluido;
      MaterialCardView cardConcluido = ViewBindings.findChildViewById(rootView, id);
      if (cardConcluido == null) {
        break missingId;
      }

      id = R.id.cardFeriasAtestado;
      MaterialCardView cardFeriasAtestado = ViewBindings.findChildViewById(rootView, id);
      if (cardFeriasAtestado == null) {
        break missingId;
      }

      id = R.id.containerRegistroPendente;
      // The target type comes from the variable, through the generic lookup. A view with this ID
      // that is not a LinearLayout fails here with a ClassCastException, not through the null
      // check below.
      LinearLayout containerRegistroPendente = ViewBindings.findChildViewById(rootView, id);
      if (containerRegistroPendente == null) {
        break missingId;
      }

      id = R.id.containerRegistrosHoje;
      LinearLayout containerRegistrosHoje = ViewBindings.findChildViewById(rootView, id);
      if (containerRegistrosHoje == null) {
        break missingId;
      }

      id = R.id.imagePreview;
      ImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.listaRegistrosHoje;
      LinearLayout listaRegistrosHoje = ViewBindings.findChildViewById(rootView, id);
      if (listaRegistrosHoje == null) {
        break missingId;
      }

      id = R.id.progressPonto;
      ProgressBar progressPonto = ViewBindings.findChildViewById(rootView, id);
      if (progressPonto == null) {
        break missingId;
      }

      id = R.id.textAssinarSubtitulo;
      TextView textAssinarSubtitulo = ViewBindings.findChildViewById(rootView, id);
      if (textAssinarSubtitulo == null) {
        break missingId;
      }

      id = R.id.textIconeFeriasAtestado;
      TextView textIconeFeriasAtestado = ViewBindings.findChildViewById(rootView, id);
      if (textIconeFeriasAtestado == null) {
        break missingId;
      }

      id = R.id.textJaAssinado;
      TextView textJaAssinado = ViewBindings.findChildViewById(rootView, id);
      if (textJaAssinado == null) {
        break missingId;
      }

      id = R.id.textMensagem;
      TextView textMensagem = ViewBindings.findChildViewById(rootView, id);
      if (textMensagem == null) {
        break missingId;
      }

      id = R.id.textNomeEstagiario;
      TextView textNomeEstagiario = ViewBindings.findChildViewById(rootView, id);
      if (textNomeEstagiario == null) {
        break missingId;
      }

      id = R.id.textPendentes;
      TextView textPendentes = ViewBindings.findChildViewById(rootView, id);
      if (textPendentes == null) {
        break missingId;
      }

      id = R.id.textProximoTipo;
      TextView textProximoTipo = ViewBindings.findChildViewById(rootView, id);
      if (textProximoTipo == null) {
        break missingId;
      }

      id = R.id.textStatusGps;
      TextView textStatusGps = ViewBindings.findChildViewById(rootView, id);
      if (textStatusGps == null) {
        break missingId;
      }

      id = R.id.textSubFeriasAtestado;
      TextView textSubFeriasAtestado = ViewBindings.findChildViewById(rootView, id);
      if (textSubFeriasAtestado == null) {
        break missingId;
      }

      id = R.id.textTituloFeriasAtestado;
      TextView textTituloFeriasAtestado = ViewBindings.findChildViewById(rootView, id);
      if (textTituloFeriasAtestado == null) {
        break missingId;
      }

      // Reached only when all twenty-three lookups returned non-null. The cast assumes the
      // layout's root element is a ScrollView.
      return new ActivityPontoBinding((ScrollView) rootView, btnAssinarPonto, btnAtualizarGps,
          btnCamera, btnFolhaPonto, btnRegistrar, btnSair, cardConcluido, cardFeriasAtestado,
          containerRegistroPendente, containerRegistrosHoje, imagePreview, listaRegistrosHoje,
          progressPonto, textAssinarSubtitulo, textIconeFeriasAtestado, textJaAssinado,
          textMensagem, textNomeEstagiario, textPendentes, textProximoTipo, textStatusGps,
          textSubFeriasAtestado, textTituloFeriasAtestado);
    }
    // The ID is turned into its resource name so the message reads like
    // "com.ixnobex.pontoapp:id/btnSair" rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing ID is reported, so a layout lacking several of these views needs one
    // fix per run to surface each in turn.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
