package com.pelveria.signshine;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
	/**
	 * Generated from the app manifest, so change the manifest instead of this constant.
	 */
	public static final class permission {
		public static final String C2D_MESSAGE = "com.swap_gcm.app.permission.C2D_MESSAGE";
	}
}
