/*
 * A view binding for one layout resource. It inflates the layout, looks up seven descendant views
 * by id, and keeps them in final fields next to the root ConstraintLayout. The inflate overloads
 * converge on one path that inflates without attaching, attaches by hand if asked, and then calls
 * bind, so every binding comes from the layout's own root view. bind stops at the first missing
 * view and throws with that view's resource name.
 */
package com.bramevel.adidasheadphones.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bramevel.adidasheadphones.R;

public final class GoogleAssistantBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView headlineEnableGoogleAssistant;

  @NonNull
  public final ImageView iconEnableGoogleAssistant;

  @NonNull
  public final TextView instruction1;

  @NonNull
  public final TextView instruction2;

  @NonNull
  public final TextView instruction3;

  @NonNull
  public final TextView instructionsHeadline;

  @NonNull
  public final TextView paragraphEnableGoogleAssistant;

  private GoogleAssistantBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView headlineEnableGoogleAssistant, @NonNull ImageView iconEnableGoogleAssistant,
      @NonNull TextView instruction1, @NonNull TextView instruction2, @NonNull TextView instruction3,
      @NonNull TextView instructionsHeadline, @NonNull TextView paragraphEnableGoogleAssistant) {
    this.rootView = rootView;
    this.headlineEnableGoogleAssistant = headlineEnableGoogleAssistant;
    this.iconEnableGoogleAssistant = iconEnableGoogleAssistant;
    this.instruction1 = instruction1;
    this.instruction2 = instruction2;
    this.instruction3 = instruction3;
    this.instructionsHeadline = instructionsHeadline;
    this.paragraphEnableGoogleAssistant = paragraphEnableGoogleAssistant;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GoogleAssistantBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no parent to resolve the root's layout_* attributes
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GoogleAssistantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's root rather than the parent, and bind needs
    // that root. When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_ab_google_assistant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GoogleAssistantBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A labeled block. Any break skips the return and falls through to the error path, with id
    // still holding the lookup that failed.
    missingId: {
      id = R.id.headlineEnableGoogleAssistant;
      // Searches the root's descendants. A null result means the layout has no view with this id.
      TextView headlineEnableGoogleAssistant = ViewBindings.findChildViewById(rootView, id);
      if (headlineEnableGoogleAssistant == null) {
        break missingId;
      }

      id = R.id.iconEnableGoogleAssistant;
      ImageView iconEnableGoogleAssistant = ViewBindings.findChildViewById(rootView, id);
      if (iconEnableGoogleAssistant == null) {
        break missingId;
      }

      id = R.id.instruction_1;
      TextView instruction1 = ViewBindings.findChildViewById(rootView, id);
      if (instruction1 == null) {
        break missingId;
      }

      id = R.id.instruction_2;
      TextView instruction2 = ViewBindings.findChildViewById(rootView, id);
      if (instruction2 == null) {
        break missingId;
      }

      id = R.id.instruction_3;
      TextView instruction3 = ViewBindings.findChildViewById(rootView, id);
      if (instruction3 == null) {
        break missingId;
      }

      id = R.id.instructions_headline;
      TextView instructionsHeadline = ViewBindings.findChildViewById(rootView, id);
      if (instructionsHeadline == null) {
        break missingId;
      }

      id = R.id.paragraphEnableGoogleAssistant;
      TextView paragraphEnableGoogleAssistant = ViewBindings.findChildViewById(rootView, id);
      if (paragraphEnableGoogleAssistant == null) {
        break missingId;
      }

      // Reached only when all seven views exist. If the root is not a ConstraintLayout, the cast
      // throws ClassCastException.
      return new GoogleAssistantBinding((ConstraintLayout) rootView, headlineEnableGoogleAssistant,
          iconEnableGoogleAssistant, instruction1, instruction2, instruction3, instructionsHeadline,
          paragraphEnableGoogleAssistant);
    }
    // Turns the failing id into its full resource name, so the exception message names the missing
    // view instead of giving a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
