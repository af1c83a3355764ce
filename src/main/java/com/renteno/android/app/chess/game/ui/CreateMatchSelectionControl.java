/*
 * Collects the settings for a new chess match from four spinners and two Elo text fields, and
 * packs them into a ChessCreateMatchModel on request. The constructor finds the widgets in the
 * given view, fills each spinner with MatchSetting values from ChessMatchSettingModel, and
 * attaches selection listeners. Each listener stores the chosen item's id in a field, or -1 when
 * nothing is selected. Choosing a match type swaps the adapter behind the time spinner, so the
 * time choices depend on the match type. getChessCreateMatchClientSelectionModel reads these
 * fields at the moment it is called.
 */
package com.renteno.android.app.chess.game.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import baseapp.gphone.main.util.D;

import chess2.gphone.main.R;

import com.renteno.android.app.chess.game.model.ChessCreateMatchModel;
import com.renteno.android.app.chess.game.model.ChessMatchSettingModel;
import com.renteno.android.app.chess.game.model.ChessMatchSettingModel.MatchSetting;

public class CreateMatchSelectionControl {
	private final ChessMatchSettingModel chessMatchSettingModel;
	/**
	 * Each selection field holds the id of the chosen MatchSetting, not its spinner position. It
	 * starts at -1 and goes back to -1 in onNothingSelected, so -1 means "no choice" in the model
	 * built later.
	 */
	private int matchTypeSelection = -1;
	private int matchTimeSelection = -1;
	private int matchColorSelection = -1;
	private int matchMoveTimeSelection = -1;
	private final Spinner matchTypeSpinner;
	private final Spinner matchTimeSpinner;
	private final Spinner matchColorSpinner;
	private final Spinner matchMoveTimeSpinner;
	private final EditText matchMaxEloET;
	private final EditText matchMinEloET;
	private final Context context;

	// spinner adapter
	private final ArrayAdapter<MatchSetting> matchTypeListAdapter;

	/**
	 * One time adapter per match type. Only one is attached to matchTimeSpinner at a time, picked
	 * by the match-type listener.
	 */
	private final ArrayAdapter<MatchSetting> matchNoTimeListAdapter;
	private final ArrayAdapter<MatchSetting> matchRapidTimeListAdapter;
	private final ArrayAdapter<MatchSetting> matchBlitzTimeListAdapter;
	private final ArrayAdapter<MatchSetting> matchBulletTimeListAdapter;
	private final ArrayAdapter<MatchSetting> matchArmageddonTimeListAdapter;

	private final ArrayAdapter<MatchSetting> matchColorListAdapter;

	private final ArrayAdapter<MatchSetting> matchMoveTimeListAdapter;

