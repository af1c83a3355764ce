/*
 * Fourteen-slot record of one player's results in one game: counts of games, wins, losses, ties,
 * quits and disconnects, level progress, and current and previous rank. GameStatsAdapter treats an
 * empty uid slot as a game without stats.
 */
package baseapp.gphone.main.data;

public class GameStatsData extends DataBase 
{
	public static int GID = 0;
	public static int GAME = 1;
	public static int UID = 2;
	public static int COUNT = 3;
	public static int WIN = 4;
	public static int LOSE = 5;
	public static int TIE = 6;
	public static int QUIT = 7;
	public static int DC = 8;
	public static int LEVEL = 9;
	public static int SCORE_TO_NEXT = 10;
	public static int SCORE_TOTAL_NEXT = 11;
	public static int RANK = 12;
	public static int LAST_RANK = 13;
	public static int LENGTH = 14;
	
	public GameStatsData() 
	{
		super(); 
		length = LENGTH;
		baseData = new String[length];
	}
	
	public GameStatsData(String[] data) 
	{
		super(data);
		length = LENGTH;
	}
}
