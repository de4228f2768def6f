/*
 * Runs a login screen: it binds the login views, fills the username and password fields from the
 * saved login and the stored account history, lets the user pick or remove remembered accounts in
 * dialogs, sends credentials through AccountManager, and lays out a row of third-party platform
 * buttons. When onShow is called with fromBack set, it takes one of three paths: guest mode loads
 * only the platform list; account-list mode runs initAccountList, which ends in fillAccountFields;
 * any other mode runs autoLogin. Each asynchronous request first registers its callback with
 * addCallback under a request code, with showLoading turned on while it is pending. The password
 * field may hold PASSWORD_MASK in place of a stored password, and the login path swaps the real
 * stored password back in before sending.
 */
package com.nd.commplatform.pay.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdLoginConfig;
import com.nd.commplatform.entry.NdLoginStatus;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.pay.ui.Res.DimenRes;
import com.nd.commplatform.pay.ui.Res.DrawableRes;
import com.nd.commplatform.pay.ui.Res.IdRes;
import com.nd.commplatform.pay.ui.Res.LayoutIds;
import com.nd.commplatform.pay.ui.Res.ResString;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The view fields below are reassigned whenever initViews or buildContentView runs, and every
 * listener reads them through the outer instance at click time, so they always act on the current
 * layout.
 */
public class LoginPanel extends NdFrameInnerContent {

	/**
	 * Keys under which pending callbacks are registered with addCallback; LoginClickListener
	 * checks the REQUEST_LOGIN entry to refuse a second login while one is pending, and autoLogin
	 * registers under REQUEST_ACCOUNT_LIST.
	 */
	private static final int REQUEST_ACCOUNT_LIST 		= 1;
	private static final int REQUEST_PLATFORM_LIST 		= 2;
	private static final int REQUEST_LOGIN_AUTO			= 3;
	private static final int REQUEST_LOGIN				= 4;
	private static final int REQUEST_REMOVE_ACCOUNT		= 5;
	private static final int REQUEST_CLEAR_ACCOUNTS		= 6;
	
	/**
	 * Upper bound on the rows AccountAdapter reports through getCount, so the picker shows at most
	 * five accounts even though the adapter loads up to ten.
	 */
	private static final int MAX_VISIBLE_ACCOUNTS		= 5;
	
	private View closeView;
	private View helpButton;
	private View loginButton;
	private EditText userNameField;
	private EditText passwordField;
	private View accountListButton;
	private CheckBox autoLoginCheckBox;
	private LinearLayout thirdPartyContainer;
	private TextView resetPasswordView;
	
	private List<NdThirdPartyPlatform> thirdPartyPlatforms;
	/**
	 * Placeholder shown in the password field when the account store holds a non-empty password
	 * for the chosen username; LoginClickListener replaces it with the stored password before
	 * logging in.
	 */
	private static final String PASSWORD_MASK = "********";
	/**
	 * Saved login read in fillAccountFields; it stays null until then, so the login click and both
	 * dialogs check it for null before use.
	 */
	private NdLoginConfig loginConfig;
	/**
	 * Holds whichever account dialog was shown last, from either showAccountPicker or
	 * showAccountListDialog.
	 */
	private android.app.AlertDialog accountDialog;
	
	private ImageView iconView;
	private TextView hintView;
    
	/**
	 * Applies a fetched platform icon to its button, but only when the code is 0 and both the icon
	 * and its bitmap are non-null; in every other case the button keeps its current image.
	 */
	class IconLoader extends NdCallbackListener<NdIcon> {
		private NdThirdPartyPlatform platform;
		private ImageView iconImage;
		
		public IconLoader(ImageView iconImage, NdThirdPartyPlatform platform) {
			this.iconImage = iconImage;
			this.platform = platform;
		}
		
		@Override
		public void callback(final int code, final NdIcon ndIcon) {
			if (code == 0) {
				if (ndIcon != null) {
					NdIcon icon = ndIcon;
					if (icon.getImg() != null) {
						iconImage.setImageBitmap(icon.getImg());
					}
				}
			}
		}
		
	}
	
	/**
	 * The loader is registered with addCallback before the icon request is issued, the same order
	 * every request in this panel follows.
	 */
	private void loadPlatformIcon(
			NdThirdPartyPlatform platform, ImageView iconImage) {
		
		IconLoader callback = new IconLoader(iconImage, platform);
		addCallback(callback);
		
		AccountManager.getInstance().requestPlatformIcon(
				platform.getType(), platform.getCheckSum(), getContext(), 
				callback);
	}
	
