/*
 * Binds the view fields of ExpiresActivity to the views found under a given root view, and later
 * clears them. The constructor fills every field through Utils.findRequiredViewAsType, which fails
 * with the quoted field description if an id is missing or has the wrong type. Call unbind once
 * after construction. A second call throws.
 */
package com.quamevio.dejiaassistant.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quamevio.dejiaassistant.R;

/**
 * ExpiresActivity_ViewBinding 类。
 */

public class ExpiresActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are bound. It is set to null by unbind, and that null marks the bindings
   * as already cleared.
   */
  private ExpiresActivity target;

  /**
   * Each lookup searches under source by resource id and casts the result to the declared widget
   * class, so the activity's fields must match these types.
   */
  public ExpiresActivity_ViewBinding(ExpiresActivity target, View source) {
    this.target = target;

      target.tvYouxiaoqi = Utils.findRequiredViewAsType(source, R.id.tv_youxiaoqi, "field 'tvYouxiaoqi'", TextView.class);
      target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
      target.tvGuoqi = Utils.findRequiredViewAsType(source, R.id.tv_guoqi, "field 'tvGuoqi'", TextView.class);
      target.tvShengxiaoPv = Utils.findRequiredViewAsType(source, R.id.tv_shengxiao_pv, "field 'tvShengxiaoPv'", TextView.class);
      target.pb1 = Utils.findRequiredViewAsType(source, R.id.pb1, "field 'pb1'", ProgressBar.class);
      target.tvShengxiaoNeedPv = Utils.findRequiredViewAsType(source, R.id.tv_shengxiao_need_pv, "field 'tvShengxiaoNeedPv'", TextView.class);
      target.tvYishengxiaoPv = Utils.findRequiredViewAsType(source, R.id.tv_yishengxiao_pv, "field 'tvYishengxiaoPv'", TextView.class);
      target.pb2 = Utils.findRequiredViewAsType(source, R.id.pb2, "field 'pb2'", ProgressBar.class);
      target.tvYishengxiaoNeedPv = Utils.findRequiredViewAsType(source, R.id.tv_yishengxiao_need_pv, "field 'tvYishengxiaoNeedPv'", TextView.class);
      target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
      target.srl = Utils.findRequiredViewAsType(source, R.id.srl, "field 'srl'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ExpiresActivity target = this.target;
      // Guards against a double unbind. The second call finds target already null and throws
      // instead of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // Cleared before the view fields are nulled, so any later unbind call fails at the guard
      // above.
      this.target = null;

      // Nulling every bound field drops the activity's references to the layout's views once the
      // bindings are released.
      target.tvYouxiaoqi = null;
      target.tvTime = null;
      target.tvGuoqi = null;
      target.tvShengxiaoPv = null;
      target.pb1 = null;
      target.tvShengxiaoNeedPv = null;
      target.tvYishengxiaoPv = null;
      target.pb2 = null;
      target.tvYishengxiaoNeedPv = null;
      target.tvContent = null;
      target.srl = null;
  }
}
