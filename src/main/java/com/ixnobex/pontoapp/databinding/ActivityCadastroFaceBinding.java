/*
 * Binds the views of the activity_cadastro_face layout to typed, final fields so activity code can
 * reach them without repeated lookups. Callers either inflate the layout through one of the two
 * inflate methods, which both end in bind, or pass an already inflated root to bind directly. bind
 * looks up each of the twenty-one child views by its id in a fixed order and stops at the first
 * one that is absent, so a binding object exists only when every listed view was found. The root
 * view is kept separately and returned by getRoot.
 */
package com.ixnobex.pontoapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ixnobex.pontoapp.R;

/**
 * Holds references that are set once in the private constructor and never reassigned; instances
 * come only from bind, which checks that none of the fields is null before building one.
 */
public final class ActivityCadastroFaceBinding implements ViewBinding {
  /**
   * Top-level view of the layout, kept private and exposed through getRoot; bind casts the given
   * root to LinearLayout when it builds the binding.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnContinuarCadastro;

  @NonNull
  public final MaterialButton btnIniciarCaptura;

  @NonNull
  public final MaterialButton btnVoltarCadastro;

  @NonNull
  public final MaterialCheckBox checkTermo;

  @NonNull
  public final EditText editBuscaBeneficiario;

  @NonNull
  public final TextInputEditText editSenhaCadastro;

  @NonNull
  public final TextInputEditText editUsuarioCadastro;

  @NonNull
  public final FrameLayout etapaCamera;

  @NonNull
  public final LinearLayout etapaCredenciais;

  @NonNull
  public final LinearLayout etapaLista;

  /**
   * The generic lookup in bind casts to the declared field type, so the view carrying this id in
   * the layout must be a ScrollView or a subclass of it.
   */
  @NonNull
  public final ScrollView etapaTermo;

  @NonNull
  public final TextInputLayout layoutUsuarioCadastro;

  @NonNull
  public final ListView listaBeneficiarios;

  /**
   * A CameraX PreviewView; it is required like every other field, so bind fails if the layout
   * lacks a view with this id.
   */
  @NonNull
  public final PreviewView previewCadastro;

  @NonNull
  public final ProgressBar progressCadastro;

  @NonNull
  public final TextView textExplicacaoCredenciais;

  @NonNull
  public final TextView textGestorLogado;

  @NonNull
  public final TextView textMsgCadastro;

  @NonNull
  public final TextView textStatusCadastro;

  @NonNull
  public final TextView textTermo;

  @NonNull
  public final TextView textTituloCadastro;

