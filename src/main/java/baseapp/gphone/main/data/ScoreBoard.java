/*
 * List of leaderboard rows held as raw string arrays and read with the column constants, which
 * match LeaderboardData.
 */
package baseapp.gphone.main.data;

import java.util.ArrayList;

public class ScoreBoard 
{
	public static final int ID = 0;
	public static final int RANK = 1;
	public static final int UID = 2;
	public static final int NAME = 3;
	public static final int AVATAR = 4;
	public static final int LEVEL = 5;
	public static final int SCORE = 6;
	public static final int COIN = 7;
	public static final int WIN = 8;
	public static final int LOSE = 9;
	public static final int TIE = 10;
	public static final int QUIT = 11;
	public static final int POWER = 12;
	public static final int LENGTH = 13;
	
	private ArrayList<String[]> data_;
	
	public ScoreBoard(ArrayList<String[]> data)
	{
		// Keeps the caller's list itself, so later changes made by either side are seen by both.
		this.data_ = data;
	}
	
	public ScoreBoard()
	{
		this.data_ = new ArrayList<String[]>();
	}
	
	public String[] get(int where)
	{
		String[] ret;
		try
		{
			// An index out of range prints the stack trace and returns null instead of throwing.
			ret = data_.get(where);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ret = null;
		}
		
		return ret;
	}
	
	public void add(String[] a)
	{
		try
		{
			data_.add(a);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public int count()
	{
		int ret = 0;
		try
		{
			// A null list reaches the catch and leaves the count at 0.
			ret = data_.size();
		}
		catch (Exception e){;}
		
		return ret;
	}
	
	public void clear()
	{
		data_.clear();
	}
}
