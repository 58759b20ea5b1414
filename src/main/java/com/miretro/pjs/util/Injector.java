/*
 * Sets fields and activity layouts from InjectView annotations by reflection.
 */
package com.miretro.pjs.util;

import android.app.Activity;
import android.view.View;

import com.miretro.pjs.annotation.InjectView;

import java.lang.reflect.Field;

/**
 * 按InjectView注解注入控件和布局
 */
public class Injector {

	/**
	 * 在root中查找target（及其父类）各个带注解字段的控件并赋值
	 */
	public static void injectAll(Object target, View root) {
		// Walks up from the concrete class and stops before Object, so annotated fields declared
		// in base classes are filled too; an id not found in root leaves the field null.
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				InjectView iv = field.getAnnotation(InjectView.class);
				if (iv != null) {
					field.setAccessible(true);
					try {
						field.set(target, root.findViewById(iv.id()));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	/**
	 * 类上有InjectView注解时以其id为布局，返回是否已设置
	 */
	public static boolean injectLayout(Activity activity) {
		// InjectView is not marked @Inherited, so only an annotation on the activity's own class
		// counts, not one on a superclass.
		InjectView iv = activity.getClass().getAnnotation(InjectView.class);
		if (iv == null) {
			return false;
		}
		activity.setContentView(iv.id());
		return true;
	}
}
