package com.nd.commplatform.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;

import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.activity.SNSControlCenterActivity;
import com.nd.commplatform.activity.SNSLoginActivity;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.HashMap;
import java.util.Stack;

/**
 * The Class ActivityRouter.
 */
public class ActivityRouter {
	
	/** The Constant EXTRA_CATEGORY. */
	public static final String	EXTRA_CATEGORY			   = "intent_category";
	
	/** The Constant EXTRA_VIEW. */
	public static final String	EXTRA_VIEW				   = "intent_view";
	
	/** The Constant EXTRA_CONTROL_CENTER. */
	public static final String	EXTRA_CONTROL_CENTER	   = "intent_control_center";
	
	/** The Constant EXTRA_ACCOUNT. */
	public static final String	EXTRA_ACCOUNT			   = "intent_account";
	
	/** The s pages. */
	protected static HashMap<Integer, PropertyBag> sPages;
	
	/** The s control center. */
	protected static PanelNavigator	     	sControlCenter;

	/**
	 * Gets the intent of the current activity.
	 * 
	 * @return the intent
	 */
	public static Intent getIntent() {
		// Returns null when no control center is registered. Otherwise it returns the intent of
		// the control center's activity.
		return (sControlCenter == null) ? null : sControlCenter.getActivity().getIntent();
	}

	/**
	 * Pop page.
	 * 
	 * @param id
	 *            the id
	 */
	public static void finishFrame(int id) {
		if (sControlCenter != null) {
			sControlCenter.removeEntry(id);
		}
	}

	/**
	 * Show view.
	 * 
	 * @param category
	 *            the category
	 * @param view
	 *            the view
	 * @param args
	 *            the args
	 */
	public static void showView(int category, int view, PropertyBag args) {
		// Every navigation call is a no-op until a control center is set. The keyboard is hidden
		// and the arguments are stored before switching, so they are already in sPages when the
		// target page looks them up through getPage.
		if (sControlCenter != null) {
			hideSoftInput();
			registerPage(args);
			sControlCenter.switchKey(category, view);
		}
	}

	/**
	 * Push category.
	 * 
	 * @param category
	 *            the category
	 * @param args
	 *            the args
	 */
	public static void pushCategory(int category, PropertyBag args) {
		if (sControlCenter != null) {
			hideSoftInput();
			registerPage(args);
			sControlCenter.setCurrentKey(category);
		}
	}

	/**
	 * Show category with flag.
	 * 
	 * @param category
	 *            the category
	 * @param pushRequired
	 *            the push required
	 * @param args
	 *            the args
	 */
	public static void showCategoryWithFlag(int category, boolean pushRequired, PropertyBag args) {
		if (sControlCenter != null) {
			hideSoftInput();
			registerPage(args);
			sControlCenter.showPanel(category, pushRequired);
		}
	}
	
	/**
	 * Open control center.
	 * 
	 * @param context
	 *            the context
	 * @param category
	 *            the category
	 * @param view
	 *            the view
	 * @param args
	 *            the args
	 */
	public static void openControlCenter(Context context, int category, int view, PropertyBag args) {
		startControlCenterActivity(context, category, view, args, null);
	}

	/**
	 * Open the login activity, or show the view if the control center is already open.
	 * 
	 * @param context
	 *            the context
	 * @param category
	 *            the category
	 * @param view
	 *            the view
	 * @param args
	 *            the args
	 * @param intent
	 *            the intent
	 */
	public static void startPage(Context context, int category, int view, PropertyBag args, Intent intent) {
		// When no control center exists, the login activity is started instead of navigating. The
		// caller's intent is copied so its own instance is not modified. setFlags replaces any
		// flags carried over from that intent. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context
		// start the activity.
		if (sControlCenter == null) {
			// Arguments registered for a launch stay in sPages until the page reads and removes
			// them, or until setControlCenter(null) drops them.
			registerPage(args);
			Intent appendToIntent;
			if (intent != null) {
				appendToIntent = new Intent(intent);
			} else {
				appendToIntent = new Intent();
			}
			appendToIntent.setClass(context, SNSLoginActivity.class);
			appendToIntent.putExtra(EXTRA_CATEGORY, category);
			appendToIntent.putExtra(EXTRA_VIEW, view);
			appendToIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(appendToIntent);
		} else {
			showView(category, view, args);
		}
	}

