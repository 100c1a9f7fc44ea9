/*
 * Compile-time constants for this build: debug flag, package name, build type, distribution
 * channel, and version code and name.
 */
package com.smart.ezlife;

public final class AppBuildConfig {

	public static final boolean DEBUG = false;
	public static final String PACKAGE_NAME = "com.smart.ezlife";
	public static final String BUILD_TYPE = "release";
	public static final String CHANNEL = "yingyongbao";
	public static final int VERSION_CODE = 1;
	public static final String VERSION_NAME = "1.0.0";
}
