package com.uzmap.pkg.intent;

public final class ClassUtils {
	

	/**
	 * Class.forName needs a fully qualified name, as in isMultiDexAvailable. Any exception gives
	 * null.
	 */
	public static Class<?> loadClass(String simpleClassName) {

		try {
			return Class.forName(simpleClassName);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isClassAvailable(String simpleClassName) {
		return loadClass(simpleClassName) != null;
	}

	public static boolean isMultiDexAvailable() {
		return isClassAvailable("android.support.multidex.MultiDex");
	}
}
