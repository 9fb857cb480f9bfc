/*
 * Holds a custom dimension's key, id and segmentId as Gson-mapped strings, and also exposes them
 * by property name. set goes through declaredProperty, which matches the name and type-checks the
 * value before calling the setter. get goes through declaredPropertyOrNotFound, passing the shared
 * NOT_FOUND_VALUE sentinel so an unknown name can be told apart from a field that is simply null.
 * Both throw IllegalArgumentException for any name other than the three fields.
 */
package com.optimizely.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OptimizelyCustomDimension
{
	@SerializedName("key")
	@Expose
	private String key;
	
	@SerializedName("id")
	@Expose
	private String id;
	
	@SerializedName("segmentId")
	@Expose
	private String segmentId;

	public String getKey()
	{
		return key;
	}
	
	public void setKey(String key)
	{
		this.key = key;
	}
	
	public String getId()
	{
		return id;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	public String getSegmentId()
	{
		return segmentId;
	}
	
	public void setSegmentId(String segmentId)
	{
		this.segmentId = segmentId;
	}
	
	/**
	 * Compared by identity only, so no stored value can equal it; a null field is therefore
	 * returned as null rather than reported as undefined.
	 */
	protected static final Object NOT_FOUND_VALUE = new Object();

    /**
     * Returns false for an unknown name so the caller decides how to fail; for a known name a
     * non-String value throws, and a null value fails instanceof and then throws
     * NullPointerException from getClass.
     */
    protected boolean declaredProperty(final String name, final Object value) {
        if ("key".equals(name)) {
            if (value instanceof String) {
                this.setKey((String) value);
            } else {
                throw new IllegalArgumentException("property \"key\" is of type \"String\", but got "
                + value.getClass().toString());
            }
            return true;
        }
        if ("id".equals(name)) {
            if (value instanceof String) {
                this.setId((String) value);
            } else {
                throw new IllegalArgumentException("property \"id\" is of type \"String\", but got "
                + value.getClass().toString());
            }
            return true;
        }
        if ("segmentId".equals(name)) {
            if (value instanceof String) {
                this.setSegmentId((String) value);
            } else {
                throw new IllegalArgumentException("property \"segmentId\" is of type \"String\", but got "
                + value.getClass().toString());
            }
            return true;
        }
        return false;
    }

    protected Object declaredPropertyOrNotFound(final String name, final Object defaultValue) {
        if ("key".equals(name)) {
            return this.getKey();
        }
        if ("id".equals(name)) {
            return this.getId();
        }
        if ("segmentId".equals(name)) {
            return this.getSegmentId();
        }
        return defaultValue;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(final String name) {
        final Object value = declaredPropertyOrNotFound(name, NOT_FOUND_VALUE);
        if (NOT_FOUND_VALUE == value) {
            throw new IllegalArgumentException("property \"" + name + "\" is not defined");
        }
        // Unchecked cast: if T does not match String, the ClassCastException surfaces only where
        // the caller assigns the result.
        return (T) value;
    }

    public void set(final String name, final Object value) {
        if (!declaredProperty(name, value)) {
            throw new IllegalArgumentException("property \"" + name + "\" is not defined");
        }
    }

}