	public LoginPanel(Context context) {
		super(context);
	}
	
    /**
     * Shared by initViews and buildContentView for the help button.
     */
    class SupportClickListener implements OnClickListener {
		public void onClick(View v) {
			HelpLauncher.launch();
		}
    }
	
	/**
	 * 自动登录
	 */
	private void autoLogin() {
		// Both outcomes hide the loading indicator; on success the flow continues into
		// initAccountList, on failure the error for the code is shown.
		NdCallbackListener<Object> callback = new NdCallbackListener<Object>() {
			public void callback(int code, Object total) {
				showLoading(false);
				
				if (code == 0) {
					initAccountList();
				} else {
					ErrorHelper.showError(this, getContext(), code);
				}
			}
		};
		
		// The indicator is reset, the callback registered, and only then the indicator shown. The
		// same three-step order appears in the platform, login and account-removal paths.
		showLoading(false);
		addCallback(REQUEST_ACCOUNT_LIST, callback, true);
		showLoading(true);
		
		AccountManager.getInstance().autoLogin(getContext(), callback);
	}

	/**
	 * 获取用户名列表
	 */
	private void initAccountList() {
		// When the history store has no names, the list is fetched from AccountManager; otherwise
		// the platforms are requested again and the fields are filled straight from the store.
		if (!AccountHistoryStore.hasAccountNames()) {
			
			NdCallbackListener<ArrayList<String>> callback = 
				new NdCallbackListener<ArrayList<String>>() {
				public void onAccountList(final int code, final ArrayList<String> accountList) {
                	// A nonzero code returns without showing an error and without touching the
                	// fields or the platform list.
                	if (code != 0) {
						return;
					}
                	
					// The platform list is requested only if no earlier request has set it,
					// including the empty list a failed request leaves behind.
					if (thirdPartyPlatforms == null) {
						loadThirdPartyPlatforms();
					}
					
					if (accountList != null) {
						fillAccountFields(accountList);
					}
            	}
				
				public void callback(final int code, final ArrayList<String> ndUserList) {
                    onAccountList(code, ndUserList);
                }
			};
			
			addCallback(REQUEST_ACCOUNT_LIST, callback, true);
			AccountManager.getInstance().requestAccounts(getContext(), callback);
		} else {
			loadThirdPartyPlatforms();
			fillAccountFields(AccountHistoryStore.getAccountNames());
		}
	}
	
	/**
	 * On success the list is passed through PlatformFilter before it is stored and rendered, so
	 * thirdPartyPlatforms only ever holds the filtered list.
	 */
	private void loadThirdPartyPlatforms() {
		NdCallbackListener<List<NdThirdPartyPlatform>> callback = 
			new NdCallbackListener<List<NdThirdPartyPlatform>>() {
            public void onPlatformList(final int code, final List<NdThirdPartyPlatform> list) {
				showLoading(false);
				
				if (code == 0) {
					thirdPartyPlatforms = list;
					PlatformFilter filter = new PlatformFilter(getContext());
					thirdPartyPlatforms = filter.filter(getContext(), thirdPartyPlatforms);
					showThirdPartyPlatforms(thirdPartyPlatforms);
				} else {
					// A failure stores an empty list instead of leaving null, so the null checks
					// in initAccountList's callback and in onShow do not request the list again.
					thirdPartyPlatforms = new Vector<NdThirdPartyPlatform>();
					ErrorHelper.showError(this, getContext(), code); 
				}
           	}
			
			public void callback(final int code, final List<NdThirdPartyPlatform> list) {
                onPlatformList(code, list);
            }
		};
		
		showLoading(false);
		addCallback(REQUEST_PLATFORM_LIST, callback, true);
		showLoading(true);
		
		AccountManager.getInstance().requestPlatformList(
				getContext(), callback);
	}
	
