/*
 * Resolves resource names to integer ids at run time through Resources.getIdentifier, with one
 * thin wrapper per resource type, each delegating to findResource. The package name is passed in
 * explicitly, so names can be resolved against a package other than the context's own. A result of
 * 0 means not found.
 */
package com.ixlavik.mb.android.common.Permissions;

import android.content.Context;

public final class ResourceLookup {
	public static int findId(Context context, String packageName, String name) {
		return findResource(context, packageName, "id", name);
	}
	
	public static int findStyle(Context context, String packageName, String name) {
		return findResource(context, packageName, "style", name);
	}
	
	public static int findString(Context context, String packageName, String name) {
		return findResource(context, packageName, "string", name);
	}
	
	private static int findArray(Context context, String packageName, String name) {
		return findResource(context, packageName, "array", name);
	}
	
	private static int findDrawable(Context context, String packageName, String name) {
		return findResource(context, packageName, "drawable", name);
	}

	public static int findLayout(Context context, String packageName, String name) {
		return findResource(context, packageName, "layout", name);
	}
	
	/**
	 * getIdentifier returns 0 for an unknown name, and any exception is printed and also yields 0;
	 * e.g. findLayout(ctx, pkg, "missing") returns 0.
	 */
	public static int findResource(Context context, String packageName, String type, String name) {
		int resId = 0;
		try {
			resId = context.getResources().getIdentifier(name, type, packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resId;
	}
}
