/*
 * Links the seven annotated TextView fields of BusinessAssistanceActivity to views in a given view
 * tree, and clears them again in unbind. Each lookup goes through Utils.findRequiredViewAsType by
 * id and class, with the field name passed along for error messages.
 */
package com.quamevio.dejiaassistant.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quamevio.dejiaassistant.R;

public class BusinessAssistanceActivity_ViewBinding implements Unbinder {
  private BusinessAssistanceActivity target;

  public BusinessAssistanceActivity_ViewBinding(BusinessAssistanceActivity target, View source) {
    this.target = target;

    // The quoted field name describes the failure if the id is missing or its view is not a
    // TextView.
    target.tvKyye = Utils.findRequiredViewAsType(source, R.id.tv_kyye, "field 'tvKyye'", TextView.class);
    target.tvKyyeMoney = Utils.findRequiredViewAsType(source, R.id.tv_kyye_money, "field 'tvKyyeMoney'", TextView.class);
    target.tvDzb = Utils.findRequiredViewAsType(source, R.id.tv_dzb, "field 'tvDzb'", TextView.class);
    target.tvDzbMoney = Utils.findRequiredViewAsType(source, R.id.tv_dzb_money, "field 'tvDzbMoney'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tvTotal'", TextView.class);
    target.tvTotalMoney = Utils.findRequiredViewAsType(source, R.id.tv_total_money, "field 'tvTotalMoney'", TextView.class);
    target.tvComments = Utils.findRequiredViewAsType(source, R.id.tv_comments, "field 'tvComments'", TextView.class);
  }

  @Override
  public void unbind() {
    BusinessAssistanceActivity target = this.target;
    // The target is set to null below, so a second unbind throws instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvKyye = null;
    target.tvKyyeMoney = null;
    target.tvDzb = null;
    target.tvDzbMoney = null;
    target.tvTotal = null;
    target.tvTotalMoney = null;
    target.tvComments = null;
  }
}
