/*
 * Runs the mail list screen: a ListView over an inner adapter that keeps mails by ID plus an
 * ordered ID list, with at most one row expanded to show its detail. Tapping a row toggles that
 * row, asks the Manager for the body the first time it is empty, and marks an unread mail read.
 * The buttons ask the Manager for all mail heads or, after confirmation, to remove all mail. The
 * adapter's addMailHead, setMailContent and removeMail change the data, and each refresh redraws
 * the rows and, through updateView, switches between the list and the empty-list text. init builds
 * the single instance kept in SingletonMap, and the field initializers and constructor look up
 * views by id and use them at once, so init must run after the layout holding those ids is set.
 */
package baseapp.gphone.main.view.chat;

import android.app.Activity;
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
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.MailToClientData;
import baseapp.gphone.main.data.MyProfileData;
import baseapp.gphone.main.data.UserPower;
import baseapp.gphone.main.dialog.BaseProgressDialog;
import baseapp.gphone.main.dialog.StyledConfirmDialog;
import baseapp.gphone.main.util.EmoDepot;
import baseapp.gphone.main.view.IBaseView;
import baseapp.gphone.main.view.TopBarView;

import java.util.ArrayList;
import java.util.Hashtable;

public class MailListView implements IBaseView {
	public BaseApp baseApp = BaseApp.getInstance();
	public Manager manager = Manager.getInstance();

	/**
	 * Field initializers run before the constructor body, so mailLV_ and mailAdapter_ already
	 * exist when the constructor calls setAdapter.
	 */
	public View view = baseApp.findViewById(R.id.mail_view);
	public MailAdapter mailAdapter_ = new MailAdapter(baseApp);
	public ListView mailLV_ = (ListView) baseApp.findViewById(R.id.mail_list);
	public Button mailShowBtn_, mailRemoveAllBtn_;
	public TextView mailListEmptyTV_;

	public static MailListView getInstance() {
		return (MailListView) SingletonMap.getInstance().get(
				MailListView.class);
	}

	public static void init() {
		MailListView instance = new MailListView();
		SingletonMap.getInstance().set(instance);
	}

