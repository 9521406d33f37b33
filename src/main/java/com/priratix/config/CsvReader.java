/*
 * Parses one record per readRecord call into a list of cells, reading the Reader one character at
 * a time with one character of lookahead. get then returns the cells of the last record, or null
 * past its last cell.
 */
package com.priratix.config;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Reads comma separated records: a quoted cell may hold commas, line breaks and doubled quotes;
 * lines end in LF or CR LF; blank lines are skipped.
 */
public class CsvReader {
	private final Reader reader;
	private final ArrayList<String> columns = new ArrayList<String>();
	/**
	 * -2 means no character is held back, since -1 already marks end of input; read hands out a
	 * held-back character before reading again.
	 */
	private int next = -2;

	public CsvReader(Reader reader) {
		this.reader = reader;
	}

	private int read() throws IOException {
		int c = next == -2 ? reader.read() : next;
		next = -2;
		return c;
	}

	public boolean readRecord() throws IOException {
		columns.clear();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false, any = false;
		int c;
		while ((c = read()) != -1) {
			if (quoted) {
				if (c != '"') {
					cell.append((char) c);
				} else if ((next = reader.read()) == '"') {
					next = -2;
					cell.append('"');
				} else {
					quoted = false;
				}
			} else if (c == '"') {
				quoted = any = true;
			} else if (c == ',') {
				columns.add(cell.toString());
				cell.setLength(0);
				any = true;
			} else if (c == '\n') {
				if (any || cell.length() > 0)
					break;
			} else if (c != '\r') {
				cell.append((char) c);
			}
		}
		// any is set by a quote or a comma, so a line holding only "" or a lone comma still yields
		// a record.
		if (!any && cell.length() == 0)
			return false;
		columns.add(cell.toString());
		return true;
	}

	public int getColumnCount() {
		return columns.size();
	}

	public String get(int columnIndex) throws IOException {
		return columnIndex < columns.size() ? columns.get(columnIndex) : null;
	}

	public void close() {
		try {
			reader.close();
		} catch (IOException e) {
		}
	}
}
