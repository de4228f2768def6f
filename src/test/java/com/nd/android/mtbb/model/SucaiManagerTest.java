/*
 * Checks the bundled materials database against the assets: each listed table must return rows,
 * every theme from getAllTexiao must use the "overlay" filter and joins the rows as a Shipin, and
 * every row's source and thumbnail must decode from its category's asset folders. Puzzle templates
 * must exist for capacities 1 to 9, each with exactly as many rules as its capacity.
 */
package com.nd.android.mtbb.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.nd.android.mtbb.files.FileManager;
import com.nd.android.mtbb.utils.SucaiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SucaiManagerTest {

    /**
     * The application opens sucai.db, copied from the assets; every table the screens read has
     * bundled rows whose images are found in their category's asset folders.
     */
    @Test
    public void bundledDatabaseListsMaterialsFoundInTheirAssetFolders() {
        String[] tables = {"shipin", "juese", "egao", "wenben", "saihong", "qipao", "meihua",
                "beijing", "border", "lxiangkuang", "pxiangkuang"};
        ArrayList<Shipin> rows = new ArrayList<Shipin>();
        for (String t : tables) {
            ArrayList<Shipin> r = SucaiManager.inst().getShipinBayTableName(t);
            // The table name is the assertion message, so a failure says which table was empty.
            assertFalse(t, r.isEmpty());
            rows.addAll(r);
        }
        ArrayList<Texiao> themes = SucaiManager.inst().getAllTexiao();
        assertFalse(themes.isEmpty());
        for (Texiao t : themes) {
            assertEquals("overlay", t.filter);
            // A theme becomes a Shipin with its overlay as the source, so the same asset checks
            // apply to it.
            rows.add(new Shipin(t.name, t.thumbnail, t.overlay, t.category));
        }
        for (Shipin s : rows) {
            // The asset path is the category's material folder plus only the file-name part of
            // source; the thumbnail uses the thumbs folder the same way.
            assertNotNull(s.source, SucaiManager.getBitmapFromAssert(s.category,
                    SucaiUtil.getAssertMaterialPath(s.category) + FileManager.getFilename(s.source)));
            assertNotNull(s.thumbnail, SucaiManager.getBitmapFromAssert(s.category,
                    SucaiUtil.getAssertThumbsPath(s.category) + FileManager.getFilename(s.thumbnail)));
        }
        for (int n = 1; n <= 9; n++) {
            ArrayList<PuzzleTemplate> templates = SucaiManager.inst().getPuzzleTemplateByCapacity(n);
            assertFalse("templates for " + n, templates.isEmpty());
            for (PuzzleTemplate p : templates) {
                // For capacity n every template must hold exactly n rules.
                assertEquals(n, p.getPuzzleRules().size());
            }
        }
    }
}
