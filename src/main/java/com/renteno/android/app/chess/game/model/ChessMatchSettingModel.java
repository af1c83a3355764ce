/*
 * Maps numeric match-setting ids to localized display names and supplies the option lists a
 * match-setup screen can offer. The MatchSetting enum pairs each id with a string resource. The
 * constructor resolves every resource through the given Context, writes the text into the shared
 * enum constant, and indexes that constant by id in a HashMap. The getters hand out fixed arrays
 * whose order is the display order, and getMatchSettingName turns a stored id back into its name.
 * Because names live on the enum constants themselves, they stay null until one instance has been
 * built, and each later instance overwrites them with its own Context's strings.
 */
package com.renteno.android.app.chess.game.model;

import android.content.Context;

import chess2.gphone.main.R;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChessMatchSettingModel
{
	private static final Logger logger = LoggerFactory.getLogger(ChessMatchSettingModel.class);

	/**
	 * Ids must be unique across all setting kinds, because one HashMap keyed by id holds every
	 * constant. With a duplicate id, the later constant would replace the earlier one in the
	 * constructor.
	 */
	public static enum MatchSetting
	{
		// Game Type
		MatchType_infinite(0, R.string.array_item_game_type_infinite),
		MatchType_bullet(1, R.string.array_item_game_type_bullet),
		MatchType_blitz(2, R.string.array_item_game_type_blitz),
		MatchType_rapid(3, R.string.array_item_game_type_rapid),
		MatchType_armageddon(4, R.string.array_item_game_type_armageddon),

		// Starting Color
		MatchColor_auto(10, R.string.array_item_game_color_auto),
		MatchColor_white(11, R.string.array_item_game_color_white),
		MatchColor_black(12, R.string.array_item_game_color_black),

		// Move Time
		MatchMoveTime_1hr(20, R.string.array_item_game_move_time_1hr),
		MatchMoveTime_12hr(21, R.string.array_item_game_move_time_12hr),
		MatchMoveTime_1day(22, R.string.array_item_game_move_time_1day),
		MatchMoveTime_3day(23, R.string.array_item_game_move_time_3day),
		MatchMoveTime_1week(24, R.string.array_item_game_move_time_1week),
		MatchMoveTime_15min(25, R.string.array_item_game_move_time_15min),

		// Game Time in second: Blitz
		MatchTime_blitz_180(30, R.string.array_item_game_time_blitz_180),
		MatchTime_blitz_300(31, R.string.array_item_game_time_blitz_300),
		MatchTime_blitz_600(32, R.string.array_item_game_time_blitz_600),
		MatchTime_blitz_900(33, R.string.array_item_game_time_blitz_900),

		// Game Time in second: Rapid
		MatchTime_rapid_1200(40, R.string.array_item_game_time_rapid_1200),
		MatchTime_rapid_1800(41, R.string.array_item_game_time_rapid_1800),
		MatchTime_rapid_3600(42, R.string.array_item_game_time_rapid_3600),

		// Game Time in second: Armageddon
		MatchTime_armageddon_65(50, R.string.array_item_game_time_armageddon_65_60),
		MatchTime_armageddon_180(51, R.string.array_item_game_time_armageddon_180_150),
		MatchTime_armageddon_300(52, R.string.array_item_game_time_armageddon_300_240),
		MatchTime_armageddon_600(53, R.string.array_item_game_time_armageddon_600_480),
		MatchTime_armageddon_900(54, R.string.array_item_game_time_armageddon_900_720),

		// Game time in second: No limit
		MatchTime_no(60, R.string.array_item_game_time_no),

		// Game time in second: Bullet
		MatchTime_bullet_60(70, R.string.array_item_game_time_bullet_60),
		MatchTime_bullet_60_1(71, R.string.array_item_game_time_bullet_60_1),
		MatchTime_bullet_120(72, R.string.array_item_game_time_bullet_120),
		MatchTime_bullet_120_1(73, R.string.array_item_game_time_bullet_120_1);

		/**
		 * Key under which the constructor files this constant in matchSettings.
		 */
		public int id;
		/**
		 * String resource id that the constructor resolves into name.
		 */
		public int nameRid;
		/**
		 * Mutable and shared by every ChessMatchSettingModel instance, since enum constants exist
		 * once per class loader. The most recently constructed model decides the text.
		 */
		public String name;

		MatchSetting(int id, int nameRid)
		{
			this.id = id;
			this.nameRid = nameRid;
		}

		/**
		 * Returning the localized name lets a list of these constants display readable text
		 * directly. It returns null until a ChessMatchSettingModel has been constructed.
		 */
		@Override
		public String toString()
		{
			return this.name;
		}
	};

	/**
	 * Each array's order is its display order and need not follow the ids. For example, the
	 * move-time list starts with 15min (id 25) before 1hr (id 20).
	 */
	private MatchSetting matchTypeValues[] =
	{
		MatchSetting.MatchType_bullet,
		MatchSetting.MatchType_blitz,
		MatchSetting.MatchType_armageddon,
		MatchSetting.MatchType_rapid,
	};

	private MatchSetting matchNoTimeValues[] =
	{
		MatchSetting.MatchTime_no
	};

	private MatchSetting matchBulletTimeValues[] =
	{
		MatchSetting.MatchTime_bullet_60,
		MatchSetting.MatchTime_bullet_60_1,
		MatchSetting.MatchTime_bullet_120,
		MatchSetting.MatchTime_bullet_120_1,
	};

	private MatchSetting matchBlitzTimeValues[] =
	{
		MatchSetting.MatchTime_blitz_180,
		MatchSetting.MatchTime_blitz_300,
		MatchSetting.MatchTime_blitz_600,
		MatchSetting.MatchTime_blitz_900,
	};

	private MatchSetting matchArmageddonTimeValues[] =
	{
		MatchSetting.MatchTime_armageddon_65,
		MatchSetting.MatchTime_armageddon_180,
		MatchSetting.MatchTime_armageddon_300,
		MatchSetting.MatchTime_armageddon_600,
		MatchSetting.MatchTime_armageddon_900,
	};

	private MatchSetting matchRapidTimeValues[] =
	{
		MatchSetting.MatchTime_rapid_1200,
		MatchSetting.MatchTime_rapid_1800,
	};

	private MatchSetting matchColorValues[] =
	{
		MatchSetting.MatchColor_auto,
		MatchSetting.MatchColor_white,
		MatchSetting.MatchColor_black
	};

	private MatchSetting matchMoveTimeValues[] =
	{
		MatchSetting.MatchMoveTime_15min,
		MatchSetting.MatchMoveTime_1hr,
		MatchSetting.MatchMoveTime_12hr,
		MatchSetting.MatchMoveTime_1day,
		MatchSetting.MatchMoveTime_3day,
		MatchSetting.MatchMoveTime_1week
	};

	/**
	 * Lookup from id to constant, filled once per instance by the constructor.
	 */
	private HashMap<Integer, MatchSetting> matchSettings = new HashMap<Integer, MatchSetting>();

	public ChessMatchSettingModel(Context context)
	{
		// MatchSetting.values() covers every constant, so ids missing from all the option arrays
		// still resolve to a name.
		for (MatchSetting setting : MatchSetting.values())
		{
			// The resolved text is written onto the shared enum constant, not onto this instance,
			// so it also replaces names seen through other instances.
			setting.name = context.getString(setting.nameRid);
			matchSettings.put(setting.id, setting);
		}
	}

	/**
	 * The getters return the arrays themselves, so a caller that changes an element changes what
	 * every later call on this instance returns.
	 */
	public MatchSetting[] getMatchTypeValues()
	{
		return this.matchTypeValues;
	}

	public MatchSetting[] getMatchNoTimeValues()
	{
		return this.matchNoTimeValues;
	}

	public MatchSetting[] getMatchRapidTimeValues()
	{
		return this.matchRapidTimeValues;
	}

	public MatchSetting[] getMatchBlitzTimeValues()
	{
		return this.matchBlitzTimeValues;
	}

	public MatchSetting[] getMatchBulletTimeValues()
	{
		return this.matchBulletTimeValues;
	}

	public MatchSetting[] getMatchArmageddonTimeValues()
	{
		return this.matchArmageddonTimeValues;
	}

	public MatchSetting[] getMatchColorValues()
	{
		return this.matchColorValues;
	}

	public MatchSetting[] getMatchMoveTimeValues()
	{
		return this.matchMoveTimeValues;
	}

	public String getMatchSettingName(int id)
	{
		try
		{
			// For an unknown id, get returns null and reading name throws NullPointerException,
			// which is logged and turned into "N/A". For example, id 5 falls in the gap between
			// the type ids 0–4 and the color ids starting at 10.
			return matchSettings.get(id).name;
		}
		catch (Exception e)
		{
			logger.error("", e);
		}

		return "N/A";
	}

}
