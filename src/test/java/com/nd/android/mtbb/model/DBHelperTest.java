package com.nd.android.mtbb.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /** The shipped sucai.db is copied on first open; every bundled row points at assets that load. */
    @Test
    public void assetDatabaseCarriesSchemaRowsAndTheirAssets() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        DBHelper db = new DBHelper(c);
        db.openDatabase("sucai.db");
        String[] tables = {"shipin", "juese", "egao", "wenben", "saihong", "qipao", "meihua",
                "beijing", "border", "lxiangkuang", "pxiangkuang", "zhuti"};
        for (String t : tables) {
            Cursor cur = db.queryAll(t);
            assertTrue(t, cur.getCount() > 0);
            while (cur.moveToNext()) {
                String source = cur.getString(cur.getColumnIndex("source"));
                String thumb = cur.getString(cur.getColumnIndex("thumbnail"));
                for (String path : new String[] {source, thumb}) {
                    InputStream in = c.getAssets().open(path.replace("asset://", ""));
                    assertNotNull(path, BitmapFactory.decodeStream(in));
                    in.close();
                }
            }
            cur.close();
        }
        boolean[] capacities = new boolean[10];
        Cursor cur = db.queryAll("pintu");
        while (cur.moveToNext()) {
            int capacity = cur.getInt(cur.getColumnIndex("capacity"));
            InputStream in = c.getAssets().open(cur.getString(cur.getColumnIndex("source")).replace("asset://", ""));
            PuzzleTemplate t = PuzzleTemplate.fromInputStream(in);
            in.close();
            assertEquals(capacity, t.getPuzzleRules().size());
            capacities[capacity] = true;
        }
        cur.close();
        for (int i = 1; i <= 9; i++) {
            assertTrue("template for " + i, capacities[i]);
        }
        db.closeDatabase();
    }
}
