/*
 * Carries one value for the native layer as a fixed type code plus the value. The public
 * constructors cover strings and string maps, while object2param picks the type from a runtime
 * value, so numbers, booleans and JSON objects keep their kind.
 */
package com.lorravel.sdk;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * A typed value handed to the native layer, which passes it on as a plugin method's argument of
 * the matching type: int, float, boolean, String, Hashtable&lt;String, String&gt; or JSONObject.
 */
public class SkylineParam {
	// read by the native layer: the type, and the value boxed (Integer, Float, Boolean) or as it is
	public static final int PARAM_TYPE_INT    = 1;
	public static final int PARAM_TYPE_FLOAT  = 2;
	public static final int PARAM_TYPE_BOOL   = 3;
	public static final int PARAM_TYPE_STRING = 4;
	public static final int PARAM_TYPE_MAP    = 5;
	public static final int PARAM_TYPE_JSON   = 6;

	private final int mType;
	private final Object mValue;

	private SkylineParam(int type, Object value) {
		mType = type;
		mValue = value;
	}

	public SkylineParam(String value) {
		this(PARAM_TYPE_STRING, value);
	}

	public SkylineParam(Map<String, String> value) {
		// The map is copied into a new Hashtable, so later changes to the caller's map do not
		// reach the param; a null key or value throws here.
		this(PARAM_TYPE_MAP, new Hashtable<String, String>(value));
	}

	/**
	 * Wraps a value as org.json yields it: an Integer becomes int, other numbers (Long too) float; any other
	 * kind of value is passed on as its text.
	 */
	public static SkylineParam object2param(Object obj) {
		if (obj instanceof Integer) {
			return new SkylineParam(PARAM_TYPE_INT, obj);
		} else if (obj instanceof Number) {
			// floatValue narrows the number, so large values lose precision; for example, Long
			// 16777217 becomes 16777216.0f.
			return new SkylineParam(PARAM_TYPE_FLOAT, ((Number) obj).floatValue());
		} else if (obj instanceof Boolean) {
			return new SkylineParam(PARAM_TYPE_BOOL, obj);
		} else if (obj instanceof JSONObject) {
			return new SkylineParam(PARAM_TYPE_JSON, obj);
		}
		// A null argument fails every instanceof test and becomes the string "null".
		return new SkylineParam(String.valueOf(obj));
	}
}
