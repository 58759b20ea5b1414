/*
 * Runtime annotation read by Injector: on a field it names the view id to look up, and on an
 * activity class it names the layout to set.
 */
package com.miretro.pjs.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入View：用于字段时为控件id，用于Activity类时为布局id
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.TYPE })
public @interface InjectView {
	int id();
}
