/*
 * Loads a GBK-encoded city.csv from a zipped raw resource into rows of trimmed cells, once per
 * process, and answers province and city lookups by column position. The public queries treat
 * column 0 as a code, column 1 as a name, column 2 as a parent code, and pick top-level rows where
 * column 3 equals "1"; getCities chains a name-to-code lookup into a parent-code filter. The
 * instance is cached even when loading fails, leaving rows null and every query empty.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CityTable {
    /**
     * Null until parseCsv runs; each query checks this before reading.
     */
    private Vector<Vector<String>> rows;

    private static CityTable cityTable = null;

    private CityTable() {
    }

    // return num of rows loaded.
    private int parseCsv(InputStream inputStream) throws IOException {
        rows = new Vector<Vector<String>>(32);

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(inputStream, "gbk"));
        String line;

        while ((line = reader.readLine()) != null) {
            // A row with any empty cell is dropped whole, e.g. "11,Name,,1"; a blank line yields
            // no cells and is skipped. Cells are trimmed only after this check, so a cell of
            // spaces passes and becomes empty.
            String[] split = TextUtils.split(line, ",");
            if (split.length == 0) {
                continue;
            }

            boolean hasEmptyCell = false;

            for (int i = 0; i < split.length; ++i) {
                String s = split[i];
                if (s.length() == 0) {
                    hasEmptyCell = true;
                    break;
                }
            }

            if (!hasEmptyCell) {
                Vector<String> row = new Vector<String>(4);
                for (int i = 0; i < split.length; ++i) {
                    row.add(split[i].trim());
                }
                rows.add(row);
            }
        }

        reader.close();
        return rows.size();
    }

    public static CityTable getInstance(Context context) {
        if (null == cityTable) {
            cityTable = new CityTable();
            try {
                InputStream inputStream = context.getResources()
                        .openRawResource(ResourceIds.raw.city_data);
                ZipInputStream zipinputstream = new ZipInputStream(inputStream);
                ZipEntry zipentry;

                // Scans entries until city.csv; if none is found, rows stays null.
                while ((zipentry = zipinputstream.getNextEntry()) != null) {
                    if (zipentry.getName().equals("city.csv")) {
                        cityTable.parseCsv(zipinputstream);
                        break;
                    }
                }

                zipinputstream.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return cityTable;
    }

    private List<String> selectColumn(int nColumn, int rowSize) {
        List<String> itemList = new ArrayList<String>(8);

        if (rows == null) {
            return itemList;
        }

        int rowCount = rows.size();

        for (int iRow = 0; iRow < rowCount; ++iRow) {
            Vector<String> row = rows.elementAt(iRow);
            if (row.size() != rowSize) {
                continue;
            }

            if (row.size() > nColumn) {
                itemList.add(row.elementAt(nColumn));
            }
        }

        return itemList;
    }

    // return where nKeyIndex-th column = keyCond
    private List<String> selectColumnWhere(int nColumn, int nKeyIndex,
            String keyCond) {
        List<String> itemList = new ArrayList<String>(8);

        if (rows == null) {
            return itemList;
        }

        int rowCount = rows.size();

        for (int iRow = 0; iRow < rowCount; ++iRow) {
            Vector<String> row = rows.elementAt(iRow);

            if (row.size() <= nKeyIndex) {
                continue;
            }

            if (row.size() > nColumn) {
                if (row.elementAt(nKeyIndex).equals(keyCond)) {
                    itemList.add(row.elementAt(nColumn));
                }
            }
        }

        return itemList;
    }

    private String getCell(int nColumn, int nRow) {
        if (rows == null) {
            return "";
        }

        if (rows.size() <= nRow) {
            return "";
        }

        Vector<String> row = rows.elementAt(nRow);

        row.elementAt(nColumn);
        return "";
    }

    /**
     * Returns the result cell of the first matching row, so duplicate keys resolve to the earliest
     * row; "" when nothing matches.
     */
    private String findCell(int nResultIndex, int nKeyIndex, String keyCond) {
        if (rows == null) {
            return "";
        }

        int rowCount = rows.size();

        for (int iRow = 0; iRow < rowCount; ++iRow) {
            Vector<String> row = rows.elementAt(iRow);

            if (row.size() <= nKeyIndex) {
                continue;
            }

            if (row.size() <= nResultIndex) {
                continue;
            }

            if (row.elementAt(nKeyIndex).equals(keyCond)) {
                return row.elementAt(nResultIndex);
            }
        }

        return "";
    }

    /**
     * Matches column 0 against cond and column 2 against name, both ignoring case, and returns
     * column 1 of the first hit.
     */
    public String findName(String name, String cond) {
        if (rows == null) {
        	Log.e("NdCommplatform Sdk", "Please copy nd2_res.zip file to your project assets directory.");
            return "";
        }

        int rowCount = rows.size();

        for (int iRow = 0; iRow < rowCount; ++iRow) {
            Vector<String> row = rows.elementAt(iRow);
            if(row.elementAt(0).equalsIgnoreCase(cond) && row.elementAt(2).equalsIgnoreCase(name)){
            	return row.elementAt(1);
            }
        }

        return "";
    }

    /**
     * An empty result is replaced by a single "" entry, so callers never get an empty list.
     */
    public List<String> getProvinces() {
        List<String> li = selectColumnWhere(1, 3, "1");

        if (li.isEmpty()) {
            li.add("");
        }

        return li;
    }

    /**
     * For an unknown province prvCode is "", and since rows with empty cells were dropped while
     * parsing, no row matches and the result is [""].
     */
    public List<String> getCities(String prvName) {
        String prvCode = findCell(0, 1, prvName);
        List<String> li = selectColumnWhere(1, 2, prvCode);

        if (li.isEmpty()) {
            li.add("");
        }

        return li;
    }

    public String getCodeByName(String cityName) {
        return findCell(0, 1, cityName);
    }

    public String getNameByCode(String code) {
        return findCell(1, 0, code);
    }

    public String getCode(String cityName) {
        return getCodeByName(cityName);
    }

    public String getName(String code) {
        return getNameByCode(code);
    }
}
