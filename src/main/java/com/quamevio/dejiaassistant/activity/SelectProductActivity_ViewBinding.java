/*
 * Wires SelectProductActivity's annotated fields to views found in source and routes taps on the
 * submit bar to onViewClicked. Each lookup is required, so a missing id or wrong view type throws
 * during construction with a message naming the field. unbind clears every field and the click
 * listener; a second call throws IllegalStateException.
 */
package com.quamevio.dejiaassistant.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quamevio.dejiaassistant.R;

public class SelectProductActivity_ViewBinding implements Unbinder {
  private SelectProductActivity target;

  private View submitView;

  public SelectProductActivity_ViewBinding(final SelectProductActivity target, View source) {
    this.target = target;

    View view;
    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    target.tvAllPrice = Utils.findRequiredViewAsType(source, R.id.tv_all_price, "field 'tvAllPrice'", TextView.class);
    target.tvAllPv = Utils.findRequiredViewAsType(source, R.id.tv_all_pv, "field 'tvAllPv'", TextView.class);
    target.tvChaRmb = Utils.findRequiredViewAsType(source, R.id.tv_cha_rmb, "field 'tvChaRmb'", TextView.class);
    // One lookup serves both the llSubmit field and the click listener. submitView keeps the view
    // so unbind can detach the listener after the field is cleared.
    view = Utils.findRequiredView(source, R.id.ll_submit, "field 'llSubmit' and method 'onViewClicked'");
    target.llSubmit = Utils.castView(view, R.id.ll_submit, "field 'llSubmit'", LinearLayout.class);
    submitView = view;
    // DebouncingOnClickListener drops further clicks until the current one has been handled, so a
    // quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.llCheck = Utils.findRequiredViewAsType(source, R.id.ll_check, "field 'llCheck'", LinearLayout.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SelectProductActivity target = this.target;
    // The target is read before this.target is nulled so its fields can still be cleared; a second
    // call sees null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view = null;
    target.rv = null;
    target.tvAllPrice = null;
    target.tvAllPv = null;
    target.tvChaRmb = null;
    target.llSubmit = null;
    target.llCheck = null;
    target.progressbar = null;

    submitView.setOnClickListener(null);
    submitView = null;
  }
}
