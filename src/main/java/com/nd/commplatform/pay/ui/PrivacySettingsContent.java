/*
 * Lets the user choose who may add them as a friend (everyone, friends or nobody) and switch a
 * pay-password requirement on or off. On the first show the current settings are loaded. The
 * friend choice lives only in which of three check marks is visible, and tapping a row saves that
 * choice at once. The switch follows a separate path: it may first set or verify a pay password in
 * a dialog, then saves only the switch state and reverts the switch if that save fails. The right
 * title-bar button's listener sends both settings together and leaves the screen on success.
 */
package com.nd.commplatform.pay.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NDCanPayPassword;
import com.nd.commplatform.entry.NdAddFriendPermission;
import com.nd.commplatform.entry.NdPermission;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class PrivacySettingsContent extends NdFrameInnerContent {
	/**
	 * Request ids passed to addCallback; the three save paths all use REQUEST_SAVE_PERMISSION.
	 */
	private static final int REQUEST_LOAD_PERMISSION = 1;
	private static final int REQUEST_SAVE_PERMISSION = 2;
	private static final int REQUEST_SET_PASSWORD = 3;

	/**
	 * One instance serves the three option rows and the switch; initViews attaches it to all four.
	 */
	class PrivacyOptionClickListener implements OnClickListener {
		private PrivacyOptionClickListener() {
		}

		@Override
		public void onClick(View v) {
			// The switch has already flipped its state by the time the click arrives: it is put
			// back first, so the branches start from the state before the click. Turning it on
			// saves at once; turning it off asks for the pay password (set one when there is none)
			// and toggles it only on success.
			if(v == payPasswordSwitch) {
				payPasswordSwitch.setChecked(!payPasswordSwitch.isChecked());
				if(!payPasswordSwitch.isChecked()) {
					
					payPasswordSwitch.setChecked(!payPasswordSwitch.isChecked());
					setPayPasswordEnabled(payPasswordSwitch.isChecked());
					
				} else {
					
					boolean bool = AccountManager.getInstance().hasPayPassword();
					if(!bool) {
					    showEnablePayPasswordDialog();
					} else{
					    showDisablePayPasswordDialog();
					}
				}
			} else {
			    // Row taps go to onOptionSelected, which ignores them until permissions have
			    // loaded.
			    onOptionSelected(v);
			}
		}
	}

	/**
	 * Static entry point; it passes no parameter object, and this screen reads none.
	 */
	public static void openPrivacySettings(Context context) {
		ActivityRouter.open(
			context, 
			4, 
			1110, 
			null);
	}
	
	class PermissionSaveClickListener implements OnClickListener {
		private PermissionSaveClickListener() {
		}

		@Override
		public void onClick(View v) {
			// The choice is read back from check-mark visibility: allowAllCheck maps to 0,
			// allowNoneCheck to 2, and allowFriendsCheck or no visible mark to 1.
			View option = getSelectedOptionView();
			int permission = 1;
			if (option == allowAllCheck) {
				permission = 0;
			} else if (option == allowFriendsCheck) {
				permission = 1;
			} else if (option == allowNoneCheck) {
				permission = 2;
			}
			
			NdPermission ndPermission = new NdPermission();
		    NdAddFriendPermission ndaddfriendpermission = new NdAddFriendPermission();
		    ndaddfriendpermission.setCanAddFriend(permission);
		    ndPermission.setAddFriendPermission(ndaddfriendpermission);
		    // Unlike a row tap, this request also carries the switch state: checked sends 1,
		    // unchecked sends 0.
		    ndPermission.setCanPayPassword(new NDCanPayPassword(payPasswordSwitch.isChecked() ? 1 : 0));
			
			NdCallbackListener callbackListener = new NdCallbackListener() {
				// Typed helper; callback casts the reply to NdPermission and forwards it here.
				public void onResult(int code, NdPermission us) {
					showLoading(false);
					if (code == 0) {
						ErrorHelper.showToast(getContext(), 
								ResourceIds.ResString.saveSuccess);
						// The screen closes only on success; on an error it stays open.
						ActivityRouter.goBack(null);
					} else {
					    ErrorHelper.showError(this, getContext(), code);
					}
				}

				@Override
				public void callback(int code, Object obj) {
					onResult(code, (NdPermission)obj);
				}
			};
			
			// Clears the indicator, registers the listener, then shows the indicator for the
			// request; the listener hides it when the reply arrives.
			showLoading(false);
			
			addCallback(REQUEST_SAVE_PERMISSION, callbackListener, true);
			showLoading(true);
			AccountManager.getInstance().savePermission(ndPermission, getContext(), callbackListener);
		}
	}
	
	/**
	 * The rows receive taps; the matching check views hold the selection only through their
	 * visibility.
	 */
	protected View allowAllRow;
	protected View allowFriendsRow;
	protected View allowNoneRow;
	protected View allowAllCheck;
	protected View allowFriendsCheck;
	protected View allowNoneCheck;
	/**
	 * Set from the server's setting after loading, and flipped in code by the click and dialog
	 * flows.
	 */
	private CompoundButton payPasswordSwitch;
	
	/**
	 * Last object delivered by loadPermissions; while it is null, row taps do nothing.
	 */
	private NdPermission permission;
	
	public PrivacySettingsContent(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.privacySettings, null);
	}

	@Override
	protected void initFrame() {
		titleBarVisible = true;
		backButtonVisible = true;
		title = getContext().getString(
				ResourceIds.ResString.privacySettingsTitle);
		rightButtonEnabled = false;
		rightButtonText = getContext().getString(
				ResourceIds.ResString.saveAction);
		rightButtonListener = new PermissionSaveClickListener();
		showBottomBar = false;
		scrollable = true;
	}

	@Override
	protected void initViews(View contentView) {
		OnClickListener listener = new PrivacyOptionClickListener();
		allowAllRow = contentView.findViewById(ResourceIds.IdRes.allowAllRow);
		allowAllRow.setOnClickListener(listener);	
		allowFriendsRow = contentView.findViewById(ResourceIds.IdRes.allowFriendsRow);
		allowFriendsRow.setOnClickListener(listener);	
		allowNoneRow = contentView.findViewById(ResourceIds.IdRes.allowNoneRow);
		allowNoneRow.setOnClickListener(listener);
		
		allowAllCheck = contentView.findViewById(ResourceIds.IdRes.allowAllCheck);
		allowFriendsCheck = contentView.findViewById(ResourceIds.IdRes.allowFriendsCheck);
		allowNoneCheck = contentView.findViewById(ResourceIds.IdRes.allowNoneCheck);
		
		payPasswordSwitch = (CompoundButton) contentView.findViewById(ResourceIds.IdRes.payPasswordSwitch);
		payPasswordSwitch.setOnClickListener(listener);;
	}

	@Override
	protected void onShow(boolean firstTime, int oldMode) {
		// The marks start hidden and the load runs only once; later shows keep whatever is
		// selected.
		if (firstTime) {
			allowAllCheck.setVisibility(View.GONE);
			allowFriendsCheck.setVisibility(View.GONE);
			allowNoneCheck.setVisibility(View.GONE);
			loadPermissions();
		}
	}

	/**
	 * Returns the first visible mark in the order all, friends, none, or null when all are hidden.
	 * selectOptionView keeps at most one mark visible.
	 */
	private View getSelectedOptionView() {
		if (allowAllCheck.getVisibility() == View.VISIBLE) {
			return allowAllCheck;
		} else if (allowFriendsCheck.getVisibility() == View.VISIBLE) {
			return allowFriendsCheck;
		} else if (allowNoneCheck.getVisibility() == View.VISIBLE) {
			return allowNoneCheck;
		}
		return null;
	}
	
	private void onOptionSelected(View view) {
		// Only checks that a load result has arrived; the object itself is not used below.
		if (permission == null) {
			return;
		}
		View selected = null;
		if (view == allowAllRow) {
			selected = allowAllCheck;
		} else if (view == allowFriendsRow) {
			selected = allowFriendsCheck;
		} else if (view == allowNoneRow) {
			selected = allowNoneCheck;
		}
		// The mark is switched before the request, so the new choice shows even if the save later
		// fails.
		selectOptionView(selected);
		NdCallbackListener callbackListener = new NdCallbackListener() {
		    public void onResult(int code, NdPermission us) {
				showLoading(false);
				if (code == 0) {
					ErrorHelper.showToast(getContext(), 
							ResourceIds.ResString.saveSuccess);
				} else {	
					ErrorHelper.showError(this, getContext(), code);
				}
			}	

			@Override
			public void callback(int code, Object obj) {
				onResult(code, (NdPermission) obj);
			}
		};
		
		showLoading(false);
		
		addCallback(REQUEST_SAVE_PERMISSION, callbackListener, true);
		showLoading(true);
		// The code is read back from the visible mark, not from view. For example, tapping
		// allowNoneRow makes allowNoneCheck visible and yields 2. This int is local and leaves the
		// permission field untouched.
		View selectedView = getSelectedOptionView();
		int permission = 1;
		if (selectedView == allowAllCheck) {
			permission = 0;
		} else if (selectedView == allowNoneCheck) {
			permission = 2;
		}
		
		// Only the add-friend permission is set here; the pay-password setting is not part of this
		// request.
		NdPermission ndPermission = new NdPermission();
	    NdAddFriendPermission ndaddfriendpermission = new NdAddFriendPermission();
	    ndaddfriendpermission.setCanAddFriend(permission);
	    ndPermission.setAddFriendPermission(ndaddfriendpermission);
	    
	    AccountManager.getInstance().savePermission(ndPermission, getContext(), callbackListener);
	}
	
	private void loadPermissions() {
		NdCallbackListener callbackListener = new NdCallbackListener() {
			public void onResult(int code, NdPermission us) {
				showLoading(false);
				View selected = null;
				// A canAddFriend of 0 selects allowAllCheck, 2 selects allowNoneCheck, and any
				// other value selects allowFriendsCheck. A missing add-friend permission leaves
				// the marks as they are.
				if (code == 0) {
					// A successful reply with no object returns before the field is assigned, so
					// the rows stay inert.
					if (us == null) {
						return;
					}
					NdAddFriendPermission isOpen = us.getAddFriendPermission();
					if(null != isOpen) {
						selected = allowFriendsCheck;
						if (isOpen.getCanAddFriend()==0) {
							selected = allowAllCheck;
						}
					    if (isOpen.getCanAddFriend() == 2) {
					    	selected = allowNoneCheck;
						}
						selectOptionView(selected);
				    }
					if(null != us.getCanPayPassword()) {
						// A value of 1 turns the switch on; any other value turns it off.
						boolean ispayToOpen = us.getCanPayPassword().value() == 1;
						payPasswordSwitch.setChecked(ispayToOpen);
					}
				} else {
					ErrorHelper.showError(this, getContext(), code);
				}
				// Assigned on failure too, with whatever object the reply carried.
				permission = us;
			}

			@Override
			public void callback(int code, Object obj) {
				onResult(code, (NdPermission) obj);
			}
		};
		showLoading(false);
		addCallback(REQUEST_LOAD_PERMISSION, callbackListener, true);
		showLoading(true);
	    AccountManager.getInstance()
	    	.loadPermission(getContext(), callbackListener);
	}
	
	/**
	 * Hides all three marks first so at most one is visible afterwards; a null view leaves none
	 * visible.
	 */
	private void selectOptionView(View view) {
		allowAllCheck.setVisibility(View.GONE);
		allowFriendsCheck.setVisibility(View.GONE);
		allowNoneCheck.setVisibility(View.GONE);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Saves only the pay-password setting, as 1 when enabled and 0 otherwise.
	 */
	private void setPayPasswordEnabled(boolean isEnabled) {
		NdCallbackListener callbackListener = new NdCallbackListener() {
			public void onResult(int code, NdPermission us) {
				showLoading(false);
				if (code == 0) {
					ErrorHelper.showToast(getContext(), 
							ResourceIds.ResString.saveSuccess);
				}else {	
					// On failure the switch is set back to the opposite of the requested state,
					// undoing the caller's toggle.
					payPasswordSwitch.setChecked(!isEnabled);
					ErrorHelper.showError(this, getContext(), code);
				}
			}	

			@Override
			public void callback(int code, Object obj) {
				onResult(code, (NdPermission)obj);
			}
		};
		
		showLoading(false);
		
		addCallback(REQUEST_SAVE_PERMISSION, callbackListener, true);
		showLoading(true);
		int canpayPassword = 0;
		if(isEnabled) {
	  		canpayPassword = 1;
	    }
		NDCanPayPassword ndcanpayPassword = new NDCanPayPassword(canpayPassword);
	    AccountManager.getInstance().savePayPasswordSetting(ndcanpayPassword, getContext(), callbackListener);
	}
	
	/**
	 * Prompts for a new pay password and sends it with updatePassword and a null account. After a
	 * successful reply it records that a pay password exists, flips the switch from its current
	 * state and saves that new state through setPayPasswordEnabled.
	 */
	private void showEnablePayPasswordDialog() {
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		View setPasswordDialog = mInflater.inflate(ResourceIds.LayoutIds.passwordDialog, null);
		TextView tvTip = (TextView) setPasswordDialog.findViewById(ResourceIds.IdRes.dialogTip);	
		tvTip.setText(ResourceIds.ResString.setPayPasswordTip);
		final EditText input = (EditText) setPasswordDialog.findViewById(ResourceIds.IdRes.dialogInput);
		// Plain text input class, so the typed password is not masked.
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setView(setPasswordDialog);
		builder.setPositiveButton(ResourceIds.ResString.confirm,  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String inputStr = input.getText().toString();
				// An empty entry gives a toast. A non-empty one must pass
				// InputValidator.isValidPassword before any request is sent.
				if (inputStr!=null && inputStr.length()!=0) {
					if(!InputValidator.isValidPassword(inputStr)) {
						ErrorHelper.showToast(getContext(), 
								ResourceIds.ResString.invalidPayPassword);					
				    } else {
						NdCallbackListener callbackListener = new NdCallbackListener<Object>() {
							@Override
							public void callback(int code, Object obj) {
								showLoading(false);
								if (code == 0) {
									AccountManager.getInstance().setPayPasswordSet(true);
									payPasswordSwitch.setChecked(!payPasswordSwitch.isChecked());
									setPayPasswordEnabled(payPasswordSwitch.isChecked());
									dialog.cancel();
							    } else {
							    	ErrorHelper.showError(this, getContext(), code);
							    }
							}	
						};
						showLoading(false);
						addCallback(REQUEST_SET_PASSWORD, callbackListener, true);
						showLoading(true);
						AccountManager.getInstance().updatePassword(null, inputStr, 
							getContext(), callbackListener);
					}
				} else {
					Toast.makeText(getContext(), getContext().getString(ResourceIds.ResString.emptyPayPassword), Toast.LENGTH_SHORT).show();	
				}
			}	
		});
		builder.setNegativeButton(ResourceIds.ResString.cancel,  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.show();
		// Taps outside the dialog do not close it; the back key still can, since the builder
		// leaves it cancelable.
		dialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Asks for the existing pay password and checks it with verifyPayPassword. On success it flips
	 * the switch and saves the new state through setPayPasswordEnabled.
	 */
	private void showDisablePayPasswordDialog() {
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		View setPasswordDialog = mInflater.inflate(ResourceIds.LayoutIds.passwordDialog, null);
		TextView tvTip = (TextView) setPasswordDialog.findViewById(ResourceIds.IdRes.dialogTip);	
		tvTip.setText(ResourceIds.ResString.verifyPayPasswordTip);
		final EditText input = (EditText) setPasswordDialog.findViewById(ResourceIds.IdRes.dialogInput);		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setView(setPasswordDialog);
		builder.setPositiveButton(ResourceIds.ResString.confirm,  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				// The verification state is reset on every confirm, before the empty-input check.
				AccountManager.getInstance().resetVerifyState();
				
				String inputStr = input.getText().toString();
				if (TextUtils.isEmpty(inputStr)) {
					Toast.makeText(getContext(), getContext().getString(ResourceIds.ResString.emptyVerifyPassword), Toast.LENGTH_SHORT).show();
				} else {
					NdCallbackListener callbackListener = new NdCallbackListener<Object>() {
						@Override
						public void callback(int code, Object obj) {
							showLoading(false);
							if (code == 0) {
								payPasswordSwitch.setChecked(!payPasswordSwitch.isChecked());
								setPayPasswordEnabled(payPasswordSwitch.isChecked());
								dialog.cancel();
						    } else {
						    	ErrorHelper.showError(this, getContext(), code);
						    }
						}	
					};
					// This request is not registered with addCallback, unlike the other requests
					// on this screen.
					showLoading(false);								
					showLoading(true);
					AccountManager.getInstance().verifyPayPassword(inputStr, 
						getContext(), callbackListener);
				}
			}	
		});
		builder.setNegativeButton(ResourceIds.ResString.cancel,  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.show();		
		dialog.setCanceledOnTouchOutside(false);
	}
}