	/**
	 * Open control center at.
	 * 
	 * @param context
	 *            the context
	 * @param category
	 *            the category
	 * @param view
	 *            the view
	 * @param resume
	 *            the resume
	 * @param args
	 *            the args
	 */
	public static void startFrame(Context context, int category, int view, boolean resume, PropertyBag args) {
		if (sControlCenter == null) {
			registerPage(args);
			Intent intent = new Intent();
			intent.setClass(context, SNSControlCenterActivity.class);
			intent.putExtra(EXTRA_CATEGORY, category);
			intent.putExtra(EXTRA_VIEW, view);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			Stack<PanelEntry> stack = sControlCenter.getStack(category);
			// With a control center, a category with no stack, or an empty one, falls back to
			// showView, which registers args. A category that already has entries is switched with
			// resume, and args are not registered on that path.
			if (stack == null || stack.isEmpty()) {
		        showView(category, view, args);
				return;
			}
			sControlCenter.switchKeyAndShow(category, view, resume);
		}
	}

	/**
	 * Open control center with intent.
	 * 
	 * @param context
	 *            the context
	 * @param intent
	 *            the intent
	 * @param category
	 *            the category
	 * @param view
	 *            the view
	 */
	public static void openControlCenterWithIntent(Context context, Intent intent, int category, int view) {
	    startControlCenterActivity(context, category, view, null, intent);
	}
	
