/*
 * Shows the lobby's list of open game rooms and keeps it current by polling. While the stage is
 * the game lobby, a repeating task sweeps the adapter with clean and asks the manager for a fresh
 * list. addRoom re-flags each room it receives, so a room survives a sweep only if it was added
 * again since the previous one. Tapping a row joins that room, asking first if the user is already
 * in another; a long press can flag it, and the empty-list button opens room creation. One
 * instance lives in SingletonMap, created by init and fetched with getInstance.
 */
package baseapp.gphone.main.view.game;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.BaseHandler;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.UserPower;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.dialog.BaseProgressDialog;
import baseapp.gphone.main.dialog.JoinGameRoomDialog;
import baseapp.gphone.main.dialog.StyledConfirmDialog;
import baseapp.gphone.main.game.BaseGameRoom;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.HandlerEventInvoker;
import baseapp.gphone.main.util.EmoDepot;
import baseapp.gphone.main.view.BottomTabView;
import baseapp.gphone.main.view.IBaseView;

import java.util.ArrayList;
import java.util.Hashtable;

public class GameRoomListView implements IBaseView {

	public BaseApp baseApp;
	public Manager manager;

	public View view;
	
	public ListView gameRoomLV_;
	public GameRoomListAdapter gameRoomListAdapter_;
	public Button gameRoomEmptyCreateRoomBtn_;
	public Button gameRoomCreateRoomBtn_;
	public Button gameRoomMyRoomBtn_;
	public Button gameRoomLeaveRoomBtn_;
	
	/**
	 * Built in the constructor; viewWillShow posts it on BaseHandler, and it then reposts itself
	 * every UPDATE_GAME_ROOM_LIST_TIMER.
	 */
	public Runnable updateGameRoomListTask_;

	public static GameRoomListView getInstance() {
		return (GameRoomListView) SingletonMap.getInstance()
				.get(GameRoomListView.class);
	}
	/**
	 * The constructor looks up its views on the activity, so the layout holding these ids must
	 * already be set; showing the view also needs MainGameView.init to have run, since
	 * viewWillShow reads its lobby button.
	 */
	public static void init() {
		GameRoomListView view = new GameRoomListView();
		SingletonMap.getInstance().set(view);
	}

