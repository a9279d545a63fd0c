/*
 * Wraps an inflated dialog layout with typed references to its LinearLayout root and two Buttons.
 * inflate builds the view tree and passes it to bind, which finds both buttons by id, so a
 * constructed instance never lacks a view.
 */
package com.belsalix.xsdk.admob.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belsalix.xsdk.admob.R;

public final class DialogPopsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnOlder;

  @NonNull
  public final Button btnYounger;

  private DialogPopsBinding(@NonNull LinearLayout rootView, @NonNull Button btnOlder,
      @NonNull Button btnYounger) {
    this.rootView = rootView;
    this.btnOlder = btnOlder;
    this.btnYounger = btnYounger;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPopsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPopsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only the inflater gets the parent, and only for layout params. attachToParent adds the view
    // afterwards and then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_pops, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPopsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The buttons are looked up in order. The first one not found leaves its id in id, and the
    // thrown NullPointerException reports that resource name.
    missingId: {
      id = R.id.btn_older;
      Button btnOlder = ViewBindings.findChildViewById(rootView, id);
      if (btnOlder == null) {
        break missingId;
      }

      id = R.id.btn_younger;
      Button btnYounger = ViewBindings.findChildViewById(rootView, id);
      if (btnYounger == null) {
        break missingId;
      }

      // The cast requires the root element of the layout to be a LinearLayout.
      return new DialogPopsBinding((LinearLayout) rootView, btnOlder, btnYounger);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
