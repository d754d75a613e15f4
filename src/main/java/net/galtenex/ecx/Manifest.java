/*
 * Holds the custom permission name used for JPush messages.
 */
package net.galtenex.ecx;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "net.galtenex.ecx.permission.JPUSH_MESSAGE";
	}
}
