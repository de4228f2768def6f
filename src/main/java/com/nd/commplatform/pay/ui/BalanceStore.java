/*
 * Caches per-session account data in one lazily created instance that the screens share. refresh
 * and loadUserInfo go through AccountManager and store the reply before passing it on to the
 * caller's listener, so a screen that reads the getters in its callback sees the new value. Values
 * stay null until set or fetched, and clearBalance, also run by onLoginSuccess, drops them again.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.entry.NdVirtualCurrency;
import com.nd.commplatform.entry.NdVirtualCurrencyBalance;

/**
 * What the screens keep of the signed-in user while the session lasts: the 91-bean balance, the
 * virtual currency balance, the default third-party account, and the user's own info. A new
 * login starts with clearBalance.
 */
public class BalanceStore {
	private static BalanceStore instance;

	private Double balance;
	private NdVirtualCurrencyBalance currencyBalance;
	/**
	 * Not touched by clearBalance, so it outlives a new login until set again.
	 */
	private boolean realNameRequired;
	private NdThirdAccountTypeInfo defaultAccount;
	private NdUserInfo userInfo;

	public static BalanceStore getInstance() {
		if (instance == null) {
			instance = new BalanceStore();
		}
		return instance;
	}

	public void clearBalance() {
		balance = null;
		currencyBalance = null;
		defaultAccount = null;
		userInfo = null;
	}

	public Double getBalance() {
		return balance;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}

	public void setRealNameRequired(boolean required) {
		realNameRequired = required;
	}

	public boolean isRealNameRequired() {
		return realNameRequired;
	}

	public void setBalanceInfo(NdVirtualCurrencyBalance info) {
		currencyBalance = info;
	}

	public NdVirtualCurrencyBalance getBalanceInfo() {
		return currencyBalance;
	}

	/**
	 * Same field as getBalanceInfo.
	 */
	public NdVirtualCurrencyBalance getCurrencyBalance() {
		return currencyBalance;
	}

	/** Asks the server for the virtual currency balance again and keeps it. */
	public void refresh(Context context, final NdCallbackListener<NdVirtualCurrencyBalance> listener, boolean notify) {
		AccountManager.getInstance().getVirtualCurrencyBalance(context,
				new NdCallbackListener<NdVirtualCurrencyBalance>() {
			@Override
			public void callback(int code, NdVirtualCurrencyBalance info) {
				// A failed or empty reply keeps the old balance, yet the listener below still
				// hears about it.
				if (code == 0 && info != null) {
					currencyBalance = info;
				}
				// A listener whose screen is gone is skipped, so no callback reaches a destroyed
				// page; the cached value is still updated first.
				if (listener != null && !listener.isDestroy()) {
					listener.callback(code, info);
				}
			}
		});
	}

	public String getCurrencyUnit(Context context) {
		NdVirtualCurrency currency = currencyBalance == null ? null : currencyBalance.getCurrency();
		// Empty text instead of null when no balance was fetched yet or the currency has no unit,
		// so the result can go straight into a label.
		return currency == null || currency.getUnit() == null ? "" : currency.getUnit();
	}

	public String getCurrencyName(Context context) {
		NdVirtualCurrency currency = currencyBalance == null ? null : currencyBalance.getCurrency();
		return currency == null || currency.getName() == null ? "" : currency.getName();
	}

	public void saveAccountType(NdThirdAccountTypeInfo info) {
		defaultAccount = info;
	}

	public void save(NdThirdAccountTypeInfo info) {
		saveAccountType(info);
	}

	public NdThirdAccountTypeInfo getDefaultAccount() {
		return defaultAccount;
	}

	public NdUserInfo getUserInfo() {
		return userInfo;
	}

	/** Fetches the signed-in user's info (base, point and emotion parts) and keeps it. */
	public void loadUserInfo(final NdCallbackListener<NdUserInfo> listener, Context context) {
		AccountManager manager = AccountManager.getInstance();
		manager.loadUserInfo(manager.getNickName(), 7, context, new NdCallbackListener<NdUserInfo>() {
			@Override
			public void callback(int code, NdUserInfo info) {
				// Only code 0 replaces the cached info, and it does so even when info is null.
				if (code == 0) {
					userInfo = info;
				}
				if (listener != null && !listener.isDestroy()) {
					listener.callback(code, info);
				}
			}
		});
	}

	/** Loads the signed-in user's own portrait. */
	public void loadIcon(NdCallbackListener<NdIcon> listener, Context context) {
		AccountManager manager = AccountManager.getInstance();
		// Without fetched user info the check sum falls back to SessionState.cachePath.
		String checkSum = userInfo != null ? userInfo.getCheckSum() : SessionState.cachePath;
		manager.loadIcon(manager.getNickName(), checkSum, 2, context, listener);
	}

	/** A new user signed in: what was kept of the previous one is dropped. */
	public void onLoginSuccess() {
		clearBalance();
	}
}
