/*
 * Holds, in static state shared by every caller, a lazily created AccountStore and an in-memory
 * list of account names ordered newest first. save and remove change both the list and the store,
 * and they write the store back through its save only when the store call reports success. suggest
 * merges the two sources into a capped list of names: history first, then stored accounts not yet
 * listed. reset drops the store, the list and the loaded flag together, so the next call starts
 * fresh.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class AccountHistoryStore {

    private static AccountStore store;
    /**
     * True only after setHistory has run; reset sets it back to false, and clearAll leaves it
     * alone.
     */
    private static boolean loaded = false;
    private static ArrayList<String> history;

    public static AccountStore getStore(Context context) {
        if (store == null) {
            store = new AccountStore(context);
        }
        return store;
    }

    public static List<String> suggest(Context context, String account,
            boolean appends, int limits) {
        // limits is also the initial capacity, so a negative value makes the Vector constructor
        // throw IllegalArgumentException.
        Vector<String> accounts = new Vector<String>(limits);

        // The typed account heads the list only when appends is set; entries equal to it are
        // skipped below either way, so it never appears twice.
        if (appends && !TextUtils.isEmpty(account)) {
            accounts.add(account);
        }

        for (String hisAccount : getHistory()) {
            if (hisAccount.equals(account)) {
                continue;
            }

            accounts.add(hisAccount);
            // Example: history [b, c, d], account a, appends true and limits 3 return [a, b, c]
            // here without reading the store.
            if (accounts.size() >= limits) {
                return accounts;
            }
        }

        // Reached only when history left room; stored accounts fill the rest in store order, and
        // each is skipped if it was already collected.
        List<AccountInfo> sciaccounts = getStore(context).getAccounts();

        for (int i = 0; i < sciaccounts.size(); i++) {
            AccountInfo info = sciaccounts.get(i);

            if (info.getAccount().equals(account)) {
                continue;
            }

            boolean exist = false;

            for (String hisAccount : accounts) {
                if (hisAccount.equals(info.getAccount())) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                accounts.add(info.getAccount());
                if (accounts.size() >= limits) {
                    break;
                }
            }
        }

        return accounts;
    }

    public static void reset() {
        store = null;
        history = null;
        loaded = false;
    }

    /**
     * Moves an existing name to the front: [a, b, c] with c becomes [c, a, b]; a new name is
     * simply inserted at index 0.
     */
    private static void addToHistory(String account) {
        int index = indexOfHistory(account);

        if (index >= 0) {
            history.remove(index);
        }

        history.add(0, account);
    }

    /**
     * Refills the existing list object instead of replacing it, so a list obtained earlier from
     * getHistory shows the new contents.
     */
    public static void setHistory(ArrayList<String> hist) {
        history = (history == null) ? new ArrayList<String>() : history;
        history.clear();
        history.addAll(hist);
        loaded = true;
    }

    /**
     * The name joins history before the store is asked, so history keeps it even if putAccount
     * fails; a null mobile is stored as an empty string.
     */
    public static boolean save(Context context, String account, String mobile) {
        if (TextUtils.isEmpty(account)) {
            return false;
        }

        AccountHistoryStore.addToHistory(account);
        AccountStore store = AccountHistoryStore.getStore(context);
        boolean suc = store.putAccount(account, (mobile == null) ? ""
                : mobile);
        if (suc) {
            store.save(context);
        }

        return suc;
    }

    public static boolean remove(Context context, String account,
            boolean touchToHistory) {
        if (TextUtils.isEmpty(account)) {
            return false;
        }

        if (touchToHistory) {
            AccountHistoryStore.removeFromHistory(account);
        }

        AccountStore store = AccountHistoryStore.getStore(context);
        boolean suc = store.removeAccountByName(account);
        if (suc) {
            store.save(context);
        }

        return suc;
    }

    private static void removeFromHistory(String account) {
        int index = indexOfHistory(account);

        if (index >= 0) {
            history.remove(index);
        }
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static boolean clearAll(Context context) {
        history = (history == null) ? new ArrayList<String>() : history;
        history.clear();
        AccountStore store = AccountHistoryStore.getStore(context);
        boolean suc = store.clearAccounts();
        if (suc) {
            store.save(context);
        }
        return suc;
    }

    /**
     * Returns the index of the first equal entry, or -1; for example, b in [a, b, c] gives 1.
     * account must be non-null because equals is called on it, which the emptiness checks in save
     * and remove ensure.
     */
    private static int indexOfHistory(String account) {
        history = (history == null) ? new ArrayList<String>() : history;

        int index = -1;
        boolean found = false;
        for (String hisAccount : history) {
            index++;

            if (account.equals(hisAccount)) {
                found = true;
                break;
            }
        }

        return found ? index : -1;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it alter what suggest
     * reads.
     */
    public static List<String> getHistory() {
        history = (history == null) ? new ArrayList<String>() : history;
        return history;
    }

    // The screens call the methods above under these names too.

    public static AccountStore getInstance(Context context) {
        return getStore(context);
    }

    public static List<String> getAccounts(Context context, String account, boolean appends, int limits) {
        return suggest(context, account, appends, limits);
    }

    public static List<String> loadAccounts(Context context, String account, boolean appends, int limits) {
        return suggest(context, account, appends, limits);
    }

    public static List<String> getAccountNames() {
        return getHistory();
    }

    /**
     * Reports whether setHistory has run, not whether any names are held.
     */
    public static boolean hasAccountNames() {
        return isLoaded();
    }
}
