package com.lorravel.qkl;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
