/*
 * Inflates the activity_splash layout and binds its FrameLayout root, one MaterialButton and one
 * VideoView. inflate creates the tree and passes it to bind, which looks up the two children by ID
 * in order. It returns the binding only when both exist, and otherwise throws with the missing
 * ID's resource name.
 */
package com.ixnobex.pontoapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.ixnobex.pontoapp.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnPular;

  @NonNull
  public final VideoView videoSplash;

  /**
   * Private, so instances come only from bind, after both child views were found non-null.
   */
  private ActivitySplashBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton btnPular,
      @NonNull VideoView videoSplash) {
    this.rootView = rootView;
    this.btnPular = btnPular;
    this.videoSplash = videoSplash;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that the returned View is the FrameLayout root. The
    // conditional addView below attaches it when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If btnPular is missing, id stays R.id.btnPular and the videoSplash lookup never runs. If
    // only videoSplash is missing, id ends as R.id.videoSplash.
    missingId: {
      id = R.id.btnPular;
      MaterialButton btnPular = ViewBindings.findChildViewById(rootView, id);
      if (btnPular == null) {
        break missingId;
      }

      id = R.id.videoSplash;
      VideoView videoSplash = ViewBindings.findChildViewById(rootView, id);
      if (videoSplash == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a FrameLayout. Any other root type fails
      // here with a ClassCastException.
      return new ActivitySplashBinding((FrameLayout) rootView, btnPular, videoSplash);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