  /**
   * Private so that an instance can only be obtained through bind, after every lookup has
   * succeeded; each argument is stored in the field of the same name.
   */
  private ActivityCadastroFaceBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnContinuarCadastro, @NonNull MaterialButton btnIniciarCaptura,
      @NonNull MaterialButton btnVoltarCadastro, @NonNull MaterialCheckBox checkTermo,
      @NonNull EditText editBuscaBeneficiario, @NonNull TextInputEditText editSenhaCadastro,
      @NonNull TextInputEditText editUsuarioCadastro, @NonNull FrameLayout etapaCamera,
      @NonNull LinearLayout etapaCredenciais, @NonNull LinearLayout etapaLista,
      @NonNull ScrollView etapaTermo, @NonNull TextInputLayout layoutUsuarioCadastro,
      @NonNull ListView listaBeneficiarios, @NonNull PreviewView previewCadastro,
      @NonNull ProgressBar progressCadastro, @NonNull TextView textExplicacaoCredenciais,
      @NonNull TextView textGestorLogado, @NonNull TextView textMsgCadastro,
      @NonNull TextView textStatusCadastro, @NonNull TextView textTermo,
      @NonNull TextView textTituloCadastro) {
    this.rootView = rootView;
    this.btnContinuarCadastro = btnContinuarCadastro;
    this.btnIniciarCaptura = btnIniciarCaptura;
    this.btnVoltarCadastro = btnVoltarCadastro;
    this.checkTermo = checkTermo;
    this.editBuscaBeneficiario = editBuscaBeneficiario;
    this.editSenhaCadastro = editSenhaCadastro;
    this.editUsuarioCadastro = editUsuarioCadastro;
    this.etapaCamera = etapaCamera;
    this.etapaCredenciais = etapaCredenciais;
    this.etapaLista = etapaLista;
    this.etapaTermo = etapaTermo;
    this.layoutUsuarioCadastro = layoutUsuarioCadastro;
    this.listaBeneficiarios = listaBeneficiarios;
    this.previewCadastro = previewCadastro;
    this.progressCadastro = progressCadastro;
    this.textExplicacaoCredenciais = textExplicacaoCredenciais;
    this.textGestorLogado = textGestorLogado;
    this.textMsgCadastro = textMsgCadastro;
    this.textStatusCadastro = textStatusCadastro;
    this.textTermo = textTermo;
    this.textTituloCadastro = textTituloCadastro;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCadastroFaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCadastroFaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_cadastro_face, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCadastroFaceBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its last value survives the break and can be used to
    // build the error message.
    int id;
    missingId: {
      id = R.id.btnContinuarCadastro;
      MaterialButton btnContinuarCadastro = ViewBindings.findChildViewById(rootView, id);
      if (btnContinuarCadastro == null) {
        break missingId;
      }

      id = R.id.btnIniciarCaptura;
      MaterialButton btnIniciarCaptura = ViewBindings.findChildViewById(rootView, id);
      if (btnIniciarCaptura == null) {
        break missingId;
      }

      id = R.id.btnVoltarCadastro;
      MaterialButton btnVoltarCadastro = ViewBindings.findChildViewById(rootView, id);
      if (btnVoltarCadastro == null) {
        break missingId;
      }

      id = R.id.checkTermo;
      MaterialCheckBox checkTermo = ViewBindings.findChildViewById(rootView, id);
      if (checkTermo == null) {
        break missingId;
      }

      id = R.id.editBuscaBeneficiario;
      EditText editBuscaBeneficiario = ViewBindings.findChildViewById(rootView, id);
      if (editBuscaBeneficiario == null) {
        break missingId;
      }

      id = R.id.editSenhaCadastro;
      TextInputEditText editSenhaCadastro = ViewBindings.findChildViewById(rootView, id);
      if (editSenhaCadastro == null) {
        break missingId;
      }

      id = R.id.editUsuarioCadastro;
      TextInputEditText editUsuarioCadastro = ViewBindings.findChildViewById(rootView, id);
      if (editUsuarioCadastro == null) {
        break missingId;
      }

      id = R.id.etapaCamera;
      FrameLayout etapaCamera = ViewBindings.findChildViewById(rootView, id);
      if (etapaCamera == null) {
        break missingId;
      }

      id = R.id.etapaCredenciais;
      LinearLayout etapaCredenciais = ViewBindings.findChildViewById(rootView, id);
      if (etapaCredenciais == null) {
        break missingId;
      }

      id = R.id.etapaLista;
      LinearLayout etapaLista = ViewBindings.findChildViewById(rootView, id);
      if (etapaLista == null) {
        break missingId;
      }

      id = R.id.etapaTermo;
      ScrollView etapaTermo = ViewBindings.findChildViewById(rootView, id);
      if (etapaTermo == null) {
        break missingId;
      }

      id = R.id.layoutUsuarioCadastro;
      TextInputLayout layoutUsuarioCadastro = ViewBindings.findChildViewById(rootView, id);
      if (layoutUsuarioCadastro == null) {
        break missingId;
      }

      id = R.id.listaBeneficiarios;
      ListView listaBeneficiarios = ViewBindings.findChildViewById(rootView, id);
      if (listaBeneficiarios == null) {
        break missingId;
      }

      id = R.id.previewCadastro;
      PreviewView previewCadastro = ViewBindings.findChildViewById(rootView, id);
      if (previewCadastro == null) {
        break missingId;
      }

      id = R.id.progressCadastro;
      ProgressBar progressCadastro = ViewBindings.findChildViewById(rootView, id);
      if (progressCadastro == null) {
        break missingId;
      }

      id = R.id.textExplicacaoCredenciais;
      TextView textExplicacaoCredenciais = ViewBindings.findChildViewById(rootView, id);
      if (textExplicacaoCredenciais == null) {
        break missingId;
      }

      id = R.id.textGestorLogado;
      TextView textGestorLogado = ViewBindings.findChildViewById(rootView, id);
      if (textGestorLogado == null) {
        break missingId;
      }

      id = R.id.textMsgCadastro;
      TextView textMsgCadastro = ViewBindings.findChildViewById(rootView, id);
      if (textMsgCadastro == null) {
        break missingId;
      }

      id = R.id.textStatusCadastro;
      TextView textStatusCadastro = ViewBindings.findChildViewById(rootView, id);
      if (textStatusCadastro == null) {
        break missingId;
      }

      id = R.id.textTermo;
      TextView textTermo = ViewBindings.findChildViewById(rootView, id);
      if (textTermo == null) {
        break missingId;
      }

      id = R.id.textTituloCadastro;
      TextView textTituloCadastro = ViewBindings.findChildViewById(rootView, id);
      if (textTituloCadastro == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups returned non-null; the cast of rootView throws
      // ClassCastException if the root is not a LinearLayout.
      return new ActivityCadastroFaceBinding((LinearLayout) rootView, btnContinuarCadastro,
          btnIniciarCaptura, btnVoltarCadastro, checkTermo, editBuscaBeneficiario,
          editSenhaCadastro, editUsuarioCadastro, etapaCamera, etapaCredenciais, etapaLista,
          etapaTermo, layoutUsuarioCadastro, listaBeneficiarios, previewCadastro, progressCadastro,
          textExplicacaoCredenciais, textGestorLogado, textMsgCadastro, textStatusCadastro,
          textTermo, textTituloCadastro);
    }
    // Converts the numeric id into its resource name, in package:type/entry form, so the exception
    // names the missing view instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException, so a catch for other exception types will
    // not intercept a layout that is missing one of these views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
