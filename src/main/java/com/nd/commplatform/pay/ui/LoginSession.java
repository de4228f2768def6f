package com.nd.commplatform.pay.ui;

/**
 * BalanceStore, the session cache, under the name the account list uses when a login succeeds.
 */
public class LoginSession extends BalanceStore {
}
