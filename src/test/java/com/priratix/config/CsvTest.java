/*
 * Checks the CSV layer from three sides: how CsvReader splits records, what CsvSheet's grid
 * getters return, and whether CsvConfig survives a save and load through an in-memory byte buffer.
 * The records and join helpers turn any CSV text into one comparable string, so each reader case
 * is a single equality.
 */
package com.priratix.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class CsvTest {
    /**
     * Calls readRecord until it returns false and copies columns 0 to getColumnCount()-1 of each
     * record, then checks that asking for one index past the column count gives null once the
     * input is used up.
     */
    private static List<List<String>> records(String csv) throws Exception {
        CsvReader reader = new CsvReader(new StringReader(csv));
        List<List<String>> records = new ArrayList<List<String>>();
        while (reader.readRecord()) {
            List<String> record = new ArrayList<String>();
            for (int i = 0; i < reader.getColumnCount(); i++)
                record.add(reader.get(i));
            records.add(record);
        }
        assertNull("past the last column", reader.get(reader.getColumnCount()));
        return records;
    }

    /**
     * Each record prints as its List form followed by ';', so a record with one empty cell and a
     * record with no cells both print as [].
     */
    private static String join(List<List<String>> records) {
        StringBuilder text = new StringBuilder();
        for (List<String> record : records)
            text.append(record).append(';');
        return text.toString();
    }

    @Test
    public void readerParsesQuotesCommasBreaksAndEmptyCells() throws Exception {
        // Quoted cells keep commas, line breaks and doubled quotes (a doubled quote becomes one
        // quote), the empty line yields no record, and the trailing quoted empty cell still yields
        // one.
        assertEquals("[a, b,c, say \"hi\"];[two\nlines, , ];[x];[];",
                join(records("a,\"b,c\",\"say \"\"hi\"\"\"\n\"two\nlines\",,\n\nx\n\"\"")));
        // CRLF ends a record just as LF does, and a trailing line break adds no empty record.
        assertEquals("[a, b];[c, d];", join(records("a,b\r\nc,d\r\n")));
        // Inside quotes, CRLF is kept as cell text.
        assertEquals("[a, b];[q\r\n, d];", join(records("a,b\r\n\"q\r\n\",d")));
        // Input made only of blank lines gives no records at all.
        assertTrue(records("\n\r\n").isEmpty());
    }

    @Test
    public void sheetGettersOnEmptyMissingAndNumericCells() throws Exception {
        CsvSheet sheet = new CsvSheet();
        // Row 0 has five cells and row 1 has two empty ones, so width comes out as 5, the longer
        // row's count, and height as 2.
        sheet.read("7,123456789012,2.5,true,name\n,\n");
        assertEquals(5, sheet.getWidth());
        assertEquals(2, sheet.getHeight());
        assertEquals(7, sheet.getInteger(0, 0));
        // 123456789012 is beyond int range, so it is read with getLong.
        assertEquals(123456789012L, sheet.getLong(1, 0));
        assertEquals(2.5f, sheet.getFloat(2, 0), 0);
        assertEquals(2.5, sheet.getDouble(2, 0), 0);
        assertTrue(sheet.getBoolean(3, 0));
        assertEquals("name", sheet.getString(4, 0));
        // (x, y) pairs: an empty cell, a cell past the row, a row past the sheet
        int[][] blanks = {{0, 1}, {4, 1}, {0, 9}};
        // Each miss, whether an empty cell, a short row or a missing row, reads as empty text,
        // zero or false rather than failing.
        for (int[] at : blanks) {
            assertEquals("", sheet.getCell(at[0], at[1]));
            assertEquals(0, sheet.getInteger(at[0], at[1]));
            assertEquals(0, sheet.getLong(at[0], at[1]));
            assertEquals(0, sheet.getFloat(at[0], at[1]), 0);
            assertEquals(0, sheet.getDouble(at[0], at[1]), 0);
            assertFalse(sheet.getBoolean(at[0], at[1]));
            assertEquals("", sheet.getString(at[0], at[1]));
        }
        // Negative coordinates give null, unlike the out-of-range ones above.
        assertNull(sheet.getCell(-1, 0));
        assertNull(sheet.getCell(0, -1));
        // toString pads the short row to the full width and prints each empty cell as _.
        assertEquals("7,123456789012,2.5,true,name\n_,_,_,_,_\n", sheet.toString());
        // Reading again replaces the old grid instead of adding to it.
        sheet.read("a\n");
        assertEquals(1, sheet.getWidth());
        assertEquals(1, sheet.getHeight());
    }

    @Test
    public void configSavesAndLoadsGbk() throws Exception {
        final ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // write() hands back the same buffer on every call and read() takes a snapshot of it, so a
        // save followed by a load round-trips through memory.
        CsvConfig config = new CsvConfig() {
            public InputStream read() {
                return new ByteArrayInputStream(saved.toByteArray());
            }

            public OutputStream write() {
                return saved;
            }
        };
        // save encodes in GBK, one key,value line per entry.
        config.putConfig("名称", "连连看");
        config.save();
        assertArrayEquals("名称,连连看\n".getBytes("GBK"), saved.toByteArray());

        config.putConfig("appid", "42");
        config.putConfig("none", null);
        // The buffer is emptied first because write() keeps returning the same stream, so a second
        // save would otherwise append after the first.
        saved.reset();
        config.save();
        HashMap<String, String> expected = new HashMap<String, String>(config.getMap());
        // A null value is saved as an empty cell and so reads back as "".
        expected.put("none", "");
        // stale exists only in memory, so its absence after load shows that load replaces the map
        // instead of merging into it.
        config.putConfig("stale", "x");
        config.load();
        assertEquals(expected, config.getMap());
        assertEquals("连连看", config.getConfig("名称"));
        // Unknown keys give "", not null.
        assertEquals("", config.getConfig("missing"));
    }
}
