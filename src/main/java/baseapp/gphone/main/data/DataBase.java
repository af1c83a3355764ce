/*
 * Base for fixed-layout string records. Subclasses set length and the backing array, and callers
 * read and write slots by index.
 */
package baseapp.gphone.main.data;

public class DataBase 
{
	protected int length;
	protected String[] baseData;
	
	public DataBase(String[] data)
	{
		baseData = data;
	}
	
	public DataBase() {}
	
	public String getField(int where)
	{
		// A null array or an index past its end gives "". A slot that was never set gives null.
		if (baseData == null || where >= baseData.length) return "";
		return baseData[where];
	}
	
	public int setField(int where, String content)
	{
		// Returns -1 under the same conditions, and 0 once the value is stored.
		if (baseData == null || where >= baseData.length) return -1;
		
		baseData[where] = content;
		return 0;
	}
	
	public String[] getData() { return baseData; }
	public void setData(String[] data) { this.baseData = data; }
	
	public int getLength() { return length; }
}
