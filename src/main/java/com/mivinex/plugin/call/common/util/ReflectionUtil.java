/*
 * Sets a field by name on any object through reflection. It searches the object's class and then
 * its superclasses for a declared field of that name, whatever its visibility.
 */
package com.mivinex.plugin.call.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ReflectionUtil {
	protected static Field findFieldInHierarchy(Class<?> targetClass, String fieldName) {
		Field field = null;
		// The search stops before Object, so fields of Object are never found. The first class in
		// the chain that declares the name wins.
		while (targetClass != Object.class) {
			try {
				field = targetClass.getDeclaredField(fieldName);
				return field;
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				targetClass = targetClass.getSuperclass();
			}
		}
		return null;
	}

	protected static Field findField(Object target, String fieldName) {
		Class<?> targetClass = target.getClass();

		return findFieldInHierarchy(targetClass, fieldName);

	}

	public static void setFieldValue(Object target, String name, Object value) {
		Field field = findField(target, name);
		// A missing field throws IllegalArgumentException, while an IllegalAccessException during
		// set is only printed.
		if (field == null)
			throw new IllegalArgumentException("Could not find field [" + name + "] on target [" + target + "]");
		makeAccessible(field);
		try {
			field.set(target, value);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	protected static void makeAccessible(Field field) {
		// Access checks are lifted only when the field or its declaring class is not public.
		if (!Modifier.isPublic(field.getModifiers()) || !Modifier.isPublic(field.getDeclaringClass().getModifiers())) {
			field.setAccessible(true);
		}
	}
}
