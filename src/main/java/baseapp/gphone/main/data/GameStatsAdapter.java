/*
 * Feeds a list view with one row of game statistics per game id. update stores the latest record
 * per id in stats_ and appends new ids to gids_, which fixes row order by first arrival. getItem
 * maps a row position through gids_ to stats_. getView reuses or inflates a row and fills it as a
 * download prompt when the record has no uid, or otherwise with level, rank and result counts.
 * Each method that changes the data calls notifyDataSetChanged so the list redraws.
 */
package baseapp.gphone.main.data;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.helper.StringDict;
import baseapp.gphone.main.util.D;

import java.util.ArrayList;
import java.util.Hashtable;

public class GameStatsAdapter extends BaseAdapter
{
	public LayoutInflater inflater_;
	public BaseApp baseApp;
	/**
	 * Row order: each game id once, in the order update first saw it.
	 */
	public ArrayList<String> gids_;
	public Hashtable<String, GameStatsData> stats_;
	
	public GameStatsAdapter(BaseApp ctx)
	{
		super();
		this.baseApp = ctx;
		
		inflater_ = LayoutInflater.from (ctx);
		gids_ = new ArrayList<String>();
		stats_ = new Hashtable<String, GameStatsData>();
	}
	
	public void update(GameStatsData data)
	{
		String gid = data.getField(GameStatsData.GID);
		stats_.put(gid, data);
		// A repeated gid replaces its record but keeps its row position, so stats_ and gids_ stay
		// in step.
		if (!gids_.contains(gid)) gids_.add(gid);
		notifyDataSetChanged();
	}
	
	public void updateScore(String level, String next, String total)
	{
		// The current game's row is found by the game id string resource. If no such row exists
		// yet nothing changes, but the list is still told to redraw.
		String myGid = StringDict.getString(R.string.game_id);
		GameStatsData data = stats_.get(myGid);
		if (data != null) 
		{
			data.setField(GameStatsData.LEVEL, level);
			data.setField(GameStatsData.SCORE_TO_NEXT, next);
			data.setField(GameStatsData.SCORE_TOTAL_NEXT, total);
		}
		notifyDataSetChanged();
	}
	