	/**
	 * The result comes from up to three steps, each able to override the last: the saved login or
	 * the first history name, then the intent extra, then a password chosen by looking the final
	 * username up in the account store.
	 */
	private void fillAccountFields(final List<String> accountList) {
		
		boolean savedLoginExists = false;
		loginConfig = AccountManager.getInstance().getSavedLogin(getContext());
		// The saved login counts only if its username appears in accountList; for example, a saved
		// user "a" with list ["b","c"] falls to the else branch, which clears the saved login and
		// shows "b".
		if (loginConfig != null 
				&& loginConfig.getUserName() != null) {
			savedLoginExists = 
				-1 != accountList.indexOf(loginConfig.getUserName());
		}
		
		if (savedLoginExists) {
			autoLoginCheckBox.setChecked(loginConfig.isAutoLogin());
			userNameField.setText(loginConfig.getUserName());
			passwordField.setText(loginConfig.getPassword());
		} else {
			AccountManager.getInstance().clearSavedLogin(getContext());
			autoLoginCheckBox.setChecked(true);
			if (accountList.size() > 0) {
				userNameField.setText(accountList.get(0));
			}
			passwordField.setText(null);
		}
		
		// A non-empty "intent_account" extra on the current activity replaces whatever username
		// was chosen above and blanks the password.
		if (ActivityRouter.getActivity() != null) {
			String account = 
				ActivityRouter.getActivity().getIntent().
				getStringExtra("intent_account");
			if (!TextUtils.isEmpty(account)) {
				userNameField.setText(account.trim());
				passwordField.setText(null);
						
				// This is true only when the extra was all whitespace, since a non-empty extra
				// that trims to "" leaves the field empty. For example, the extra "  " with list
				// ["x","y"] and last account "x" fills in "y".
				if (TextUtils.isEmpty(userNameField.getText().toString())) {
					// use the first account that is not the last one
					for (String name : accountList) {
						if (name.equals(AccountManager.getInstance().getLastAccount())) {
							continue;
						} else {
							userNameField.setText(name);
							break;
						}
					}
				}
			}
		}
		
		// The final password depends only on the account store: the mask if it holds a non-empty
		// password for the trimmed username, otherwise empty. This replaces any password copied
		// from loginConfig above.
		if (userNameField.getText() != null && !TextUtils.isEmpty(userNameField.getText())) {
			AccountStore accountStore = AccountHistoryStore.getStore(getContext());
			AccountInfo accountInfo = accountStore.findAccount(
					userNameField.getText().toString().trim());
			
			if (accountInfo == null) {
				passwordField.setText("");
			} else {
				if (TextUtils.isEmpty(accountInfo.getPassword())) {
					passwordField.setText("");
				} else {
					passwordField.setText(PASSWORD_MASK);
				}
			}
		}
		
		// Removes focus from the fields after they are filled.
		clearFocus();
	}
	
	/**
	 * While a REQUEST_LOGIN callback is registered, further taps do nothing; the callback removes
	 * that entry first, so a tap after the result can start a new login.
	 */
	class LoginClickListener implements OnClickListener {
		public void onClick(View v) {
			if (LoginPanel.this.getCallback(REQUEST_LOGIN) != null) {
				return;
			}
			
			NdCallbackListener<Object> callback = new NdCallbackListener<Object>() {
				public void callback(final int code, Object total) {
					
					LoginPanel.this.removeCallback(REQUEST_LOGIN);
					
					showLoading(false);
					
					// These two codes clear the password field before the result is handled below.
					if (code == -104 
							|| code == -114) {
						passwordField.setText("");
					}
					
					// On success a statistic is reported and the phone-binding step runs, and the
					// screen is closed only when that step reports it has finished.
					if( code == 0 ) {
						StatisticsReporter.report(1, code);
						
						PhoneBindManager.bindPhoneFrom(LoginPanel.this,
								new PhoneBindManager.ActionCallback() {
									@Override
									public void onFinished() {
										ActivityRouter.close();
									}
								}
						);	
						
					} else {
						ErrorHelper.showError(this, getContext(), code);
						// Only the failure branch re-enables the button that was disabled after
						// the request was sent.
						loginButton.setEnabled(true);
					}
				}
			};
			
			String username = userNameField.getText().toString();
			String password = passwordField.getText().toString();
			boolean autoLogin = autoLoginCheckBox.isChecked();
			// No request is made and the button stays enabled when validation fails.
			if (validateCredentials(username, password)) {
				showLoading(false);
				addCallback(REQUEST_LOGIN, callback, true);
				showLoading(true);
				
				// When both the username and password equal the saved login's values, the account
				// is logged in by name through loginWithAccount; any difference builds a fresh
				// config whose savePassword flag is always true.
				if (loginConfig != null && password != null && loginConfig.getPassword() != null
						&& password.equals(loginConfig.getPassword()) && loginConfig.getUserName() != null
						&& loginConfig.getUserName().equals(username)) {
					AccountManager.getInstance().loginWithAccount(username, true, autoLogin, 
							getContext(), callback, null);
				} else {
					NdLoginConfig loginConfig = new NdLoginConfig();
					loginConfig.setAutoLogin(autoLogin);
					loginConfig.setSavePassword(true);
					loginConfig.setPassword(password);
					loginConfig.setUserName(username);
					
					// The mask is replaced by the stored password only when the store holds a
					// non-empty one for this username, and that case also forces auto-login on
					// regardless of the checkbox.
					if (password.equals(PASSWORD_MASK)) {
						AccountStore accountStore = AccountHistoryStore.getStore(getContext());
						AccountInfo accountInfo = accountStore.findAccount(username);
						if (accountInfo != null
								&& !TextUtils.isEmpty(accountInfo.getPassword())) {
							loginConfig.setAutoLogin(true);
							loginConfig.setPassword(accountInfo.getPassword());
						}
					}
					
					AccountManager.getInstance().login(loginConfig, getContext(), callback, null);
				}
				
				// The button is disabled only after a request was sent, which blocks repeat taps
				// along with the REQUEST_LOGIN check.
				loginButton.setEnabled(false);
			}
		}
	}
	
