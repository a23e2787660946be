package com.rendara.proxy.utils;

import java.lang.reflect.Method;

public class ReflectPrivateMethodUtil {

	/**
	 * The declared method of that name and parameter types, searched in the class and then its
	 * superclasses; null when none has it.
	 */
	public static Method getMethod(Class<?> clazz, String methodName,
			Class<?>[] parameterTypes) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(methodName, parameterTypes);
			} catch (NoSuchMethodException e) {
			}
		}
		return null;
	}

	public static Object invoke(Object obj, String methodName,
			Class<?>[] parameterTypes, Object[] parameterValues) throws Exception {
		Method method = getMethod(obj.getClass(), methodName, parameterTypes);
		method.setAccessible(true);
		return method.invoke(obj, parameterValues);
	}
}
