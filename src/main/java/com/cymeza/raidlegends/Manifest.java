/*
 * Exposes one permission name as a nested static string constant.
 */
package com.cymeza.raidlegends;

public final class Manifest 
{
	public final static class permission 
	{
		/**
		 * Compile-time constant, so classes using it inline the value and must be recompiled after
		 * a change.
		 */
		public final static String C2D_MESSAGE = "com.cymeza.raidlegends.permission.C2D_MESSAGE";
	}
}