	private MailListView() {
		mailLV_.setAdapter(mailAdapter_);
		mailLV_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The view parameter here is the tapped row, not the outer screen field of the
				// same name.
				View mailDetailView = view.findViewById(R.id.mail_detail);
				// A visible detail means this row is the open one, so a second tap closes it and
				// -1 records that no row is open.
				if (mailDetailView.isShown()) {
					mailDetailView.setVisibility(View.GONE);
					// This triggers a refresh in which getView rebuilds every row and opens only
					// the row at the stored position, which keeps a single row open.
					mailAdapter_.setMailOpeningPosition(-1);
				} else {
					MailToClientData mail = mailAdapter_.getMail(position);
					// the content is fetched on first open
					if (mail.getField(MailToClientData.CONTENT).equals("")) {
						BaseProgressDialog.showProgressDialog(baseApp
								.getString(R.string.download_mail), baseApp
								.getString(R.string.downloading_mail));
						// setMailContent later fills CONTENT for the mail whose ID is s[0], and
						// the row then shows that text instead of the loading text.
						manager.getMailContent(mail.getField(MailToClientData.ID));
					}
					if (mail.getField(MailToClientData.STATE).equals(MailToClientData.UNREAD)) {
						// The state only changes locally here; the row's icon and background
						// change on the refresh that setMailOpeningPosition starts below.
						mail.setField(MailToClientData.STATE, MailToClientData.READ);
					}
					mailDetailView.setVisibility(View.VISIBLE);
					mailAdapter_.setMailOpeningPosition(position);
				}
			}
		});

		mailShowBtn_ = (Button) baseApp.findViewById(R.id.mail_show);
		mailShowBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseProgressDialog.showProgressDialog(baseApp
						.getString(R.string.download_mail), baseApp
						.getString(R.string.downloading_mail));
				// addMailHead skips IDs it already holds, so pressing this again adds rows only
				// for new heads.
				manager.getAllMailHead();
			}
		});

		mailRemoveAllBtn_ = (Button) baseApp.findViewById(R.id.mail_remove_all);
		mailRemoveAllBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dlg = StyledConfirmDialog.create(baseApp
						.getString(R.string.remove_all_mails_title), baseApp
						.getString(R.string.remove_all_mails_content), baseApp);
				StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance()
						.getSysImageString("{check}" + baseApp.getString(R.string.yes)),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								manager.removeAllMail();
								// The local list is emptied straight away, without waiting for any
								// reply to the removal request.
								mailAdapter_.removeAllMail();
								dlg.dismiss();
							}
						});
				StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance()
						.getSysImageString("{close}" + baseApp.getString(R.string.no)),
						null);
				dlg.show();
			}
		});
		// updateView reads this field, so nothing earlier in the constructor may start a list
		// refresh.
		mailListEmptyTV_ = (TextView) baseApp
				.findViewById(R.id.mail_list_empty);
	}

	/**
	 * Maps a row position to an ID through ids_ and then to the mail through mails_, so both
	 * collections must change together; mailOpeningPosition_ is the index of the expanded row, or
	 * -1 when none is.
	 */
	public class MailAdapter extends BaseAdapter {
		public LayoutInflater inflater_;
		public ArrayList<String> ids_;
		public Hashtable<String, MailToClientData> mails_;
		public int mailOpeningPosition_;
		public int unReadMailCount_;

		public MailAdapter(Activity context) {
			super();
			inflater_ = context.getLayoutInflater();
			ids_ = new ArrayList<String>();
			mails_ = new Hashtable<String, MailToClientData>();
			mailOpeningPosition_ = -1;
			unReadMailCount_ = 0;
		}

		/**
		 * notifyDataSetChanged makes the ListView call getView again for the visible rows, then
		 * updateView shows or hides the empty-list text from the new count.
		 */
		public void updateListView() {
			notifyDataSetChanged();
			MailListView.this.updateView();
		}

		public int getMailOpeningPosition() {
			return mailOpeningPosition_;
		}

		public void setMailOpeningPosition(int pos) {
			mailOpeningPosition_ = pos;
			updateListView();
		}

		@Override
		public int getCount() {
			return ids_ == null ? 0 : ids_.size();
		}

		@Override
		public Object getItem(int position) {
			Object o = null;
			try {
				// A position out of range, or an ID missing from mails_, gives null instead of an
				// exception, so getMail can return null and getView checks for it before filling a
				// row.
				o = mails_.get(ids_.get(position));
			} catch (Exception e) {
			}
			return o;
		}

		public MailToClientData getMail(int position) {
			return (MailToClientData) getItem(position);
		}

		/**
		 * Duplicates are found by s[0], so s[0] must be the same ID the new MailToClientData
		 * reports in its ID field.
		 */
		public void addMailHead(String[] s) {
			MailToClientData mail = mails_.get(s[0]);
			if (mail == null) {
				MailToClientData newMail = new MailToClientData(s);
				mails_.put(newMail.getField(MailToClientData.ID), newMail);
				// Inserting at index 0 shows the newest head first. It also moves every row down
				// one, so an open position moves down with its row.
				ids_.add(0, newMail.getField(MailToClientData.ID));
				// For example, with the row at index 2 open, one new head makes the same row index
				// 3.
				if (mailOpeningPosition_ >= 0) mailOpeningPosition_++;
				// Only a newly added unread head turns the top bar mail button to its unread
				// image; heads already held never change it.
				if (newMail.getField(MailToClientData.STATE).equals(MailToClientData.UNREAD)) {
					TopBarView.getInstance().setMailBtnBackgroundResource(
							R.drawable.bar_mail_unread_btn);
				}
			}
			// The refresh runs even when the head was a duplicate and nothing changed.
			updateListView();
		}

		/**
		 * s[0] is the mail ID and s[1] the body; an unknown ID is ignored and causes no refresh.
		 */
		public void setMailContent(String[] s) {
			MailToClientData mail = mails_.get(s[0]);
			if (mail != null) {
				mail.setField(MailToClientData.CONTENT, s[1]);
				updateListView();
			}
		}

		public void removeMail(int position) {
			try {
				// The ID is read before removal because removing by position shifts every later
				// row up one.
				String id = ids_.get(position);
				mails_.remove(id);
				ids_.remove(position);
				// Positions after the removed row shift, so the open row is closed instead of
				// letting it point at a different mail; a bad position throws before anything is
				// removed.
				setMailOpeningPosition(-1);
				updateListView();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public synchronized void removeAllMail() {
			try {
				mails_.clear();
				ids_.clear();
				setMailOpeningPosition(-1);
				updateListView();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Unlike removeAllMail, this keeps mailOpeningPosition_; onDestroy uses it to drop all
		 * mail data.
		 */
		public void clear() {
			mails_.clear();
			ids_.clear();
			updateListView();
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so it changes whenever a head is inserted at the top.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// convertView is ignored, so every refresh inflates a fresh row and attaches new
			// listeners.
			View view = inflater_.inflate(R.layout.single_mail, null);
			MailToClientData mail = getMail(position);
			ImageView readIV = (ImageView) view.findViewById(R.id.mail_read);
			TextView titleTV = (TextView) view.findViewById(R.id.mail_title);
			TextView fromTV = (TextView) view.findViewById(R.id.mail_from);
			TextView dateTV = (TextView) view.findViewById(R.id.mail_date);
			TextView contentTV = (TextView) view.findViewById(R.id.mail_content);
			View mailDetailView = view.findViewById(R.id.mail_detail);
			Button replyBtn = (Button) view.findViewById(R.id.mail_reply);
			Button friendBtn = (Button) view.findViewById(R.id.mail_add_friend);
			Button deleteBtn = (Button) view.findViewById(R.id.mail_delete);
			// Each button carries its row's mail as a tag, and the listener reads it back at click
			// time.
			replyBtn.setTag(mail);
			replyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MailToClientData mail = (MailToClientData) v.getTag();
					// Mail from "system" cannot be answered; any other sender opens the compose
					// screen with "re: " plus the title and an empty body.
					if (!mail.getField(MailToClientData.FROM_ID).equals("system")) {
						NewMailView.getInstance().createMail(
								mail.getField(MailToClientData.FROM_ID),
								mail.getField(MailToClientData.FROM_DISPLAY_NAME),
								mail.getField(MailToClientData.FROM_AVATAR),
								baseApp.getString(R.string.re) + ": " + mail.getField(MailToClientData.TITLE), "");
					} else {
						baseApp.toastS("{close}"+baseApp.getString(R.string.cannot_mail_to_system));
					}
				}
			});
			friendBtn.setTag(mail);
			friendBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MailToClientData mail = (MailToClientData) v.getTag();
					// Adding yourself, "system", or a sender whose role (FROM_POWER) is at least
					// SUPER_ADMIN is refused. FROM_POWER must hold an integer, or parseInt throws.
					if (mail
							.getField(MailToClientData.FROM_ID)
							.equals(
									manager.getMyProfile().getField(
											MyProfileData.UID))) {
						baseApp.toastS("{close}"+baseApp.getString(R.string.friend_add_not_self));
					} else if (mail.getField(MailToClientData.FROM_ID).equals(
							"system")
							|| UserPower.equalsOrLargerThanRole(Integer
									.parseInt(mail
											.getField(MailToClientData.FROM_POWER)),
									UserPower.SUPER_ADMIN)) {
						baseApp.toastS("{close}"+baseApp.getString(R.string.friend_add_not_admin));
					} else {
						// The progress dialog is shown after the friend request is sent.
						manager.addFriend(mail
								.getField(MailToClientData.FROM_ID));
						BaseProgressDialog.showProgressDialog(baseApp
								.getString(R.string.add_friend), baseApp
								.getString(R.string.adding_friend));
					}
				}
			});
			deleteBtn.setTag(mail);
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final MailToClientData mail = (MailToClientData) v.getTag();
					final Dialog dlg = StyledConfirmDialog.create(
							baseApp.getString(R.string.remove_mail), baseApp.getString(
									R.string.remove_mail_confirm), baseApp);
					StyledConfirmDialog.yesButton(dlg, EmoDepot.getInstance()
							.getSysImageString("{check}" + baseApp.getString(R.string.yes)),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									BaseProgressDialog.showProgressDialog(
											baseApp.getString(R.string.remove_mail),
											baseApp.getString(R.string.removing_mail));
									// Only the removal request is sent here; the row stays until
									// the adapter's removeMail drops it.
									manager.removeMail(mail
											.getField(MailToClientData.ID));
									dlg.dismiss();
								}
							});
					StyledConfirmDialog.noButton(dlg, EmoDepot.getInstance()
							.getSysImageString("{close}" + baseApp.getString(R.string.no)),
							null);
					dlg.show();
				}
			});

			if (mail != null) {
				// A state that is neither READ nor UNREAD keeps the layout's default icon and
				// background.
				if (mail.getField(MailToClientData.STATE).equals(MailToClientData.READ)) {
					readIV.setImageResource(R.drawable.mail_read);
					view.findViewById(R.id.mail_bg).setBackgroundResource(
							BaseConfig.BG_SINGLE_EMAIL_READ);
				} else if (mail.getField(MailToClientData.STATE).equals(MailToClientData.UNREAD)) {
					readIV.setImageResource(R.drawable.mail_unread);
					view.findViewById(R.id.mail_bg).setBackgroundResource(
							BaseConfig.BG_SINGLE_EMAIL_UNREAD);
				}

				titleTV.setText(mail.getField(MailToClientData.TITLE));
				fromTV.setText(baseApp.getString(R.string.from) + ": "
						+ mail.getField(MailToClientData.FROM_DISPLAY_NAME));
				dateTV.setText(mail.getField(MailToClientData.CREATE_TIME));
				// A mail never opened has an empty CONTENT field, and shows the loading text.
				if (mail.getField(MailToClientData.CONTENT) != null && !mail.getField(MailToClientData.CONTENT).equals(""))
					contentTV.setText(EmoDepot.getInstance().getSysImageString(
							mail.getField(MailToClientData.CONTENT)));
				else {
					contentTV.setText(EmoDepot.getInstance().getSysImageString(
							"{clock}" + baseApp.getString(R.string.loading)));
				}

				// mailAdapter_ is this same adapter; only the row at the stored open position is
				// expanded, so the open row survives each rebuild.
				if (position == mailAdapter_.getMailOpeningPosition()) {
					mailDetailView.setVisibility(View.VISIBLE);
				} else {
					mailDetailView.setVisibility(View.GONE);
				}
			}
			parent.invalidate();
			return view;
		}
	}

	@Override
	public void viewWillShow() {
		MailListView.this.updateView();
		// This replaces any unread image that addMailHead put on the top bar mail button.
		TopBarView.getInstance().setMailBtnBackgroundResource(
				R.drawable.bar_on_mail_btn);
		MainChatView.getInstance().mailTopBtn_
				.setBackgroundResource(R.drawable.top_button_right_clicked);
	}

	@Override
	public void viewWillHide() {
		TopBarView.getInstance().setMailBtnBackgroundResource(
				R.drawable.bar_mail_btn);
		MainChatView.getInstance().mailTopBtn_
				.setBackgroundResource(R.drawable.top_button_right);
	}

	@Override
	public void onDestroy() {
		mailAdapter_.clear();
	}

	@Override
	public void updateView() {
		if (mailAdapter_.getCount() == 0) {
			// INVISIBLE hides the list but keeps its space in the layout, while the empty-list
			// text takes its place.
			mailLV_.setVisibility(View.INVISIBLE);
			mailListEmptyTV_.setVisibility(View.VISIBLE);
		} else {
			mailLV_.setVisibility(View.VISIBLE);
			mailListEmptyTV_.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void show() {
		// viewWillShow runs first, so the empty state and button images are set before the screen
		// appears.
		viewWillShow();
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void hide() {
		viewWillHide();
		view.setVisibility(View.GONE);
	}
}