	/**
	 * The view must contain all six widget ids looked up below, since each result is cast and used
	 * without a check.
	 */
	public CreateMatchSelectionControl(View view) {
		context = view.getContext();

		chessMatchSettingModel = new ChessMatchSettingModel(context);
		matchTypeSpinner = (Spinner) view.findViewById(R.id.play_match_type_spinner);
		matchTimeSpinner = (Spinner) view.findViewById(R.id.play_match_time_spinner);
		matchColorSpinner = (Spinner) view.findViewById(R.id.play_match_color_spinner);
		matchMoveTimeSpinner = (Spinner) view.findViewById(R.id.play_move_time_spinner);
		matchMaxEloET = (EditText) view.findViewById(R.id.play_match_max_elo);
		matchMinEloET = (EditText) view.findViewById(R.id.play_match_min_elo);

		matchTypeListAdapter = new ArrayAdapter<MatchSetting>(context,
				android.R.layout.simple_spinner_item, chessMatchSettingModel.getMatchTypeValues());

		matchTypeListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		matchTypeSpinner.setAdapter(matchTypeListAdapter);

		// The type listener both records the type id and switches the time spinner's list. Picking
		// "blitz", for example, attaches matchBlitzTimeListAdapter, so the time spinner then
		// offers only blitz durations.
		matchTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
				matchTypeSelection = ((ChessMatchSettingModel.MatchSetting) parent
						.getItemAtPosition(position)).id;

				// A MatchSetting with no case here leaves the time spinner on whatever adapter it
				// had before.
				switch ((ChessMatchSettingModel.MatchSetting) parent.getItemAtPosition(position)) {
				case MatchType_infinite:
					matchTimeSpinner.setAdapter(matchNoTimeListAdapter);
					break;

				case MatchType_bullet:
					matchTimeSpinner.setAdapter(matchBulletTimeListAdapter);
					break;

				case MatchType_blitz:
					matchTimeSpinner.setAdapter(matchBlitzTimeListAdapter);
					break;

				case MatchType_rapid:
					matchTimeSpinner.setAdapter(matchRapidTimeListAdapter);
					break;
				case MatchType_armageddon:
					matchTimeSpinner.setAdapter(matchArmageddonTimeListAdapter);
					break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

				matchTypeSelection = -1;
			}
		});

		// The time listener reads from whichever time adapter is attached right now. Its stored id
		// therefore belongs to the current match type's list.
		matchTimeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {

				matchTimeSelection = ((ChessMatchSettingModel.MatchSetting) parent
						.getItemAtPosition(position)).id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

				matchTimeSelection = -1;
			}
		});

		// The time adapters are only built here, but none is attached to matchTimeSpinner in this
		// constructor; the type listener attaches them.
		matchNoTimeListAdapter = new ArrayAdapter<MatchSetting>(context,
				android.R.layout.simple_spinner_item, chessMatchSettingModel.getMatchNoTimeValues());
		matchNoTimeListAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		matchRapidTimeListAdapter = new ArrayAdapter<MatchSetting>(context,
				android.R.layout.simple_spinner_item,
				chessMatchSettingModel.getMatchRapidTimeValues());
		matchRapidTimeListAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		matchBlitzTimeListAdapter = new ArrayAdapter<MatchSetting>(context,
				android.R.layout.simple_spinner_item,
				chessMatchSettingModel.getMatchBlitzTimeValues());
		matchBlitzTimeListAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		matchBulletTimeListAdapter = new ArrayAdapter<MatchSetting>(context,
				android.R.layout.simple_spinner_item,
				chessMatchSettingModel.getMatchBulletTimeValues());
		matchBulletTimeListAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		matchArmageddonTimeListAdapter = new ArrayAdapter<MatchSetting>(context,
				android.R.layout.simple_spinner_item,
				chessMatchSettingModel.getMatchArmageddonTimeValues());
		matchArmageddonTimeListAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		matchColorListAdapter = new ArrayAdapter<MatchSetting>(context,
				android.R.layout.simple_spinner_item,
				chessMatchSettingModel.getMatchColorValues());
		matchColorListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// For both the color and move-time spinners, the listener is set before the adapter, so it
		// is already in place for the first selection.
		matchColorSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
				matchColorSelection = ((ChessMatchSettingModel.MatchSetting) parent
						.getItemAtPosition(position)).id;

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				matchColorSelection = -1;
			}
		});
		matchColorSpinner.setAdapter(matchColorListAdapter);

		matchMoveTimeListAdapter = new ArrayAdapter<MatchSetting>(context,
				android.R.layout.simple_spinner_item,
				chessMatchSettingModel.getMatchMoveTimeValues());
		matchMoveTimeListAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		matchMoveTimeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
				matchMoveTimeSelection = ((ChessMatchSettingModel.MatchSetting) parent
						.getItemAtPosition(position)).id;

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				matchMoveTimeSelection = -1;
			}
		});
		matchMoveTimeSpinner.setAdapter(matchMoveTimeListAdapter);
	}

	/**
	 * Builds a new model on every call from the latest selection ids, including any -1 values. The
	 * Elo fields are parsed at this moment.
	 */
	public ChessCreateMatchModel getChessCreateMatchClientSelectionModel() {

		ChessCreateMatchModel chessCreateMatchModel = new ChessCreateMatchModel();

		chessCreateMatchModel.matchMoveTime = matchMoveTimeSelection;

		chessCreateMatchModel.matchStartingColor = matchColorSelection;

		chessCreateMatchModel.matchTime = matchTimeSelection;

		chessCreateMatchModel.matchType = matchTypeSelection;

		// Each Elo text is converted with D.toInt, and the number is written back into its field.
		// The field then shows exactly the value sent; for example, text "1500" gives minElo 1500
		// and the field shows "1500".
		chessCreateMatchModel.minElo = D.toInt(matchMinEloET.getText());
		matchMinEloET.setText(chessCreateMatchModel.minElo + "");
		chessCreateMatchModel.maxElo = D.toInt(matchMaxEloET.getText());
		matchMaxEloET.setText(chessCreateMatchModel.maxElo + "");

		return chessCreateMatchModel;
	}
}
