/*
 * Holds an id, an optional parent id and index (both -1 when not given), and a string-keyed map of
 * values. After release drops the map, every value accessor throws NullPointerException.
 */
package com.nd.commplatform.pay.ui;

import java.util.HashMap;

public class PropertyBag
{
	protected int id;
	protected int index;
	protected int parentId;
	protected HashMap<String, Object> values;
	
	public PropertyBag(int id)
	{
		this(id, -1, -1);
	}
	
	public PropertyBag(int id, int parentId, int index)
	{
		this.id = id;
		this.parentId = parentId;
		this.index = index;
		
		values = new HashMap<String, Object>();
	}
	
	public int getId()
	{
		return id;
	}
	
	public Object getValue(String key)
	{
		return values.get(key);
	}
	
	public Object putValue(String key, Object value)
	{
		// Because the key is removed first, put always returns null, never the old value.
		values.remove(key);
		return values.put(key, value);
	}
	
	public Object removeValue(String key)
	{
		return values.remove(key);
	}
	
	public int getIndex()
	{
		return index;
	}
	
	public int getParentId()
	{
		return parentId;
	}
	
	public void clearValues()
	{
		values.clear();
	}
	
	public void release()
	{
		values = null;
	}

	public String getStrValue(String key)
	{
		return (String) getValue(key);
	}
}
