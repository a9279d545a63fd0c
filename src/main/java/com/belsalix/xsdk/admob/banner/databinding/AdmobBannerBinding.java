/*
 * Wraps an inflated banner layout and holds typed references to its RelativeLayout root, two
 * RelativeLayout containers and a close Button. The inflate methods build the view tree and hand
 * it to bind. bind looks up each required child by id and constructs the instance, so every field
 * is non-null once an object exists.
 */
package com.belsalix.xsdk.admob.banner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belsalix.xsdk.admob.banner.R;

public final class AdmobBannerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout adContain;

  @NonNull
  public final RelativeLayout bannerView;

  @NonNull
  public final Button btnBannerClosed;

  private AdmobBannerBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout adContain,
      @NonNull RelativeLayout bannerView, @NonNull Button btnBannerClosed) {
    this.rootView = rootView;
    this.adContain = adContain;
    this.bannerView = bannerView;
    this.btnBannerClosed = btnBannerClosed;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdmobBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdmobBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // done separately below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.admob__banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdmobBannerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id before searching. When a child is missing, the break leaves id
    // holding that first missing id, the exception below names it, and later ids are not checked.
    missingId: {
      id = R.id.adContain;
      RelativeLayout adContain = ViewBindings.findChildViewById(rootView, id);
      if (adContain == null) {
        break missingId;
      }

      id = R.id.banner_view;
      RelativeLayout bannerView = ViewBindings.findChildViewById(rootView, id);
      if (bannerView == null) {
        break missingId;
      }

      id = R.id.btn_banner_closed;
      Button btnBannerClosed = ViewBindings.findChildViewById(rootView, id);
      if (btnBannerClosed == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a RelativeLayout.
      return new AdmobBannerBinding((RelativeLayout) rootView, adContain, bannerView,
          btnBannerClosed);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
