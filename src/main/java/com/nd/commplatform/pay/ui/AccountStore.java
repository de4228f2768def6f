/*
 * Keeps an ordered in-memory list of saved accounts and stores it as one JSON object in an
 * app-private file. The constructor loads the file once. The add, update and remove calls change
 * only memory, and nothing reaches disk until save(Context) writes the whole list back. Entries
 * are kept newest first: adding an account that findAccount already matches removes the old entry
 * and inserts the new one at index 0.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountStore {
    
    private static final String PREF_FILE = "nd_pref_account_140211";
    
    /**
     * Initial capacity is 11. getAccounts returns this same list, so changes a caller makes to it
     * are what save later writes.
     */
    private Vector<AccountInfo> accounts = new  Vector<AccountInfo>(11);
    
    public AccountStore(Context context) {
        load(context);
    }
    
    /**
     * Reads to end of stream into a buffer that grows by 1024 bytes each time it fills, then
     * decodes only the bytes read as UTF-8. For example, 1500 bytes fill the first 1024, the
     * buffer grows to 2048, 476 more are read, and -1 ends the loop with offset 1500. The caller
     * closes the stream.
     */
    private static String readStream(InputStream is) throws IOException {
        byte[] buffer = new byte[1024];
        int offset = 0;
        for (;;) {
            int read = is.read(buffer, offset, buffer.length - offset);
            if (read == -1) {
                break;
            }
            offset += read;
            // Grow the buffer once it is full
            if (buffer.length == offset) {
                byte[] buf = new byte[buffer.length + 1024];
                System.arraycopy(buffer, 0, buf, 0, buffer.length);
                buffer = buf;
            }
        }
        return new String(buffer, 0, offset, "UTF-8");
    }
    
    /**
     * Appends one AccountInfo per element of the "array" member without clearing the list first. A
     * missing array leaves the list unchanged. A non-object element throws JSONException after the
     * earlier elements have already been added.
     */
    private void loadFromJson(JSONObject json) throws JSONException {
        JSONArray array = json.optJSONArray("array");
        if (array == null) {
            return;
        }
        int size = array.length();
        for (int i = 0; i < size; ++i) {
            JSONObject obj = array.getJSONObject(i);
            AccountInfo info = new AccountInfo(obj);
            accounts.add(info);
        }
    }
    
    /**
     * Clearing first means a missing file leaves an empty store. Read and parse failures are
     * swallowed, keeping any entries added before the failure.
     */
    private void load(Context context) {
        try {
            accounts.clear();
            FileInputStream fis = context.openFileInput(PREF_FILE);
            String json = readStream(fis);
            fis.close();
            loadFromJson(new JSONObject(json));
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
        }
    }
    
    /**
     * Produces {"array":[...]} in list order, the same shape loadFromJson reads back.
     */
    private JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (AccountInfo info : accounts) {
            JSONObject json = info.toJson();
            array.put(json);
        }
        JSONObject json = new JSONObject();
        json.put("array", array);
        return json;
    }
    
    /**
     * Returns the first entry whose lookup(name) is non-null. Because new entries go to index 0,
     * this is the most recently added match. Returns null when nothing matches.
     */
    public AccountInfo findAccount(String name) {
        for (AccountInfo info : accounts) {
            if (info.lookup(name) != null) {
                return info;
            }
        }
        return null;
    }
    
    public List<AccountInfo> getAccounts() {
        return accounts;
    }
    
    /**
     * Replaces the file with the whole list in MODE_PRIVATE. Every exception is dropped, so the
     * caller gets no signal when the write does not happen.
     */
    public void save(Context context) {
        try {
            String json = toJson().toString();
            FileOutputStream fos = context.openFileOutput(PREF_FILE, Context.MODE_PRIVATE);
            fos.write(json.getBytes("UTF-8"));
            fos.close();
        } catch (FileNotFoundException e) {
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
        }
    }
    
    /**
     * Matches on info.getName() through findAccount and always returns true.
     */
    public boolean saveAccount(AccountInfo info) {
        AccountInfo found = findAccount(info.getName());
        if (found != null) {
            accounts.remove(found);
        }
        accounts.add(0, info);
        return true;
    }
    
    /**
     * A null or empty name is rejected with false. A null password is stored as "".
     */
    public boolean putAccount(String name, String password) {
        if (!TextUtils.isEmpty(name)) {
            if (password == null) {
                password = "";
            }
            AccountInfo info = findAccount(name);
            if (info != null) {
                accounts.remove(info);
            }
            accounts.add(0, new AccountInfo(name, password));
            return true;
        }
        return false;
    }
    
    /**
     * Returns true only if the list held at least one entry before clearing.
     */
    public boolean clearAccounts() {
        boolean changed = accounts.size() != 0;
        accounts.clear();
        return changed;
    }
    
    public boolean removeAccount(AccountInfo info) {
        return accounts.remove(info);
    }

    /**
     * Returns false when findAccount finds no match; otherwise it removes the exact object that
     * was found.
     */
    public boolean removeAccountByName(String name) {
        AccountInfo info = findAccount(name);
        if (info == null) {
            return false;
        }
        return accounts.remove(info);
    }
}
