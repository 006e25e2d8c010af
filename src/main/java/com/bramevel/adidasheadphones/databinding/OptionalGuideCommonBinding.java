/*
 * Binds the optional guide layout: a background image plus description and headline text under a
 * LinearLayout root. inflate creates the view tree detached, attaches it to the parent itself if
 * asked, and passes the root to bind. bind checks the three children in a fixed order and throws
 * at the first one that is absent. The object therefore exists only with every field set.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.adidasheadphones.R;

public final class OptionalGuideCommonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView optionalGuideBackground;

  @NonNull
  public final TextView optionalGuideDescription;

  @NonNull
  public final TextView optionalGuideHeadline;

  private OptionalGuideCommonBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView optionalGuideBackground, @NonNull TextView optionalGuideDescription,
      @NonNull TextView optionalGuideHeadline) {
    this.rootView = rootView;
    this.optionalGuideBackground = optionalGuideBackground;
    this.optionalGuideDescription = optionalGuideDescription;
    this.optionalGuideHeadline = optionalGuideHeadline;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OptionalGuideCommonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OptionalGuideCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the returned view is this layout's root and not the
    // parent. A non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_optional_guide_common, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OptionalGuideCommonBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run background, then description, then headline. If both text views were absent,
    // only optionalGuideDescription is reported, because the block exits on the first miss.
    missingId: {
      id = R.id.optionalGuideBackground;
      ImageView optionalGuideBackground = ViewBindings.findChildViewById(rootView, id);
      if (optionalGuideBackground == null) {
        break missingId;
      }

      id = R.id.optionalGuideDescription;
      TextView optionalGuideDescription = ViewBindings.findChildViewById(rootView, id);
      if (optionalGuideDescription == null) {
        break missingId;
      }

      id = R.id.optionalGuideHeadline;
      TextView optionalGuideHeadline = ViewBindings.findChildViewById(rootView, id);
      if (optionalGuideHeadline == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; a layout with another root type throws ClassCastException
      // here.
      return new OptionalGuideCommonBinding((LinearLayout) rootView, optionalGuideBackground,
          optionalGuideDescription, optionalGuideHeadline);
    }
    // id still holds the failed lookup, and getResourceName turns it into a readable name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
