/*
 * Shows the chat room list and keeps it fresh with a self-posting refresh task that runs only
 * while the manager's view stage is the room list. Tapping a room joins it directly when the user
 * is in no room, and reopens the chat room stage when the tapped room is the current one. For any
 * other room, it asks to leave first and joins after confirmation. Joining refuses full rooms and
 * sends password rooms to JoinChatRoomDialog. The adapter marks rooms as seen in addRoom, and each
 * refresh calls clean() and then asks Manager for a new list, so a room not added again before the
 * next clean() is dropped.
 */
package baseapp.gphone.main.view.chat;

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
import baseapp.gphone.main.chat.ChatRoom;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.dialog.BaseProgressDialog;
import baseapp.gphone.main.dialog.JoinChatRoomDialog;
import baseapp.gphone.main.dialog.StyledConfirmDialog;
import baseapp.gphone.main.util.EmoDepot;
import baseapp.gphone.main.view.IBaseView;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * chat room list view
 *
 *
 **/
public class ChatRoomListView implements IBaseView {
    // Model
    public BaseApp baseApp = BaseApp.getInstance();
    public Manager manager = Manager.getInstance();

    // Controllers
    public ChatRoomListAdapter chatRoomListAdapter_;
    public Button chatRoomLeaveRoomBtn_;

    // View
    public View view = baseApp.findViewById(R.id.globbychatview);
    public ListView chatRoomLV_;
    /**
     * Reposts itself every BaseConfig.UPDATE_CHAT_ROOM_LIST_TIMER and stops on its own once the
     * view stage is no longer STAGE_CHAT_ROOM_LIST.
     */
    public Runnable updateChatRoomListTask_;

    public static ChatRoomListView getInstance() {
    	return (ChatRoomListView)SingletonMap.getInstance().get(ChatRoomListView.class);
    }
    
    public static void init() {
    	ChatRoomListView instance = new ChatRoomListView();
    	SingletonMap.getInstance().set(instance);
    }
    
    private ChatRoomListView() {
        chatRoomListAdapter_ = new ChatRoomListAdapter(baseApp);
        chatRoomLV_ = (ListView)baseApp.findViewById(R.id.chatroomlist);
        chatRoomLV_.setAdapter(chatRoomListAdapter_);
        chatRoomLV_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                    long id) {
            	
            	
            	// While the user is in a room, joining another one first needs the user's
            	// confirmation; with no room, the tap joins at once.
            	if (manager.chatRoom != null) {
            		
            		final ChatRoom newChatRoom = chatRoomListAdapter_.getRoom(position);
            		
            		// Tapping the room already joined only switches to the chat room stage and
            		// sends no join request.
            		if( manager.chatRoom.getId().equals( newChatRoom.getId() ) )
            		{
            			baseApp.showView(ViewStage.STAGE_CHAT_ROOM);
            			return;
            		}
            		
        	        final Dialog dlg = StyledConfirmDialog.create(baseApp.getString(R.string.leave_chat_room), baseApp.getString(R.string.leave_chat_room_join_new), baseApp);

        	        StyledConfirmDialog.yesButton(
        	        		dlg,
        	        		EmoDepot.getInstance().getSysImageString("{check}" + baseApp.getString(R.string.yes)),
        	        		new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									
									// The tapped room is looked up again when the dialog is confirmed,
									// since a refresh in the meantime may have moved or dropped it.
									onJoiningChatRoom(chatRoomListAdapter_.ids_.indexOf(newChatRoom.getId()));
									dlg.dismiss();
								}
							}
        	        );

        	        StyledConfirmDialog.noButton(
        	        		dlg,
        	        		EmoDepot.getInstance().getSysImageString("{close}" + baseApp.getString(R.string.no)),
        	        		null
        	        );

