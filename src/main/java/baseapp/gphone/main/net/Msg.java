/*
 * A serializable message made of an integer type, an array of string values and an optional id.
 * print renders the message for logs, using reflection over MsgDict to show the type's constant
 * name.
 */
package baseapp.gphone.main.net;

import java.io.Serializable;
import java.lang.reflect.Field;

public class Msg implements Serializable{
	
	private static final long serialVersionUID = -8084668423937454804L;
	private int mType;
	private String [] mValue;
    /**
     * Stays -1 until SetId is called; print shows it in the first bracket.
     */
    private int mId = -1;
    
    // message type constants, used to print readable type names
    static Field[] fields = MsgDict.class.getFields();
    
	public Msg(int type, String [] value) {
		mType = type;
		mValue = value;
	}
	
	public void SetId(int id) {
		mId = id;
	}
	
	public int GetId() {
		return mId;
	}
	
	public int GetType() {
		return mType;
	}

	/**
	 * If there is no value array, any index yields null; an index at or past the length throws,
	 * and so does a negative index.
	 */
	public String GetMsgStringAt(int index) {
		if (mValue == null) {
			return null;
		}
		if (index < mValue.length) {
			return mValue[index];
		}
		throw new ArrayIndexOutOfBoundsException();
	}
	
	public int GetLength() {
		if (mValue == null) {
			return 0;
		}
		return mValue.length;
	}
	
	/**
	 * Returns the internal array itself, so writes by the caller change this message.
	 */
	public String [] GetMsgStrings() {
		return mValue;
	}

	/**
	 * Example: id 5, type 4462 and values {"a","b"} give [5][C_POKE][a][b]; with a type that
	 * matches no field, the number is printed instead of a name.
	 */
	public String print() {
		int i;
		StringBuilder sb = new StringBuilder();
		if (mValue != null) {
			for (i = 0; i < mValue.length; i++) {
				sb.append("[" + mValue[i] + "]");
			}
		}
		
		for (i = 0; i < fields.length; i++) {
			try {
				if (fields[i].getInt(null) == mType) {
					return "[" + mId + "][" + fields[i].getName() + "]" + sb.toString();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		
		return "[" + mId + "][" + mType + "]" + sb.toString();
	}
	
	@Override
	public String toString() {
		return print();
	}
}