	/**
	 * Validates the username/password pair and shows an error message to the 
	 * user if necessary.
	 * @param username The username to validate.
	 * @param password The password to validate.
	 * @return True if the username/password pair is validated.
	 */
	private boolean validateCredentials(String username, String password) {
		// The username is checked first, so at most one error is shown per call; neither value is
		// trimmed, so a username of spaces passes.
		boolean valid = true;
		
		if (username == null || username.length() == 0) {
			valid = false;
			ErrorHelper.showError(getContext(), ResString.nd_username_empty);
		} else if (password == null || password.length() == 0) {
			valid = false;
			ErrorHelper.showError(getContext(), ResString.nd_password_empty);
		}
		
		return valid;
	}
	
	/**
	 * Backs the account picker with history names loaded from the store, and handles the per-row
	 * remove buttons itself as their click listener. selectedAccount starts empty and marks the
	 * row that shows a check icon.
	 */
	class AccountAdapter extends ArrayAdapter implements OnClickListener {
		private NdFrameInnerContent parentContent;
		private List<String> accountNames;
		private String selectedAccount;
		private static final int MAX_LOADED_ACCOUNTS = 10;
		public AccountAdapter(Context context, NdFrameInnerContent content, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId);
			
			String account = AccountManager.getInstance().getLastAccount();
			// A missing last account is passed to loadAccounts as an empty string rather than
			// null.
			if (TextUtils.isEmpty(account)) {
				account = "";
			}
			
			parentContent = content;
			accountNames = AccountHistoryStore.loadAccounts(context, account, false, MAX_LOADED_ACCOUNTS);
			
			selectedAccount = "";
		}
		
		public String getAccount(int position) {
			return accountNames.get(position);
		}
		
		public void setSelectedAccount(String selectedAccount) {
			this.selectedAccount = selectedAccount;
		}
		
		public void clear() {
			accountNames.clear();
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// With eight loaded names this returns 5, so rows 5 to 7 are never shown; with three
			// names it returns 3.
			return accountNames.size() <= MAX_VISIBLE_ACCOUNTS 
					? accountNames.size() : MAX_VISIBLE_ACCOUNTS;
		}
		
		@Override
		public Object getItem(int position) {
			return getAccount(position);
		}

