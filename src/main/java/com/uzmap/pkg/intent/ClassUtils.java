/*
 * Checks by reflection whether a class can be loaded, and uses this to detect the multidex support
 * library.
 */
package com.uzmap.pkg.intent;

public final class ClassUtils {
	

	public static Class<?> loadClass(String className) {

		try {
			// Class.forName also initializes the class. Only Exceptions are caught, so Errors
			// raised while loading or initializing still propagate.
			return Class.forName(className);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isClassAvailable(String className) {
		return loadClass(className) != null;
	}

	public static boolean isMultiDexAvailable() {
		// True only when the support-library MultiDex class is on the classpath.
		return isClassAvailable("android.support.multidex.MultiDex");
	}
}
