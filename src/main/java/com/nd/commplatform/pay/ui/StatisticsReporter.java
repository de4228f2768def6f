/*
 * Keeps static, process-wide result codes keyed by slot number, and routes a pay result either to
 * a per-purchase callback or to NdMiscCallbackListener. Every report-style setter writes the same
 * map and every has/is query tests only key presence, so a slot written with code 0 still counts
 * as set. reportCallback resets payResult, so it must come before reportPayResult; finishPay or
 * report() then delivers once and clears both.
 */
package com.nd.commplatform.pay.ui;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdVirtualPayResult;

import java.util.HashMap;

/**
 * Results of the flows the platform screens run, kept in numbered slots until the host activity
 * closes and then handed to the listener that asked: slot 1 holds the login result, slot 2 the pay
 * result, slot 3 is set once a login success has been handled. The screens write a slot under
 * several names (report, reportEvent, setStatus, ...) and ask for it under several more.
 */
public class StatisticsReporter {
	/** The flow the slots belong to: reportStart opens one, the navigator's destroy ends it. */
	public static Object session;

	private static final HashMap<Integer, Integer> slots = new HashMap<Integer, Integer>();
	private static NdCallbackListener<NdVirtualPayResult> payCallback;
	private static NdVirtualPayResult payResult;

	public static void report(int slot, int code) {
		slots.put(slot, code);
	}

	public static void reportEvent(int slot, int code) {
		report(slot, code);
	}

	public static void reportAction(int slot, int code) {
		report(slot, code);
	}

	public static void reportPayEvent(int slot, int code) {
		report(slot, code);
	}

	public static void setStatus(int slot, int code) {
		report(slot, code);
	}

	public static void setFlag(int slot) {
		report(slot, 0);
	}

	public static boolean hasFlag(int slot) {
		return slots.containsKey(slot);
	}

	public static boolean isFlagSet(int slot) {
		return hasFlag(slot);
	}

	public static boolean hasStatus(int slot) {
		return hasFlag(slot);
	}

	public static boolean isTracking(int slot) {
		return hasFlag(slot);
	}

	public static boolean isEnabled(int slot) {
		return hasFlag(slot);
	}

	public static int getFlagValue(int slot) {
		Integer code = slots.get(slot);
		// A missing slot reads as 0, the same as a slot set to 0; use hasFlag to tell them apart.
		return code == null ? 0 : code;
	}

	public static int getStatus(int slot) {
		return getFlagValue(slot);
	}

	public static void clearFlag(int slot) {
		slots.remove(slot);
	}

	/** A login flow starts: what an earlier one left in slots 1 and 3 is dropped. */
	public static void reportStart() {
		session = new Object();
		clearFlag(1);
		clearFlag(3);
	}

	/** The flow has told its listener itself, so the slot is not handed over again. */
	public static void reportEnd(int slot) {
		clearFlag(slot);
	}

	/** The buyer's callback that gets the pay result instead of the pay listener. */
	public static void reportCallback(NdCallbackListener<NdVirtualPayResult> callback) {
		payCallback = callback;
		// Resetting the result keeps one left by an earlier purchase from reaching this callback.
		payResult = null;
	}

	public static void reportPayResult(NdVirtualPayResult result) {
		payResult = result;
	}

	/** Hands a pending pay result over now. */
	public static void report() {
		if (hasFlag(2)) {
			int code = getFlagValue(2);
			// Clearing slot 2 before finishPay means a nested or repeated report() cannot deliver
			// the same code twice.
			clearFlag(2);
			finishPay(code);
		}
	}

	/** Before the slots are handed over: a buyer that destroyed its callback gets no result. */
	public static void reload() {
		if (payCallback != null && payCallback.isDestroy()) {
			payCallback = null;
			payResult = null;
			clearFlag(2);
		}
	}

	/** Gives a pay result to the buyer's callback if one asked, else to the pay listener. */
	public static void finishPay(int code) {
		NdCallbackListener<NdVirtualPayResult> callback = payCallback;
		NdVirtualPayResult result = payResult;
		// Both fields are cleared before the call, so each callback receives at most one result,
		// and a callback that starts a new purchase can register itself again.
		payCallback = null;
		payResult = null;
		if (callback != null) {
			callback.callback(code, result);
		} else {
			// Without a buyer callback, result is ignored and only the code reaches the pay
			// listener.
			NdMiscCallbackListener.notifyPayFinished(code);
		}
	}
}
