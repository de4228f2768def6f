/*
 * Shows the saved accounts as a list where the user can log in to one, remove one, or open the
 * account center to add one. AccountListPanel owns an AccountAdapter that rebuilds AccountItem
 * rows from AccountHistoryStore, and each recycled row view carries an AccountRowHolder that sets
 * its controls from the item and the edit mode and handles the row's taps. Expansion state lives
 * on the AccountItem, so bind can restore the header rotation and delete button when a view is
 * reused. Login and delete calls go to AccountManager with callbacks that hide the loading
 * indicator and then exit, reload or update the list.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdLoginConfig;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AccountListPanel extends NdFrameInnerContent implements View.OnClickListener {

	/**
	 * Keys for callbacks registered through addCallback; ACTION_ADD_ACCOUNT is the key used while
	 * the account list is being fetched.
	 */
	private static final int ACTION_ADD_ACCOUNT = 1;
	private static final int ACTION_AUTO_LOGIN = 4;
	private static final int ACTION_REMOVE_ACCOUNT = 5;

	/**
	 * Static entry that asks ActivityRouter to show a page by its numeric id, with no extra data.
	 */
	public static void openAccountPage() {
		ActivityRouter.showPage(1015, null);
	}

	/**
	 * One list row: the account name, whether it matched the current account when reload built it,
	 * and whether its delete button is open in edit mode.
	 */
	class AccountItem {
		private String name;
		private boolean current;
		private boolean expanded;
		
		public AccountItem(String name, boolean isCurrent) {
			this.name = name;
			this.current = isCurrent;
			this.expanded = false;
		}
		
		public void setExpanded(boolean expanded) {
			this.expanded = expanded;
		}
		
		public boolean isCurrent() {
			return current;
		}
		
		public String getName() {
			return name;
		}
		
		public boolean isExpanded() {
			return expanded;
		}
	}

	/**
	 * Feeds the ListView from an in-memory Vector rebuilt by reload; editMode decides which
	 * controls every row shows.
	 */
	class AccountAdapter extends BaseAdapter {

		private static final int MAX_ACCOUNTS = 10;
		private boolean editMode;
		/**
		 * Capacity is MAX_ACCOUNTS plus one; only reload adds to it, and it asks the store for at
		 * most MAX_ACCOUNTS names.
		 */
		private Vector<AccountItem> items = new Vector<AccountItem>(MAX_ACCOUNTS + 1);

		public AccountItem getAccount(int position) {
			return items.get(position);
		}

		/**
		 * Resets the flag on every item, including items whose rows are scrolled off screen and so
		 * cannot be reached by toggleExpand.
		 */
		private void clearExpanded() {
			for (AccountItem iter : items) {
				iter.setExpanded(false);
			}
		}

		/**
		 * Leaves exactly this item expanded and redraws so bind applies the new state.
		 */
		public void select(AccountItem item) {
			this.clearExpanded();
			item.setExpanded(true);
			notifyDataSetChanged();
		}
		
		/**
		 * Drops the name from AccountHistoryStore first, then removes only the first matching row;
		 * the list is redrawn even when no row matched.
		 */
		public void removeByName(String name) {
			AccountHistoryStore.remove(getContext(), name, true);
			for (int i = 0; i < items.size(); i++) {
				AccountItem item = items.elementAt(i);
				if (item.getName().equals(name)) {
					items.remove(i);
					break;
				}
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Rebuilds rows in the order the store returns them; with notify false the caller must
		 * call notifyDataSetChanged itself.
		 */
		public void reload(boolean notify) {
			items.clear();
			
			String currentAccount = AccountManager.getInstance().getCurrentAccount();
			// Turns a null current account into an empty string so both getAccounts and the equals
			// test receive a non-null name.
			if (TextUtils.isEmpty(currentAccount)) {
				currentAccount = "";
			}
			List<String> account = AccountHistoryStore.getAccounts(getContext(), currentAccount, true, MAX_ACCOUNTS);
			for (String a : account) {
				boolean current = a.equals(currentAccount);
				items.add(new AccountItem(a, current));
			}
			
			if (notify) {
				notifyDataSetChanged();
			}
		}

		public boolean isEditMode() {
			return editMode;
		}

		/**
		 * Switching mode collapses every item, so rows always enter or leave edit mode with their
		 * delete buttons closed.
		 */
		public void setEditMode(boolean editMode) {
			this.editMode = editMode;
			this.clearExpanded();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getAccount(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Row views are recycled, so a holder is created once per inflated view and kept as its
		 * tag, and bind then points it at whichever item this position now holds.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = View.inflate(getContext(), Res.LayoutIds.account_list_item, null);
			}
			if (convertView.getTag() == null) {
				convertView.setTag(new AccountRowHolder(convertView));
			}
			AccountRowHolder holder = (AccountRowHolder) convertView.getTag();
			AccountItem item = getAccount(position);
			holder.bind(item, this.editMode);
			return convertView;
		}

	}

	/**
	 * Wires one row's toggle header, delete and login controls; its item field changes each time
	 * the recycled view is rebound.
	 */
	class AccountRowHolder implements View.OnClickListener {

		View headerView;
		TextView nameView;
		View deleteView;
		View loginView;
		View arrowView;
		NdMiscCallbackListener.OnLoginProcessListener loginListener;
		
		AccountItem item;
		
		private RotateAnimation expandAnimation;
		private RotateAnimation collapseAnimation;
		private TranslateAnimation slideInAnimation;
		private TranslateAnimation slideOutAnimation;

		public AccountRowHolder(View view) {
			headerView = view.findViewById(Res.IdRes.item_toggle);
			headerView.setOnClickListener(this);
			
			nameView = (TextView) view.findViewById(Res.IdRes.item_name);
			
			deleteView = view.findViewById(Res.IdRes.item_delete);
			deleteView.setOnClickListener(this);
			
			loginView = view.findViewById(Res.IdRes.item_login);
			loginView.setOnClickListener(this);
			
			arrowView = view.findViewById(Res.IdRes.item_current);
			
			this.initAnimations();
		}
		
		/**
		 * The arrow rotations keep their end angle through fill-after, so an expanded header stays
		 * turned 90 degrees; the slide animations move the delete button in from, or out to, one
		 * full own width to the right and do not fill after.
		 */
		protected void initAnimations() {
			expandAnimation = new RotateAnimation(0, 90,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			expandAnimation.setInterpolator(new LinearInterpolator());
			expandAnimation.setDuration(250);
			expandAnimation.setFillAfter(true);
			
			collapseAnimation = new RotateAnimation(90, 0f, 
					RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			collapseAnimation.setInterpolator(new LinearInterpolator());
			collapseAnimation.setDuration(250);
			collapseAnimation.setFillAfter(true);
			
			slideInAnimation = new TranslateAnimation(
					RotateAnimation.RELATIVE_TO_SELF, 1f,
					RotateAnimation.RELATIVE_TO_SELF, 0f, 
					RotateAnimation.RELATIVE_TO_SELF, 0f, 
					RotateAnimation.RELATIVE_TO_SELF, 0f);
			slideInAnimation.setInterpolator(new LinearInterpolator());
			slideInAnimation.setDuration(250);
			
			slideOutAnimation = new TranslateAnimation(
					RotateAnimation.RELATIVE_TO_SELF, 0f,
					RotateAnimation.RELATIVE_TO_SELF, 1f, 
					RotateAnimation.RELATIVE_TO_SELF, 0f, 
					RotateAnimation.RELATIVE_TO_SELF, 0f);
			slideOutAnimation.setInterpolator(new LinearInterpolator());
			slideOutAnimation.setDuration(250);
		}
		
		// 当前账号不显示删除和登录按钮，只显示标记
		public void bind(AccountItem item, boolean editMode) {
			// Stored so the click handlers act on the account this view currently shows.
			this.item = item;
			
			boolean current = item.isCurrent();
			// Outside edit mode the header takes no space; in edit mode it shows for other
			// accounts and stays INVISIBLE, still holding its space, for the current one.
			headerView.setVisibility(editMode ? (current ? View.INVISIBLE : View.VISIBLE) : View.GONE);
			headerView.clearAnimation();
			// An expanded item gets the expand rotation reattached, whose fill-after state keeps
			// the arrow turned after a rebind.
			if (item.isExpanded()) {
				headerView.setAnimation(expandAnimation);
			}
			
			nameView.setText(item.getName());
			
			// In edit mode the delete button shows only for expanded items; the next line then
			// hides it for the current account in either mode.
			deleteView.setVisibility(editMode ? (item.isExpanded() ? View.VISIBLE : View.INVISIBLE) : View.INVISIBLE);
			deleteView.setVisibility(current ? View.INVISIBLE : deleteView.getVisibility());
			deleteView.clearAnimation();
			
			// Login shows only outside edit mode, and the next line hides it for the current
			// account.
			loginView.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
			loginView.setVisibility(current ? View.INVISIBLE : loginView.getVisibility());
			
			arrowView.setVisibility(current ? View.VISIBLE : View.GONE);
		}
		
		// 有保存的密码时先自动登录，否则直接进入登录流程
		public void login() {
			// Keeps the global login process listener so each finish handler below can put it back
			// after startLogin.
			loginListener = NdMiscCallbackListener.loginProcessListener;
			
			AccountInfo accountInfo = AccountHistoryStore.getInstance(getContext()).findAccount(item.getName());
			// Without a saved password the interactive login starts at once; success exits the
			// screen, failure reloads the list.
			if (accountInfo == null || TextUtils.isEmpty(accountInfo.getPassword())) {
				AccountLoginHelper.getInstance().startLogin(getContext(), true, item.getName(), 
						new NdMiscCallbackListener.OnLoginProcessListener() {
					@Override
					public void finishLoginProcess(int errorCode) {
						NdMiscCallbackListener.setLoginProcessListener(loginListener);
						LoginResultReporter.report(1, errorCode);
						if (errorCode == 0) {
							ActivityRouter.exit();
						} else {
							if (null != adapter) {
								adapter.reload(true);
							}
						}
					}
				});
			} else {
				// Proceeds only while getCallback finds nothing under ACTION_AUTO_LOGIN; the
				// callback calls removeCallback for that key when it fires.
				if (getCallback(ACTION_AUTO_LOGIN) == null) {
					NdCallbackListener<Object> loginCallback = new NdCallbackListener<Object>() {
						@Override
						public void callback(int ret, Object data) {
							removeCallback(ACTION_AUTO_LOGIN);
							showLoading(false);
							// A failed saved-password login falls back to the same interactive
							// login as the branch above.
							if (ret == 0) {
								LoginSession.getInstance().onLoginSuccess();
								LoginResultReporter.report(1, ret);
								ActivityRouter.exit();
							} else {
								AccountLoginHelper.getInstance().startLogin(getContext(), true, item.getName(), 
									new NdMiscCallbackListener.OnLoginProcessListener() {
									@Override
									public void finishLoginProcess(int errorCode) {
										NdMiscCallbackListener.setLoginProcessListener(loginListener);
										LoginResultReporter.report(1, errorCode);
										System.out.println("finishLoginProcess: " + errorCode);
										if (errorCode == 0) {
											System.out.println("exit");
											ActivityRouter.exit();
										} else {
											System.out.println("refresh");
											if (null != adapter) {
												adapter.reload(true);
											}
										}
									}
								});
							}
						}
					};
					// The callback is registered under ACTION_AUTO_LOGIN before the request goes
					// out, and the stored user name and password drive an automatic login with
					// password saving on.
					showLoading(false);
					addCallback(ACTION_AUTO_LOGIN, loginCallback, true);
					showLoading(true);
					NdLoginConfig config = new NdLoginConfig();
					config.setAutoLogin(true);
					config.setSavePassword(true);
					config.setPassword(accountInfo.getPassword());
					config.setUserName(accountInfo.getUserName());
					AccountManager.getInstance().login(config, getContext(), loginCallback, NdMiscCallbackListener.loginProcessListener);
				}
			}
		}

		/**
		 * Finishes a delete: on success the row is removed from the store and the list through
		 * removeByName, otherwise the error is shown.
		 */
		class RemoveCallback extends NdCallbackListener<Object> {
			
			private String accountName;
			
			public RemoveCallback(String name) {
				this.accountName = name;
			}
			
			@Override
			public void callback(int ret, Object data) {
				showLoading(false);
				if (ret == 0) {
					adapter.removeByName(this.accountName);
				} else {
					ErrorHelper.showError(this, getContext(), ret);
				}
			}
		}
		
		/**
		 * The name is captured now and passed to the callback, so a later rebind of this holder
		 * does not change which account is removed.
		 */
		public void deleteAccount() {
			String name = item.getName();
			RemoveCallback callback = new RemoveCallback(name);
			showLoading(false);
			addCallback(ACTION_REMOVE_ACCOUNT, callback, true);
			showLoading(true);
			AccountManager.getInstance().deleteAccount(name, getContext(), callback);
		}
		
		/**
		 * Walks only the visible child views, animating closed any other expanded row, then
		 * clearExpanded resets off-screen items before this one expands.
		 */
		public void toggleExpand() {
			if (item.isExpanded()) {
				this.collapse();
			} else {
				int chs = accountList.getChildCount();
				for (int i = 0; i < chs; i++) {
					View ch = accountList.getChildAt(i);
					Object holderObj = ch.getTag();
					// Skips this holder so its own state is decided by the expand below.
					if (holderObj == this) {
						continue;
					}
					if (holderObj instanceof AccountRowHolder) {
						AccountRowHolder holder = (AccountRowHolder) holderObj;
						if (holder.item.isExpanded()) {
							holder.collapse();
						}
					}
				}
				adapter.clearExpanded();
				this.expand();
			}
		}
		
		/**
		 * Changes the views directly without notifyDataSetChanged so only this row animates; the
		 * item flag lets a later bind show the same state. The delete button is made visible
		 * before the slide-in so the animation can be drawn.
		 */
		public void expand() {
			headerView.clearAnimation();
			headerView.startAnimation(expandAnimation);
			
			deleteView.setVisibility(View.VISIBLE);
			deleteView.clearAnimation();
			deleteView.startAnimation(slideInAnimation);
			
			item.setExpanded(true);
		}
		
		public void collapse() {
			headerView.clearAnimation();
			headerView.startAnimation(collapseAnimation);
			
			deleteView.clearAnimation();
			deleteView.startAnimation(slideOutAnimation);
			deleteView.setVisibility(View.INVISIBLE);
			
			item.setExpanded(false);
		}
		
		@Override
		public void onClick(View v) {
			if (v == headerView) {
				toggleExpand();
			} else if (v == loginView) {
				login();
			} else if (v == deleteView) {
				deleteAccount();
			}
		}
		
	}

	public AccountListPanel(Context context) {
		super(context);
	}

	private Button addButton;
	private Button editButton;
	private AccountAdapter adapter;
	private ListView accountList;

	/**
	 * If the store is already loaded the adapter only reloads; otherwise accounts are fetched with
	 * a loading indicator, and the adapter reloads when the fetch returns 0.
	 */
	private void loadAccountList() {
		if (AccountHistoryStore.isLoaded()) {
			if (null != adapter) {
				adapter.reload(true);
			}
			return;
		}
		NdCallbackListener<ArrayList<String>> callback = new NdCallbackListener<ArrayList<String>>() {

			@Override
			public void callback(int ret, ArrayList<String> data) {
				showLoading(false);
				if (ret == 0) {
					adapter.reload(true);
				} else {
					ErrorHelper.showError(this, getContext(), ret);
				}
			}
		};
		showLoading(false);
		addCallback(ACTION_ADD_ACCOUNT, callback, true);
		showLoading(true);
		AccountManager.getInstance().fetchAccounts(getContext(), callback);
	}

	@Override
	protected void initFrame() {
		// Turns off the frame's title bar, back button, right button, bottom bar and scrolling.
		titleBarVisible = false;
		backButtonVisible = false;
		title = "";
		rightButtonEnabled = false;
		rightButtonText = "";
		rightButtonListener = null;
		showBottomBar = false;
		scrollable = false;
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(Res.LayoutIds.account_list, null);
	}

	@Override
	protected void initViews(View root) {
		addButton = (Button) root.findViewById(Res.IdRes.btn_add_account);
		addButton.setOnClickListener(this);
		
		editButton = (Button) root.findViewById(Res.IdRes.btn_edit);
		editButton.setText(Res.ResString.edit);
		editButton.setOnClickListener(this);
		
		accountList = (ListView) root.findViewById(Res.IdRes.list_accounts);
		adapter = new AccountAdapter();
		accountList.setAdapter(adapter);
	}

	@Override
	protected void onShow(boolean needSave, int models) {
		// Only a needSave show with an unloaded store starts a fetch; the adapter is reloaded
		// every time from whatever the store holds now, and the fetch callback reloads again on
		// success.
		if (needSave) {
			if (!AccountHistoryStore.isLoaded()) {
				loadAccountList();
			}
		}
		if (null != adapter) {
			adapter.reload(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == addButton) {
			ActivityRouter.openAccountCenter(false);
		} else if (v == editButton) {
			// The label is read back from the adapter after toggling so it matches the mode in
			// effect: done while editing, edit otherwise.
			boolean editing = adapter.isEditMode();
			adapter.setEditMode(!editing);
			editing = adapter.isEditMode();
			editButton.setText(editing ? Res.ResString.done : Res.ResString.edit);
		}
	}

}