		/**
		 * Each row's remove button is tagged with its account name, which onClick reads back to
		 * know which account to remove.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			String account = null;
			View view = super.getView(position, convertView, parent);
			account = getAccount(position); 
			
			View removeAccount = view.findViewById(IdRes.nd_btn_remove_user);
			
			removeAccount.setTag(account);
			removeAccount.setOnClickListener(this);
			
			TextView username = (TextView) view.findViewById(IdRes.nd_account_name);
			username.setText(account);
			
			// The check icon shows only on the row whose name equals selectedAccount exactly.
			view.findViewById(IdRes.nd_drop_down_check_icon).setVisibility(
					account.equals(selectedAccount) 
					? View.VISIBLE : View.GONE);
			
			return view;
		}
		
		public void onClick(View v) {
			String account = (String) v.getTag();
			
			// A button with no tag is ignored.
			if (account == null) {  
				return;  
			} 
			
			final String accountName = account;
			
			NdCallbackListener<Object> callback 
				= new NdCallbackListener<Object>() {

				@Override
				public void callback(int code, Object dummy) {
					showLoading(false);
					if (code == 0) {
						// On success the selection is dropped if it pointed at the removed name,
						// then the list is shortened and the rows refreshed.
						if (accountName.equals(selectedAccount)) {
							selectedAccount = "";
						}
						accountNames.remove(accountName);
						AccountAdapter.this.notifyDataSetChanged();
						
						// The login fields are cleared when the trimmed username matches the
						// removed account.
						if (userNameField.getText() != null) {
							String name = userNameField.getText().toString().trim();
							if (name.equals(accountName)) {
								userNameField.setText("");
								passwordField.setText("");
							}
						}
						
						// Once no rows remain, the fields are cleared even if they held some other
						// name.
						if (AccountAdapter.this.getCount() == 0) {
							userNameField.setText("");
							passwordField.setText("");
						}
						
					} else {
						ErrorHelper.showError(this, AccountAdapter.this.getContext(), code);
					}
				}
				
			};
			
			showLoading(false);
			// The callback is registered on the content passed to the constructor, which
			// showAccountPicker supplies as this panel.
			parentContent.addCallback(REQUEST_REMOVE_ACCOUNT, callback, true);
			showLoading(true);
			
			AccountManager.getInstance().removeAccount(accountName, getContext(), callback);
		}
		
	};
	
	/**
	 * Opens the picker with remove buttons when the history store has names, and the plain list
	 * dialog otherwise.
	 */
	class AccountDropdownListener implements OnClickListener {
		
		public void onClick(View v) {
			List<String> accountNames = AccountHistoryStore.getAccountNames();
			if (accountNames != null && accountNames.size() != 0) {
				showAccountPicker();
			} else {
				showAccountListDialog();
			}
		}
	}
	
