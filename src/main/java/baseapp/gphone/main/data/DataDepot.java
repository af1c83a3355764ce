/*
 * Stores records in insertion order with a string key for each, in two parallel lists whose
 * positions must stay aligned. A positive maxSize caps both lists by dropping the oldest entry,
 * while zero leaves them unbounded.
 */
package baseapp.gphone.main.data;

import java.util.ArrayList;

public class DataDepot 
{
	private ArrayList<DataBase> data = new ArrayList<DataBase>(); 
	private ArrayList<String> keys = new ArrayList<String>(); 
	private int maxSize = 0;
	private int currentAutoKey = 0;
	
	public DataDepot(int howMany)
	{
		this();
		maxSize = howMany;
	}
	
	public DataDepot()
	{
		;
	}
	
	public DataBase getData(int where)
	{
		if (where < 0 || where >= data.size()) return null;
		return data.get(where);
	}

	public DataBase getData(String key)
	{
		// With duplicate keys, indexOf finds the earliest, which is the oldest match.
		int where = keys.indexOf(key);
		if (where < 0) return null;
		return data.get(where);
	}
	
	public String getKey(int where)
	{
		if (where < 0 || where >= keys.size()) return null;
		return keys.get(where);
	}
	
	public void clear()
	{
		data.clear();
		keys.clear();
	}
	
	/**
	 * Each helper trims index 0 when full, so calling them as a pair keeps data and keys aligned.
	 */
	public void addData(String key, DataBase data)
	{
		addData(data);
		addKey(key);
	}
	
	private void addData(DataBase data)
	{
		if (maxSize > 0 && this.data.size() >= maxSize) this.data.remove(0);
		this.data.add(data);
	}
	
	private void addKey(String key)
	{
		if (maxSize > 0 && keys.size() >= maxSize) keys.remove(0);
		keys.add(key);
	}

	public void addDataWithAutoKey(DataBase data)
	{
		addData(data);
		// Auto keys cycle from "0" to maxSize-1. With maxSize 3, the fourth add drops the oldest
		// entry (key "0") and reuses "0". clear does not reset this counter.
		addKey("" + currentAutoKey);
		currentAutoKey++;
		if (maxSize > 0) currentAutoKey %= maxSize;
	}
	
	public int count() { return data.size(); }
}