	@Override
	public void updateView() {
		// The count is rooms_.size(), so an empty table swaps the list for the create-room button.
		if (gameRoomListAdapter_.getCount() == 0) {
			gameRoomEmptyCreateRoomBtn_.setVisibility(View.VISIBLE);
			gameRoomLV_.setVisibility(View.GONE);
		} else {
			gameRoomEmptyCreateRoomBtn_.setVisibility(View.GONE);
			gameRoomLV_.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		// Empties the id list, room table and flags together, then refreshes the empty state.
		gameRoomListAdapter_.clear();
	}

	@Override
	public void viewWillShow() {
		updateView();
		// Starts the polling task, in place of one still pending from an earlier show; it reposts
		// itself only while the stage is the game lobby, so hiding the lobby stops the loop after
		// one more run.
		BaseHandler.getInstance().removeCallbacks(updateGameRoomListTask_);
		BaseHandler.getInstance().post(updateGameRoomListTask_);
		
		BottomTabView.getInstance().setLobbyBtnBackgroundResource(
				R.drawable.tab_on_lobby_btn);
		
		MainGameView.getInstance().gameLobbyTopBtn_
			.setBackgroundResource(R.drawable.top_button_left_clicked);
	}

	@Override
	public void viewWillHide() {
		MainGameView.getInstance().gameLobbyTopBtn_
			.setBackgroundResource(R.drawable.top_button_left);
	}
	
	@Override
	public void show() {
		// viewWillShow runs before the view becomes visible, so the empty state is set and polling
		// has started by the time it appears.
		viewWillShow();
		view.setVisibility(View.VISIBLE);
	}
	@Override
	public void hide() {
		viewWillHide();
		view.setVisibility(View.GONE);
	}

	private GameRoomListView() {
		this.baseApp = BaseApp.getInstance();
		this.manager = Manager.getInstance();

		view = baseApp.findViewById(R.id.gameroomlistview);

		gameRoomListAdapter_ = new GameRoomListAdapter(baseApp);
		gameRoomLV_ = (ListView) baseApp.findViewById(R.id.groomlist);
		gameRoomLV_.setAdapter(gameRoomListAdapter_);
		gameRoomLV_.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Only users whose role is at least 10 can flag a room, and the long press is then
				// consumed; otherwise returning false lets it continue as a normal item event.
				if (manager.equalOrLargerThanRole(UserPower.OFFICER)) {
					onFlagRoom(position);
					return true;
				}
				return false;
			}
		});
		gameRoomLV_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The room's id, kept so the dialog's click listener finds the room again, since a
				// refresh in the meantime may have moved or dropped it.
				final String selection = gameRoomListAdapter_.ids_.get(position);
				// The user is already in a room, so tapping a row either returns to it or must
				// leave it first.
				if (manager.gameRoom != null)
				{
					if (manager.gameRoom.getId().equals(gameRoomListAdapter_.getRoom(position).getId()))
					{
						// already in the selected room: go back to it
						baseApp.showView(ViewStage.STAGE_GAME);
					}
					else
					{
						// A different room was tapped; the dialog asks whether to leave the
						// current room and join the new one.
						final Dialog dlg = StyledConfirmDialog.create(
								baseApp.getString(R.string.leave_room),
								baseApp.getString(R.string.leave_room_join_new), baseApp);
						StyledConfirmDialog.yesButton(dlg,
								EmoDepot.getInstance().getSysImageString("{check}" + baseApp.getString(R.string.yes)) ,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The index is looked up again when Yes is pressed. If a
										// refresh dropped the room, indexOf gives -1, getItem
										// swallows the failed ids_.get(-1) and returns null, and
										// onJoiningRoom then does nothing.
										onJoiningRoom(gameRoomListAdapter_.ids_.indexOf(selection));
										dlg.dismiss();
									}
								});
						StyledConfirmDialog.noButton(dlg,
								EmoDepot.getInstance().getSysImageString("{close}" + baseApp.getString(R.string.no)),
								null);
						dlg.show();
						
					}
				}
				else
				{
					// Not in any room, so the tapped position is joined directly.
					onJoiningRoom(position);
				}
			}
		});
		gameRoomEmptyCreateRoomBtn_ = (Button) baseApp.findViewById(R.id.groomemptycreate);
		gameRoomEmptyCreateRoomBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HandlerEventInvoker.execute(EventDict.CreateGameRoomDialogShouldShow) ;
			}
		});
		
		updateGameRoomListTask_ = new Runnable() {
			@Override
			public void run() {
				if (manager.viewStage == ViewStage.STAGE_GAME_LOBBY) {
					// Sweeps before asking for new data. For example, a room re-added since the
					// last run still has its flag set to true, so it is kept and its flag reset; a
					// room not re-added still has false, so it is removed.
					gameRoomListAdapter_.clean();
					manager.updateGameRoomList();
					// Reposted only inside the stage check, so the loop ends on the first run
					// after the lobby stage is left.
					BaseHandler.getInstance().postDelayed(updateGameRoomListTask_,
							BaseConfig.UPDATE_GAME_ROOM_LIST_TIMER);
				}
			}
		};
	}
	/**
	 * Keeps ids_ and updatedFlags_ as parallel lists sharing one index per room, with rooms_
	 * mapping each id to its room; ids_ sets the row order.
	 */
	public class GameRoomListAdapter extends BaseAdapter {

		public LayoutInflater inflater_;
		public ArrayList<String> ids_;
		public Hashtable<String, BaseGameRoom> rooms_;
		public ArrayList<Boolean> updatedFlags_;

		public GameRoomListAdapter(BaseApp baseApp) {
			inflater_ = baseApp.getLayoutInflater();
			ids_ = new ArrayList<String>();
			rooms_ = new Hashtable<String, BaseGameRoom>();
			updatedFlags_ = new ArrayList<Boolean>();
		}

		@Override
		public int getCount() {
			// Relies on ids_ and rooms_ holding the same ids, since positions are resolved through
			// ids_.
			return rooms_.size();
		}

		@Override
		public Object getItem(int position) {
			// A position outside ids_ throws inside the try and yields null. For example, position
			// 3 with two ids returns null, and callers treat null as no room.
			Object ret = null;
			try {
				ret = rooms_.get(ids_.get(position));
			} catch (Exception e) {
			}
			return ret;
		}

		public BaseGameRoom getRoom(int position) {
			return (BaseGameRoom) getItem(position);
		}

		public void addRoom(BaseGameRoom r) {
			// With this setting, a room whose player count string is exactly "2" is neither stored
			// nor flagged. A copy listed earlier therefore keeps a false flag after one sweep and
			// is dropped by the next.
			if (BaseConfig.SHOW_GAME_ROOM == 1){
				if (!r.getCurrentPlayerNumber().equals("2"))
				{
					rooms_.put(r.getId(), r);
					
					// A known id keeps its row position and only has its flag set; a new id is
					// appended at the end with its flag true.
					int index = ids_.indexOf(r.getId());
					if (index == -1)
					{
						ids_.add(r.getId());
						updatedFlags_.add(true);
					}
					else
					{
						updatedFlags_.set(index, true);
					}
					updateView();
					notifyDataSetChanged();
				}
			}
			else
			{
				// Under any other setting, every room is stored, whatever its player count.
				rooms_.put(r.getId(), r);
				
				int index = ids_.indexOf(r.getId());
				if (index == -1)
				{
					ids_.add(r.getId());
					updatedFlags_.add(true);
				}
				else
				{
					updatedFlags_.set(index, true);
				}
				updateView();
				notifyDataSetChanged();
			}
		}

		// drops rooms not refreshed since the last call and resets the flags of the rest
		public void clean() {
			int len = updatedFlags_.size();
			
			for (int index=0; index<len; index++){
				Boolean f = updatedFlags_.get(index);
				
				// A null flag ends the method at once, leaving later entries and the display
				// untouched.
				if (f == null){
					return ;
				}
				if (!f){
					// The room is removed by id from the table and by index from both lists.
					// Stepping index and len back makes the entry that slid into this slot the
					// next one checked. For example, flags [true,false,true] end as two entries,
					// both false.
					rooms_.remove(ids_.get(index));
					
					ids_.remove(index);
					updatedFlags_.remove(index);
					
					index -- ;
					len -- ;
				}
				else {
					updatedFlags_.set(index, false);
				}
			}
			updateView();
			notifyDataSetChanged();
		}

		public void clear() {
			rooms_.clear();
			ids_.clear();
			updatedFlags_.clear();
			updateView();
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			// The row position itself serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// With no room at this position, the row is returned as it was passed in, unfilled.
			BaseGameRoom r = getRoom(position);
			if (r != null) {
				
				// A recycled row is reused; otherwise single_game_room is inflated without a
				// parent.
				if (convertView == null) {
					convertView = inflater_.inflate(R.layout.single_game_room, null);
				}
				
				View bg = convertView.findViewById(R.id.groom_bg);
				
				TextView nameTV = (TextView) convertView.findViewById(R.id.groomname);
				TextView typeTV = (TextView) convertView.findViewById(R.id.groomtype);
				TextView hostTV = (TextView) convertView.findViewById(R.id.groomhost);
				ImageView lockIV = (ImageView) convertView.findViewById(R.id.groomlockimg);
				ImageView joinIV = (ImageView) convertView.findViewById(R.id.groomjoinroom);
			 	ImageView playersIV = (ImageView) convertView.findViewById(R.id.groomimg);
				
				typeTV.setText(r.getType());
				nameTV.setText(r.getName());
				// Both branches set an image, so a recycled row does not keep the previous room's
				// lock icon.
				if (r.hasPW()) {
					lockIV.setImageResource(R.drawable.lock);
				}
				else
					lockIV.setImageResource(R.drawable.blank);
				hostTV.setText(r.getHost());
				
				
				// The count is parsed from a string, so non-numeric text throws
				// NumberFormatException. Counts 0 and 1 look the same: one-player image, available
				// background, join icon shown. 2 or more shows the full look with the join icon
				// hidden. A negative count changes none of these.
				int n = Integer.parseInt(r.getCurrentPlayerNumber());
				if (n == 0) {
			 		playersIV.setImageResource(R.drawable.room_one_player);
			 		bg.setBackgroundResource(BaseConfig.BG_SINGLE_ROOM_AVAILABLE);
			 		joinIV.setVisibility(View.VISIBLE);
			 	}
				else if (n == 1){
			 		playersIV.setImageResource(R.drawable.room_one_player);
			 		bg.setBackgroundResource(BaseConfig.BG_SINGLE_ROOM_AVAILABLE);
			 		joinIV.setVisibility(View.VISIBLE);
			 	}
			 	else if (n >= 2) {
			 		playersIV.setImageResource(R.drawable.room_two_player);
			 		bg.setBackgroundResource(BaseConfig.BG_SINGLE_ROOM_FULL);
			 		joinIV.setVisibility(View.INVISIBLE);
			 	}
				
			}
			return convertView;
		}
	}

	/**
	 * Password rooms are passed by id to JoinGameRoomDialog to collect the password; other rooms
	 * show a progress dialog and join with an empty password. Nothing happens if the position has
	 * no room.
	 */
	public void onJoiningRoom(int position) {
		BaseGameRoom r = gameRoomListAdapter_.getRoom(position);
		if (r != null) {
			if (r.hasPW()) {
				JoinGameRoomDialog.getInstance().joiningGameRoom(r.getId());
			} else {
				BaseProgressDialog.showProgressDialog(
						baseApp.getString(R.string.join_room),
						baseApp.getString(R.string.joining_room));
				manager.joinGameRoom(r.getId(), "");
			}
		}
	}

	/**
	 * The final room r is captured when the dialog opens, so Yes flags the long-pressed room even
	 * if a refresh has moved it since; its name is appended to the confirmation text.
	 */
	public void onFlagRoom(int position) {
		final BaseGameRoom r = gameRoomListAdapter_.getRoom(position);
		if (r != null) {
			final Dialog dlg = StyledConfirmDialog.create(
					baseApp.getString(R.string.flag_room),
					baseApp.getString(R.string.flag_room_confirm)
							+ r.getName(), baseApp);
			StyledConfirmDialog.yesButton(dlg,
					EmoDepot.getInstance().getSysImageString("{check}" + baseApp.getString(R.string.yes)),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							manager.flagRoom(r.getId());
							dlg.dismiss();
						}
					});
			StyledConfirmDialog.noButton(dlg,
					EmoDepot.getInstance().getSysImageString("{close}" + baseApp.getString(R.string.no)),
					null);
			dlg.show();

		}
	}
	
	/**
	 * Asks for confirmation; Yes shows a leaving progress dialog before calling
	 * manager.leaveGameRoom.
	 */
	public void onLeavingRoom() {
		final Dialog dlg = StyledConfirmDialog.create(
				baseApp.getString(R.string.leave_room),
				baseApp.getString(R.string.leave_room_confirm),baseApp);
		StyledConfirmDialog.yesButton(dlg,
				EmoDepot.getInstance().getSysImageString("{check}" + baseApp.getString(R.string.yes)),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BaseProgressDialog.showProgressDialog(
								baseApp.getString(R.string.leave_room),
								baseApp.getString(R.string.leaving_room));
						manager.leaveGameRoom();
						dlg.dismiss();
						
					}
				});
		StyledConfirmDialog.noButton(dlg,
				EmoDepot.getInstance().getSysImageString("{close}" + baseApp.getString(R.string.no)),
				null);
		dlg.show();

	}
}