	private void showAccountPicker() {
		ActivityRouter.hideKeyboard();
		
		android.app.AlertDialog.Builder builder = 
			new android.app.AlertDialog.Builder(getContext()).setTitle(ResString.nd_account_list_title);
		// 调起窗口，加载账户，设置监听事件
        
        final AccountAdapter adapter = new AccountAdapter(getContext(), this, LayoutIds.nd_account_dropdown, IdRes.nd_account_name);
        // The row matching the current username text is marked as selected.
        adapter.setSelectedAccount(userNameField.getText().toString());
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int item) { 
					// A position at or beyond the capped count just closes the dialog.
					if (item >= adapter.getCount()) {
						dialog.cancel();
					} else {
						String usernameInEditor = userNameField.getText().toString();
						String usernameSelected = adapter.getAccount(item).toString();
						
						// If the choice differs from the field, the config password is used only
						// when the config has the same username, a saved password and a non-null
						// value; otherwise the field is cleared. The store lookup below then sets
						// the final password value.
						if (loginConfig != null 
								&& (usernameInEditor == null
								|| usernameSelected == null 
								|| !usernameSelected.equals(usernameInEditor))) {
							String usernameConfig = loginConfig.getUserName();
							String passwordConfig = loginConfig.getPassword();
							boolean pwdSaved = loginConfig.isSavePassword();
							if (usernameConfig != null && usernameConfig.equals(usernameSelected)
									&& pwdSaved && passwordConfig != null) {
								passwordField.setText(passwordConfig);
							} else {
								passwordField.setText(null);
							}
						}
						
						// The field is detached from InputHelper while its text is replaced and
						// attached again afterwards, with the cursor moved to the end.
						InputHelper.detachInput(userNameField);
						userNameField.setText(usernameSelected);
						userNameField.setSelection(userNameField.getText().length());
						InputHelper.attachInput(userNameField);
						
						AccountStore accountStore = AccountHistoryStore.getStore(getContext());
						AccountInfo accountInfo = accountStore.findAccount(usernameSelected);
						if (accountInfo != null
								&& !TextUtils.isEmpty(accountInfo.getPassword())) {
							passwordField.setText(PASSWORD_MASK);
						} else {
							passwordField.setText("");
						}
						
						dialog.cancel();
					}
				}
        });
        
        // The clear-accounts button is added when any one of these three AccountManager conditions
        // holds.
        if (AccountManager.getInstance().hasAccounts() 
        		|| !AccountManager.getInstance().isAccountLocked() 
        		|| AccountManager.getInstance().isRemoteAccountEnabled()) {
	        builder.setNeutralButton(ResString.nd_clear_accounts, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, int which) {
					NdCallbackListener<Object> callback 
						= new NdCallbackListener<Object>() {

						@Override
						public void callback(int code, Object dummy) {
							// On success the adapter is emptied, both fields blanked and the
							// dialog closed; on failure the dialog stays open and shows the error.
							showLoading(false);
							if (code == 0) {
								adapter.clear();
								userNameField.setText("");
								passwordField.setText("");
								dialog.cancel();
							} else {
								ErrorHelper.showError(this, getContext(), code);
							}
						}
						
					};
					
					// Unlike the other request paths, the indicator is not reset before it is
					// turned on here.
					LoginPanel.this.addCallback(REQUEST_CLEAR_ACCOUNTS, callback, true);
					showLoading(true);
					
					AccountManager.getInstance().removeAccount("", getContext(), callback);
				}
			});
        }
        
        builder.setNegativeButton(ResString.nd_cancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	dialog.cancel();
		    }
		});
        
        accountDialog = builder.show();
        // A touch outside the dialog does not dismiss it; a selection or one of the buttons closes
        // it.
        accountDialog.setCanceledOnTouchOutside(false);
	}
	
	private void showAccountListDialog() {
		// Lists every stored name without the five-row cap, in store order.
		List<String> accountNames = AccountHistoryStore.getAccountNames();
		final Vector<String> items = new Vector<String>(); 
		final int MAX_ACCOUNTS = 5;
		int selectedIndex = -1;
		
		if (accountNames != null) {
			items.addAll(accountNames);
		}
		
		ActivityRouter.hideKeyboard();
		
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext()).setTitle(ResString.nd_account_list_title);
		String username = userNameField.getText().toString();
		if (username != null) {
			for (int i = 0; i < items.size(); i++) {
				if (username.equals(items.get(i))) {
					selectedIndex = i;
					break;
				}
			}
		}
		
		// The current username is preselected only at an index below MAX_ACCOUNTS; for example, a
		// match at index 6 gives -1, so no row is checked.
		final int finalSelectedIndex = selectedIndex < MAX_ACCOUNTS ? selectedIndex : -1;
		
        builder.setSingleChoiceItems(items.toArray(new CharSequence[items.size()]), 
        		finalSelectedIndex, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) { 
					String usernameInEditor = userNameField.getText().toString();
					String usernameSelected = items.get(item).toString();
					// Uses the same password rule as the picker when the choice differs from the
					// field.
					if (loginConfig != null 
							&& (usernameInEditor == null
							|| usernameSelected == null 
							|| !usernameSelected.equals(usernameInEditor))) {
						String usernameConfig = loginConfig.getUserName();
						String passwordConfig = loginConfig.getPassword();
						boolean pwdSaved = loginConfig.isSavePassword();
						if (usernameConfig != null && usernameConfig.equals(usernameSelected)
								&& pwdSaved && passwordConfig != null) {
							passwordField.setText(passwordConfig);
						} else {
							passwordField.setText(null);
						}
					}
					// No account-store lookup happens here, so the mask is never shown; the
					// password changes only through the config rule above.
					userNameField.setText(usernameSelected);
					dialog.cancel();
				}
        });
        
        builder.setNegativeButton(ResString.nd_cancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	dialog.cancel();
		    }
		});
        
        accountDialog = builder.show();
        accountDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Hides the whole platform area for a null or empty list. Otherwise it rebuilds the row from
	 * scratch, as many buttons as fit, plus a "more" button when some are left out.
	 */
	private void showThirdPartyPlatforms(List<NdThirdPartyPlatform> list) {
		if (list == null || list.size() == 0) {
			this.findViewById(IdRes.nd_third_party_warpper).setVisibility(GONE);
		} else {
			this.findViewById(IdRes.nd_third_party_warpper).setVisibility(VISIBLE);
			
			thirdPartyContainer.removeAllViews();
			
			// number of platform buttons that fit into one row
			int maxCount = ((getContext().getApplicationContext().getResources().getDisplayMetrics().widthPixels 
					- thirdPartyContainer.getPaddingLeft() 
					- thirdPartyContainer.getPaddingRight() 
					- (int)getContext().getResources().getDimension(DimenRes.nd_login_padding) * 2 
					) / (int)(
						getContext().getResources().getDimension(DimenRes.dz_thirdparty_btn_img_width) 
						+ 2 * getContext().getResources().getDimension(DimenRes.dz_thirdparty_btn_padding)
					)
			);
			
			final int totalCount = list.size();
			int showCount = totalCount;
			if (showCount > maxCount) {
				// One slot is kept free for the "more" button; with 8 slots and 10 platforms, 7
				// icons are shown and the eighth slot holds "more".
				showCount = maxCount - 1;
			}

			for (int i = 0; i < showCount; i++) {
				ImageView platformBtn = 
					(ImageView) LayoutInflater.from(getContext()).inflate(LayoutIds.nd_thirdparty_btn, null);
				
				this.loadPlatformIcon(list.get(i), platformBtn);
				platformBtn.setTag(list.get(i));
				
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
						(int) getContext().getResources().getDimension(DimenRes.dz_thirdparty_btn_img_width), 
						(int) getContext().getResources().getDimension(DimenRes.dz_thirdparty_btn_img_width));
				thirdPartyContainer.addView(platformBtn, lp2);
				
				// Each button carries its platform in its tag, and the platform's login type picks
				// which of the two screens is opened.
				platformBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PropertyBag bag = new PropertyBag(4002);
						bag.putValue("platform", v.getTag());
						if (((NdThirdPartyPlatform)v.getTag()).getLoginType() == 1) {
							ActivityRouter.navigateTo(1008, bag);
						} else {
							ActivityRouter.navigateTo(1012, bag);
						}
					}
				});
			}
			
			// The "more" button appears only when the row was truncated, and it passes the full
			// filtered list rather than just the hidden part.
			if (showCount != totalCount) {
				ImageView morePlatform = 
					(ImageView) LayoutInflater.from(getContext()).inflate(LayoutIds.nd_thirdparty_btn, null);
				morePlatform.setImageResource(DrawableRes.nd_thirdparty_more);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
						(int)getContext().getResources().getDimension(DimenRes.dz_thirdparty_btn_img_width), 
						(int)getContext().getResources().getDimension(DimenRes.dz_thirdparty_btn_img_width));
				thirdPartyContainer.addView(morePlatform, lp1);
				
				morePlatform.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PropertyBag bag = new PropertyBag(4001);
						bag.putValue("list", thirdPartyPlatforms);
						ActivityRouter.navigateTo(1005, bag);
					}
				});
			}
		}
	}
	
	/**
	 * Inflates a fresh layout for the current orientation, rebinds every field and listener to it,
	 * and swaps it into the panel. Typed text is carried over, but the platform row is left empty
	 * for recreate to refill.
	 */
	private void buildContentView() {
		View content;
		if (ActivityRouter.isLandscape()) {
			content = inflate(getContext(), LayoutIds.nd_login_layout_landscape, null);
		} else {
			content = inflate(getContext(), LayoutIds.nd_login_layout, null);
		}
		
		closeView = content.findViewById(IdRes.nd_close);
		closeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityRouter.close();
			}
		});
		
		helpButton = content.findViewById(IdRes.nd_button_service);
		helpButton.setOnClickListener(new SupportClickListener());

		loginButton = content.findViewById(IdRes.nd_btn_login);
		loginButton.setOnClickListener(new LoginClickListener());
		
		userNameField = (EditText) content.findViewById(IdRes.nd_user_name);
		// At this point findViewById on the panel still finds the old layout, so the typed
		// username is copied before wrap.removeAllViews below discards it; doing the copy after
		// the swap would lose the text.
		userNameField.setText(((EditText)findViewById(IdRes.nd_user_name)).getText());
		
		InputHelper.attachInput(userNameField);
		
		accountListButton = content.findViewById(IdRes.nd_user_dropdown);
		accountListButton.setOnClickListener(new AccountDropdownListener());
		
		passwordField = (EditText) content.findViewById(IdRes.nd_user_pwd);
		passwordField.setText(((EditText)findViewById(IdRes.nd_user_pwd)).getText());
		
		autoLoginCheckBox = (CheckBox) content.findViewById(IdRes.nd_btn_auto_login);
		// This divider is looked up on the panel itself, not on the new content.
		findViewById(IdRes.nd_status_bar_div)
		.setVisibility(GONE);

		thirdPartyContainer = 
			(LinearLayout) content.findViewById(IdRes.nd_third_party_btn_container);
		resetPasswordView = (TextView)content.findViewById(IdRes.nd_btn_reset_password);
		resetPasswordView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PasswordRecovery.openRecovery(userNameField.getText().toString());
			}
		});
		
		// The panel's first child is the container that holds the login layout, and its children
		// are replaced by the new content.
		ViewGroup wrap = (ViewGroup)(((ViewGroup)this.getChildAt(0)));
		wrap.removeAllViews();
		wrap.addView(content,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// Guest logins hide the bottom help bar and the help button.
		if( AccountLoginHelper.getInstance().getLoginStatus() == NdLoginStatus.GuestLogin ){
			content.findViewById(IdRes.nd_bottom_help_bar).setVisibility(View.GONE);
			helpButton.setVisibility(GONE);
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return (ViewGroup) inflater.inflate(LayoutIds.nd_login_frame, null);
	}

	@Override
	public NdFrameInnerContent recreate(int mode) {
		// The rebuilt platform container is empty, so a list already loaded is rendered again
		// before the frame's own recreate runs.
		buildContentView();
		if (thirdPartyPlatforms != null) {
			showThirdPartyPlatforms(thirdPartyPlatforms);
		}
		return super.recreate(mode);
	}
	
	@Override
	protected void initViews(View viewGroup) {
		if (ActivityRouter.isLandscape()) {
			((ViewGroup)viewGroup).addView(
				inflate(getContext(), LayoutIds.nd_login_layout_landscape, null), 
						new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else {
			((ViewGroup)viewGroup).addView(
					inflate(getContext(), LayoutIds.nd_login_layout, null), 
							new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		
		closeView = viewGroup.findViewById(IdRes.nd_close);
		closeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityRouter.closeWith(null);
			}
		});
		
		helpButton = viewGroup.findViewById(IdRes.nd_button_service);
		helpButton.setOnClickListener(new SupportClickListener());

		loginButton = viewGroup.findViewById(IdRes.nd_btn_login);
		loginButton.setOnClickListener(new LoginClickListener());
		
		userNameField = (EditText) viewGroup.findViewById(IdRes.nd_user_name);
		
		InputHelper.attachInput(userNameField);
		
		accountListButton = viewGroup.findViewById(IdRes.nd_user_dropdown);
		accountListButton.setOnClickListener(new AccountDropdownListener());
		
		passwordField = (EditText) viewGroup.findViewById(IdRes.nd_user_pwd);
		autoLoginCheckBox = (CheckBox) viewGroup.findViewById(IdRes.nd_btn_auto_login);
		findViewById(
				IdRes.nd_status_bar_div).setVisibility(GONE);
		thirdPartyContainer = 
			(LinearLayout) viewGroup.findViewById(IdRes.nd_third_party_btn_container);
		resetPasswordView = (TextView)viewGroup.findViewById(IdRes.nd_btn_reset_password);
		resetPasswordView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PasswordRecovery.openRecovery(userNameField.getText().toString());
			}
		});
		
		if( AccountLoginHelper.getInstance().getLoginStatus() == NdLoginStatus.GuestLogin ){
			viewGroup.findViewById(IdRes.nd_bottom_help_bar).setVisibility(View.GONE);
			helpButton.setVisibility(GONE);
		}
	}

	@Override
	protected void onShow(boolean fromBack, int reqCode) {
		
		// Focus is cleared on every show, but data is loaded only when fromBack is true.
		clearFocus();

		if (!fromBack) {
			return;
		}
		
		// Guest mode skips the account list and auto-login, and loads only the platforms, and only
		// once.
		if (AccountLoginHelper.getInstance().getLoginStatus() ==  NdLoginStatus.GuestLogin) {
			if (thirdPartyPlatforms == null) {
				loadThirdPartyPlatforms();
			}
		} else if (AccountLoginHelper.getInstance().isAccountListEnabled()) {
			initAccountList();
		} else {
			autoLogin();
		}

		// Renders the list already held, if any; a list from a request started above is rendered
		// later by that request's callback.
		if( thirdPartyPlatforms != null) {
			showThirdPartyPlatforms(thirdPartyPlatforms);
		}
	}

	/**
	 * Opens the account page through ActivityRouter.
	 */
	public static void openAccountPage() {
		ActivityRouter.navigate(1004, true, null);
	}

	@Override
	protected void initFrame() {
		// Turns off the frame's title bar, back button, right button, bottom bar and scrolling, so
		// the login layout supplies its own controls.
		titleBarVisible = false;
		backButtonVisible = false;
		title = null;
		rightButtonEnabled = false;
		rightButtonListener = null;
		rightButtonText = null;
		showBottomBar = false;
		scrollable = false;
	}


}
