package chess.gphone.game.module.data;

import android.content.Context;

import baseapp.gphone.main.game.BaseGameRoom;

import com.renteno.android.app.chess.game.model.ChessMatchSettingModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chess room; its type token is the JSON of the ChessCreateMatchModel the host sent, shown as
 * "type time (minElo-maxElo)".
 */
public class GameRoom extends BaseGameRoom {
	public GameRoom(Context context, String[] tokens) throws JSONException {
		super(tokens);
		// tokens[2] must be JSON, or the JSONException reaches the caller. Without Elo keys the
		// range reads (100-3000); a missing type or time is looked up as 0.
		JSONObject match = new JSONObject(tokens[2]);
		ChessMatchSettingModel settings = new ChessMatchSettingModel(context);
		roomTypeString = settings.getMatchSettingName(match.optInt("matchType")) + " "
				+ settings.getMatchSettingName(match.optInt("matchTime")) + " ("
				+ match.optInt("minElo", 100) + "-" + match.optInt("maxElo", 3000) + ")";
	}
}