	/**
	 * Open login.
	 * 
	 * @param context
	 *            the context
	 * @param pushRequired
	 *            the push required
	 * @param account
	 *            the account
	 */
	public static void openLogin(Context context, boolean pushRequired, String account) {
		Intent intent = new Intent();
		intent.setClass(context, SNSLoginActivity.class);
		// Category -1 is the same value getCurrentCategory reports when there is no control
		// center. A null account is sent as "", so the extra is always a String.
		intent.putExtra(EXTRA_CATEGORY, -1);
		intent.putExtra(EXTRA_VIEW, 1004);
		intent.putExtra(EXTRA_CONTROL_CENTER, pushRequired);
		intent.putExtra(EXTRA_ACCOUNT, account != null ? account : "");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Login with content.
	 * 
	 * @param content
	 *            the content
	 */
	public static void loginWithContent(final NdFrameInnerContent content) {
		// The login state is captured before the login starts. setLoginState runs only when the
		// result changes that state, and a result of 0 counts as logged in.
		final boolean resume = AccountManager.getInstance().isLoggedIn();
		Context context = content.getContext();
		content.showLoading(true);
		AccountLoginHelper.getInstance().loginWithAccountName(context, true, "",
				                                         new NdMiscCallbackListener.OnLoginProcessListener() {
					
					@Override
					public void finishLoginProcess(int iResult) {
						content.showLoading(false);
						boolean newResume = (iResult == 0);
						if (resume != newResume) {
							setLoginState(newResume);
						}
						NdMiscCallbackListener.notifySwitchAccount(iResult);
					}
				});
	}
	
	/**
	 * Show preview.
	 * 
	 * @param args
	 *            the args
	 */
	public static void showPreview(PropertyBag args) {
		Log.d("91SDK", "showPreView");
		if (sControlCenter == null) {
			Log.d("91SDK", "sControlCenter is null");
		} else {
			hideSoftInput();
			registerPage(args);
			sControlCenter.goBack();
		}
	}

	/**
	 * Sets the control center.
	 * 
	 * @param controlCenter
	 *            the new control center
	 */
	public static void setNavigator(PanelNavigator controlCenter) {
		// Clearing with null discards every registered page. Arguments stored for a page that was
		// never shown are lost without release being called on them.
		sControlCenter = controlCenter;
		if (controlCenter == null && sPages != null) {
			sPages.clear();
			sPages = null;
		}
	}

	/**
	 * Open account center.
	 * 
	 * @param pushRequired
	 *            the push required
	 */
	public static void openAccountCenter(boolean pushRequired) {
		final boolean resume = AccountManager.getInstance().isLoggedIn();
		// This replaces the global login-process listener. The new listener only navigates when
		// the login state actually flips.
		NdMiscCallbackListener.setLoginProcessListener(new NdMiscCallbackListener.OnLoginProcessListener() {
			
			@Override
			public void finishLoginProcess(int iResult) {
				boolean newResume = (iResult == 0);
				if (resume != newResume) {
					setLoginState(newResume);
				}
			}
		});
		
		Activity currentActivity = getCurrentActivity();
		if (currentActivity != null) {
			openLogin(currentActivity, pushRequired, "");
		}
	}
	
	/**
	 * Gets the current activity.
	 * 
	 * @return the current activity
	 */
	public static Activity getCurrentActivity() {
		return (sControlCenter == null) ? null : sControlCenter.getActivity();
	}
	
	/**
	 * Gets the page.
	 * 
	 * @param id
	 *            the id
	 * @return the page
	 */
	public static PropertyBag getPage(int id) {
		// This only reads the page and never removes it. It returns null when nothing is
		// registered or the id is unknown.
		return (sPages == null) ? null : sPages.get(id);
	}

	/**
	 * Register page.
	 * 
	 * @param page
	 *            the page
	 * @return the property bag
	 */
	public static PropertyBag registerPage(PropertyBag page) {
		// A null page is ignored and returned as is. A page with an id already present replaces
		// the earlier bag without releasing it.
		if (page != null) {
			if (sPages == null) {
				sPages = new HashMap<Integer, PropertyBag>();
			}
			sPages.put(page.getId(), page);
		}
		return page;
	}

	/**
	 * Reshow page.
	 * 
	 * @param id
	 *            the id
	 * @param args
	 *            the args
	 */
	public static void reshowPage(int id, PropertyBag args) {
		if (sControlCenter != null) {
			hideSoftInput();
			registerPage(args);
			sControlCenter.showKey(id);
		}
	}

	/**
	 * Start control center activity.
	 * 
	 * @param context
	 *            the context
	 * @param category
	 *            the category
	 * @param view
	 *            the view
	 * @param args
	 *            the args
	 * @param intent
	 *            the intent
	 */
	private static void startControlCenterActivity(Context context, int category, int view, PropertyBag args, Intent intent) {
	    // Same launch-or-show rule as openLoginView, but it targets the control center activity.
	    if (sControlCenter == null) {
	        registerPage(args);
	        Intent appendToIntent;
	        if (intent != null) {
	            appendToIntent = new Intent(intent);
	        } else {
	            appendToIntent = new Intent();
	        }
	        appendToIntent.setClass(context, SNSControlCenterActivity.class);
	        appendToIntent.putExtra(EXTRA_CATEGORY, category);
	        appendToIntent.putExtra(EXTRA_VIEW, view);
	        appendToIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(appendToIntent);
	    } else {
	        showView(category, view, args);
	    }
	}
	
	
	/**
	 * Relogin with content.
	 * 
	 * @param content
	 *            the content
	 */
	public static void reloginWithContent(final NdFrameInnerContent content) {
		// Unlike loginWithContent, this always refreshes the content and calls setLoginState, even
		// when the state did not change.
		Context context = content.getContext();
		content.showLoading(true);
		AccountLoginHelper.getInstance().loginWithAccountName(context, true, "",
				                                          new NdMiscCallbackListener.OnLoginProcessListener() {
			
				@Override
				public void finishLoginProcess(int iResult) {
					content.showLoading(false);
					boolean newResume = (iResult == 0);
					content.refresh(content.getId());
					setLoginState(newResume);
					NdMiscCallbackListener.notifySwitchAccount(iResult);
				}
			});
	}
	
	
	/**
	 * Sets the login state.
	 * 
	 * @param resume
	 *            the new login state
	 */
	public static void setLoginState(boolean resume) {
		if (sControlCenter != null) {
			sControlCenter.goBackAnimated(resume);
		}
	}

	/**
	 * Gets the current category.
	 * 
	 * @return the current category
	 */
	public static int getCurrentCategory() {
		return (sControlCenter == null) ? -1 : sControlCenter.getCurrentKey();
	}

	/**
	 * Unregister page.
	 * 
	 * @param page
	 *            the page
	 */
	public static void unregisterPage(PropertyBag page) {
		if (sPages != null) {
			// page must be non-null whenever sPages exists, because its id is read. The stored bag
			// is released before it is removed.
			PropertyBag bag = sPages.get(page.getId());
			if (bag != null) {
				bag.release();
			}
			sPages.remove(page.getId());
		}
	}

	/**
	 * Removes the page.
	 * 
	 * @param id
	 *            the id
	 * @return the property bag
	 */
	public static PropertyBag removePage(int id) {
		PropertyBag ret = null;
		if (sPages == null) {
			ret = null;
		} else {
			// The bag is released before it is removed, so the bag returned has already been
			// released. Returns null when nothing is stored under id.
			PropertyBag bag = sPages.get(id);
			if (bag != null) {
				bag.release();
			}
			ret = sPages.remove(id);
		}
		return ret;
	}

	/**
	 * Replace page.
	 * 
	 * @param id
	 *            the id
	 * @param args
	 *            the args
	 */
	public static void replacePage(int id, PropertyBag args) {
		if (sControlCenter != null) {
			// Unlike the other navigation calls, this does not hide the soft keyboard.
			registerPage(args);
			sControlCenter.closePanel(id);
		}
	}

	/**
	 * Push page.
	 * 
	 * @param id
	 *            the id
	 * @param args
	 *            the args
	 */
	public static void pushPage(int id, PropertyBag args) {
		if (sControlCenter != null) {
			hideSoftInput();
			registerPage(args);
			sControlCenter.popToPanel(id);
		}
	}

	/**
	 * Finish control center.
	 */
	public static void finishControlCenter() {
		if (sControlCenter != null) {
			sControlCenter.clearAbove();
		}
	}

	/**
	 * Refresh control center.
	 */
	public static void refreshControlCenter() {
		if (sControlCenter != null) {
			sControlCenter.destroy();
		}
	}

	/**
	 * Hide soft input.
	 */
	public static void hideSoftInput() {
		if (sControlCenter != null) {
			// Uses the window token of the control center's content view. Flags 0 means the
			// keyboard is hidden unconditionally.
			InputMethodManager imm = (InputMethodManager) sControlCenter.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(sControlCenter.getPanelHelper()
					.getContentView().getWindowToken(), 0);
		}
	}

	/**
	 * Checks if the display is in portrait orientation.
	 * 
	 * @return true, if is portrait or there is no control center
	 */
	public static boolean isPortrait() {
		if (sControlCenter != null) {
			Display display = sControlCenter.getActivity().getWindow()
					.getWindowManager().getDefaultDisplay();
			// The comparison is strict, so a square display counts as landscape. With no control
			// center the method reports portrait.
			return (display.getHeight() > display.getWidth());
		}
		return true;
	}

	// The screens call the methods above under these names too.

	public static Intent getIntent2() { return getIntent(); }

	public static Intent currentIntent() { return getIntent(); }

	public static Activity getActivity() { return getCurrentActivity(); }

	public static Activity getCurrentContext() { return getCurrentActivity(); }

	public static boolean isLandscape() { return !isPortrait(); }

	public static void hideKeyboard() { hideSoftInput(); }

	public static void prepare() { hideSoftInput(); }

	public static PropertyBag getArgs(int id) { return getPage(id); }

	public static PropertyBag getParam(int id) { return getPage(id); }

	public static PropertyBag getParams(int id) { return getPage(id); }

	public static PropertyBag getPropertyBag(int id) { return getPage(id); }

	public static PropertyBag getMessage(int id) { return getPage(id); }

	public static PropertyBag removeParamByKey(int id) { return removePage(id); }

	public static PropertyBag removeParams(int id) { return removePage(id); }

	public static PropertyBag removeParamsByCode(int id) { return removePage(id); }

	public static PropertyBag removeMessage(int id) { return removePage(id); }

	public static PropertyBag clearPropertyBag(int id) { return removePage(id); }

	public static void removeParam(PropertyBag page) { unregisterPage(page); }

	public static void removeParams(PropertyBag page) { unregisterPage(page); }

	public static void releaseArgs(PropertyBag page) { unregisterPage(page); }

	public static void goBack(PropertyBag args) { showPreview(args); }

	public static void back(PropertyBag args) { showPreview(args); }

	public static void navigate(PropertyBag args) { showPreview(args); }

	public static void open(Context context, int category, int view, PropertyBag args) { openControlCenter(context, category, view, args); }

	public static void route(Context context, int category, int view, PropertyBag args) { openControlCenter(context, category, view, args); }

	public static void showContent(Context context, int category, int view, PropertyBag args) { openControlCenter(context, category, view, args); }

	public static void finishWithResult(Context context, int category, int view, PropertyBag args) { openControlCenter(context, category, view, args); }

	public static void startPage(int id, PropertyBag args) { reshowPage(id, args); }

	public static void showPage(int id, PropertyBag args) { reshowPage(id, args); }

	public static void showPanel(int id, PropertyBag args) { reshowPage(id, args); }

	public static void showFrame(int id, PropertyBag args) { reshowPage(id, args); }

	public static void openFrame(int id, PropertyBag args) { reshowPage(id, args); }

	public static void forward(int id, PropertyBag args) { reshowPage(id, args); }

	public static void sendMessage(int id, PropertyBag args) { reshowPage(id, args); }

	public static void switchContent(int id, PropertyBag args) { reshowPage(id, args); }

	public static void navigateTo(int id, PropertyBag args) { reshowPage(id, args); }

	public static void startActivity(int id, PropertyBag args) { reshowPage(id, args); }

	public static void pushFrame(int id, boolean pushRequired, PropertyBag args) { showCategoryWithFlag(id, pushRequired, args); }

	public static void navigate(int id, boolean pushRequired, PropertyBag args) { showCategoryWithFlag(id, pushRequired, args); }

	public static void openPage(int id, boolean pushRequired, PropertyBag args) { showCategoryWithFlag(id, pushRequired, args); }

	/** The pay pages leave the control center once their order is used. */
	public static void closeAll() { refreshControlCenter(); }

	public static void finishAll() { refreshControlCenter(); }

	public static void clearStack() { finishControlCenter(); }

	public static void exit() { refreshControlCenter(); }

	public static void close() { refreshControlCenter(); }

	public static void closeFrame() { refreshControlCenter(); }

	public static void closeWith(PropertyBag args) { refreshControlCenter(); }

	public static void finishPage(NdFrameInnerContent content) { refreshControlCenter(); }

	public static void finishContent(boolean fromControlCenter) { refreshControlCenter(); }

	public static void backTo(boolean fromControlCenter) { refreshControlCenter(); }
}