	public void clear()
	{
		stats_.clear();
		gids_.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() 
	{
		// This matches gids_.size(), because both collections gain and lose the same ids.
		return stats_.size();
	}

	@Override
	public Object getItem(int location)
	{
		try 
		{
			// A position outside gids_ throws here, and the exception becomes a null result.
			return stats_.get(gids_.get(location));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
	}
	
	public GameStatsData getStats(String gid)
	{
		return stats_.get(gid);
	}

	@Override
	public long getItemId(int location) 
	{
		// Positions double as ids.
		return location;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		GameStatsData gameData = (GameStatsData)getItem(position);
		
		if (convertView == null)
		{
			// A recycled row is reused as it is, and a new one is inflated only when the list
			// offers none.
			convertView = inflater_.inflate(R.layout.single_game_stats, null);
		}
		
		TextView tvGameName = (TextView) convertView.findViewById(R.id.stats_game_name);
		ImageView ivGameIcon = (ImageView) convertView.findViewById(R.id.stats_game_icon);
		Button downloadBtn = (Button) convertView.findViewById(R.id.stats_game_download_btn);
		
		TextView tvScore = (TextView) convertView.findViewById(R.id.stats_score);
		
		TextView tvRank = (TextView) convertView.findViewById(R.id.stats_rank);
		TextView tvOldRank = (TextView) convertView.findViewById(R.id.stats_old_rank);
		ImageView ivRankChange = (ImageView) convertView.findViewById(R.id.stats_rank_change_icon);
		
		TextView tvWinLose = (TextView) convertView.findViewById(R.id.stats_win_lose);
		TextView tvTieQuit = (TextView) convertView.findViewById(R.id.stats_tie_quit);
		TextView tvDcTotal= (TextView) convertView.findViewById(R.id.stats_dc_total);
		
		// no stats for this game
		if (gameData.getField(GameStatsData.UID).equals("")) 
		{
			tvGameName.setText(gameData.getField(GameStatsData.GAME));
			
			String gid = gameData.getField(GameStatsData.GID);
			ivGameIcon.setImageResource(D.getGameIconByGid(gid));
			convertView.findViewById(R.id.stats_score_icon).setVisibility(View.GONE);
			convertView.findViewById(R.id.stats_rank_icon).setVisibility(View.GONE);
			// For a game without stats, the score line carries the download prompt instead of a
			// level.
			tvScore.setText(baseApp.getString(R.string.new_to_game_download));
			tvRank.setVisibility(View.GONE);
			tvWinLose.setVisibility(View.GONE);
			tvTieQuit.setVisibility(View.GONE);
			tvDcTotal.setVisibility(View.GONE);
		}
		else 
		{
			tvGameName.setText(gameData.getField(GameStatsData.GAME));
			// A recycled row may come from a game without stats, which hid these.
			convertView.findViewById(R.id.stats_score_icon).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.stats_rank_icon).setVisibility(View.VISIBLE);
			tvRank.setVisibility(View.VISIBLE);
			tvWinLose.setVisibility(View.VISIBLE);
			tvTieQuit.setVisibility(View.VISIBLE);
			tvDcTotal.setVisibility(View.VISIBLE);
			
			tvScore.setText(baseApp.getString(R.string.score_level) + ": " + gameData.getField(GameStatsData.LEVEL) + " (" + baseApp.getString(R.string.next_level) + ": " + gameData.getField(GameStatsData.SCORE_TO_NEXT) + "/" + gameData.getField(GameStatsData.SCORE_TOTAL_NEXT) + ")");
			
			// Both ranks must be decimal integers or parseInt throws. The bracket shows the size
			// of the change, so old 10 and now 7 give "7 (" and "3)". A lower number counts as
			// better: old >= now, including no change, shows the good icon, while old 5 and now 8
			// shows the down icon.
			int rankNow = Integer.parseInt(gameData.getField(GameStatsData.RANK));
			int rankOld = Integer.parseInt(gameData.getField(GameStatsData.LAST_RANK));
			tvRank.setText(baseApp.getString(R.string.global_ranking) + ": " + rankNow + " (");
			tvOldRank.setText("" + Math.abs(rankOld - rankNow) + ")");
			if (rankOld >= rankNow)
			{
				ivRankChange.setImageResource(R.drawable.portal_server_status_good);
			}
			else
			{
				ivRankChange.setImageResource(R.drawable.portal_server_status_down);
			}
			
			tvWinLose.setText(baseApp.getString(R.string.win) + ": " + gameData.getField(GameStatsData.WIN) + " " + baseApp.getString(R.string.lose) + ": " + gameData.getField(GameStatsData.LOSE) + " " + baseApp.getString(R.string.tie) + ": " + gameData.getField(GameStatsData.TIE));
			tvTieQuit.setText(baseApp.getString(R.string.quit) + ": " + gameData.getField(GameStatsData.QUIT) + " " + baseApp.getString(R.string.dc) + ": " + gameData.getField(GameStatsData.DC) + " " + baseApp.getString(R.string.total) + ": " + gameData.getField(GameStatsData.COUNT));
			// Disconnects and the total already appear on the quit line, so this view stays
			// visible but empty.
			tvDcTotal.setText("");
			
			String gid = gameData.getField(GameStatsData.GID);
			ivGameIcon.setImageResource(D.getGameIconByGid(gid));
			
			// Only whether a package name exists matters here. The button opens a fixed web page
			// in the browser rather than using the name.
			String packageName = getPackageNameByGid(gid);
			if (packageName == null)
			{
				downloadBtn.setVisibility(View.GONE);
			}
			else 
			{
				downloadBtn.setVisibility(View.VISIBLE);
				downloadBtn.setOnClickListener(new View.OnClickListener()
				{
					@Override
		            public void onClick(View v) 
		            {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://games.example/game-downloads/"));
						baseApp.startActivity(browserIntent);
		            }
				});
			}
		}
		
		// Highlights the row whose uid matches the signed-in profile's uid. This runs for both
		// kinds of row.
		if (gameData.getField(GameStatsData.UID).equals(Manager.getInstance().getMyProfile().getField(MyProfileData.UID)))
		{
			convertView.findViewById(R.id.stats_bg).setBackgroundResource(BaseConfig.BG_SINGLE_GAME_STATS_ME);
		}
		else 
		{
			convertView.findViewById(R.id.stats_bg).setBackgroundResource(BaseConfig.BG_SINGLE_GAME_STATS_OTHER);
		}
		
		return convertView;
	}
	
	private String getPackageNameByGid(String gid)
	{
		// Maps game ids "1" to "9" to package names. Any other id gives null, which hides the
		// download button.
		return (gid.equals("1") ? "gobang.gphone.main" : (gid.equals("2") ? "chess.gphone.main" : (gid.equals("3") ? "checkers2.gphone.main" : (gid.equals("4") ? "blocks2.gphone.main" : (gid.equals("5") ? "connect4.gphone.main" : (gid.equals("6") ? "jewelsOL.gphone.main" : (gid.equals("7") ? "linlinkOL.gphone.main" : (gid.equals("8") ? "wordsOL2.gphone.main" : (gid.equals("9") ? "renteno.holdem.AndroidLauncher" : null)))))))));
	}
}