        	        dlg.show();
                } else {                	
                	onJoiningChatRoom(position);
                }
            }
        });
        
        updateChatRoomListTask_ = new Runnable() {
            public void run() {
                // Once the stage changes, the task returns without reposting, and viewWillShow()
                // starts it again.
                if (manager.viewStage == ViewStage.STAGE_CHAT_ROOM_LIST) {
                    // With a timer period T, a room missing from one reply stays listed until the
                    // next tick, up to T later, when this clean() removes it.
                    chatRoomListAdapter_.clean();
                    manager.updateChatRoomList();
                    BaseHandler.getInstance().postDelayed(updateChatRoomListTask_, BaseConfig.UPDATE_CHAT_ROOM_LIST_TIMER);
                }
            }
        };
    }

    @Override
    public void hide() {
        viewWillHide();
        view.setVisibility(View.GONE);

    }

    public void show() {
        viewWillShow();
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateView() {
    }

    public void viewWillHide() {
        MainChatView.getInstance().chatRoomsTopBtn_.setBackgroundResource(R.drawable.top_button_left);
    }

    public void viewWillShow() {
    	MainChatView.getInstance().chatRoomsTopBtn_.setBackgroundResource(R.drawable.top_button_left_clicked);
        // Starts the refresh loop right away, in place of one still pending from an earlier show.
        BaseHandler.getInstance().removeCallbacks(updateChatRoomListTask_);
        BaseHandler.getInstance().post(updateChatRoomListTask_);
    }

    @Override
    public void onDestroy() {
        chatRoomListAdapter_.clear();
    }

    /**
     * Position may be -1 when the confirmed room was dropped by a refresh; ids_.get(-1) throws
     * inside getItem, which returns null, so nothing happens.
     */
    public void onJoiningChatRoom(int position) {
        ChatRoom room = chatRoomListAdapter_.getRoom(position);
        if (room != null) {
            // Both counts arrive as strings. A room is full when the current count is at or above
            // the maximum; for example, 8 of 8 shows the full-room toast.
            int cp = Integer.parseInt(room.getCurrentPlayerNumber());
            int mp = Integer.parseInt(room.getMaxPlayerNumber());
            if (cp >= mp) {
                baseApp.toastS("{close}" + baseApp.getString(R.string.chat_room_full));
                return;
            }
            // Password rooms hand their ID to JoinChatRoomDialog; others are joined at once with
            // an empty password, behind a progress dialog.
            if (room.hasPW()) {
                JoinChatRoomDialog.getInstance().showJoinChatRoomDialog(room.getId());
            } else {
                BaseProgressDialog.showProgressDialog(baseApp.getString(R.string.join_chat_room), baseApp.getString(R.string.joining_chat_room));
                manager.joinChatRoom(room.getId(), "");
            }
        }
    }

    public void onLeavingChatRoom() {
        // No dialog is shown when the user is not in a room.
        if (manager.chatRoom == null) {
            return;
        }

        final Dialog dlg = StyledConfirmDialog.create(baseApp.getString(R.string.leave_chat_room), baseApp.getString(R.string.leave_chat_room_confirm), baseApp);

        // Only the yes button sends the leave request, after it shows a progress dialog.
        StyledConfirmDialog.yesButton(
        		dlg,
        		EmoDepot.getInstance().getSysImageString("{check}" + baseApp.getString(R.string.yes)),
        		new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						BaseProgressDialog.showProgressDialog(baseApp.getString(R.string.leave_chat_room), baseApp.getString(R.string.leaving_chat_room));
		                manager.leaveChatRoom();

						dlg.dismiss();
					}
				}
        );

        StyledConfirmDialog.noButton(
        		dlg,
        		EmoDepot.getInstance().getSysImageString("{close}" + baseApp.getString(R.string.no)),
        		null
        );
        
        dlg.show();
    }

    public class ChatRoomListAdapter extends BaseAdapter {
        public LayoutInflater inflater_;
        /**
         * ids_ and updatedFlags_ are parallel lists: index i of each refers to the same room, and
         * rooms_ holds the room for every ID in ids_.
         */
        public ArrayList<String> ids_;
        public ArrayList<Boolean> updatedFlags_;
        public Hashtable<String, ChatRoom> rooms_;

        public ChatRoomListAdapter(BaseApp context) {
            inflater_ = context.getLayoutInflater();
            ids_ = new ArrayList<String>();
            rooms_ = new Hashtable<String, ChatRoom>();
            updatedFlags_ = new ArrayList<Boolean>();
        }

        public int getCount() {
            // Uses rooms_.size(), which equals ids_.size() as long as addRoom, clean and clear
            // keep the collections in step.
            return rooms_.size();
        }

        /**
         * Any failure, such as an index outside ids_, is swallowed and yields null.
         */
        public Object getItem(int position) {
            Object res = null;
            try {
                res = rooms_.get(ids_.get(position));
            } catch (Exception e) {
            }
            return res;
        }

        public ChatRoom getRoom(int position) {
            return (ChatRoom)getItem(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A new ID is appended with its flag set. A known ID keeps its position, gets the new room
         * object and has its flag set again.
         */
        public void addRoom(ChatRoom r) {
            rooms_.put(r.getId(), r);
            int i = ids_.indexOf(r.getId());
            if (i == -1) {
                ids_.add(r.getId());
                updatedFlags_.add(true);
            } else {
                updatedFlags_.set(i, true);
            }
            notifyDataSetChanged();
        }
        

        // drops rooms not updated since the last call and resets the flags of the rest
        public void clean() {
            int i = 0;
            int len = updatedFlags_.size();
            Boolean flag;
            // After a removal, i and len are both decremented so the element that shifted into slot
            // i is checked next. For flags [T,F,T], the result is [F,F] and one room is removed.
            for (; i < len; i++) {
                flag = updatedFlags_.get(i);
                // A null flag ends the pass at once, without the final notifyDataSetChanged().
                if (flag == null) {
                    return;
                }
                if (!flag) {
                    rooms_.remove(ids_.get(i));
                    ids_.remove(i);
                    updatedFlags_.remove(i);
                    i--;
                    len--;
                } else {
                    updatedFlags_.set(i, false);
                }
            }
            notifyDataSetChanged();
        }

        public void clear() {
            rooms_.clear();
            ids_.clear();
            updatedFlags_.clear();
            notifyDataSetChanged();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // r is used below without a check, so getRoom must not return null for this position.
            ChatRoom r = getRoom(position);
            if (convertView == null) {
                convertView = inflater_.inflate(R.layout.single_chat_room, null);
            }

            View chatRoomBg      = convertView.findViewById(R.id.chatroom_bg);
            TextView chatRoomName = (TextView) convertView.findViewById(R.id.chatroom_name);
            TextView chatRoomType = (TextView) convertView.findViewById(R.id.chatroom_type);
            TextView chatRoomHost = (TextView) convertView.findViewById(R.id.chatroom_host);
            ImageView chatRoomLockIV  = (ImageView) convertView.findViewById(R.id.chatroom_lockimg);
            ImageView chatRoomJoinIV = (ImageView) convertView.findViewById(R.id.chatroom_joinroom);
            ImageView chatRoomImage = (ImageView) convertView.findViewById(R.id.chatroom_img);

            chatRoomType.setText(r.getType());
            chatRoomName.setText(r.getName());
            if (r.hasPW()) {
                chatRoomLockIV.setImageResource(R.drawable.lock);
            } else {
                chatRoomLockIV.setImageResource(R.drawable.blank);
            }

            chatRoomHost.setText(r.getHost());

            // The current room gets the highlight background and no join icon; other rooms get the
            // available background and a visible join icon.
            if (manager.chatRoom != null && r.getId().equals(manager.chatRoom.getId())) {
            	chatRoomImage.setImageResource(R.drawable.chat_room_icon);
                chatRoomBg.setBackgroundResource(BaseConfig.BG_SINGLE_ROOM_HIGHLIGHT);
                chatRoomJoinIV.setVisibility(View.INVISIBLE);
            } else {
            	chatRoomImage.setImageResource(R.drawable.chat_room_icon);
                chatRoomBg.setBackgroundResource(BaseConfig.BG_SINGLE_ROOM_AVAILABLE);
                chatRoomJoinIV.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }
}
