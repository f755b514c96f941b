/*
 * Holds the custom JPUSH_MESSAGE permission name, prefixed with the package name.
 */
package com.nornetia.sbkcq;

public final class Manifest
{
	public static final class permission
	{
		public static final String JPUSH_MESSAGE="com.nornetia.sbkcq.permission.JPUSH_MESSAGE";
	}
}
