/*
 * Stand-in for xUtils 2 @OnClick (no registry serves xUtils 2): ViewUtils.inject makes a click on
 * view `value` call the annotated method(View).
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    int value();
}
