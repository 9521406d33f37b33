package com.priratix.config;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

public class CsvSheet {
	private static final String emptyCell = "";
	private final ArrayList<ArrayList<String>> rows;
	private int columnCount;

	public CsvSheet() {
		this.rows = new ArrayList<ArrayList<String>>();
	}

	public void read(String csv) throws IOException {
		read(new StringReader(csv));
	}
	
	public void read(Reader reader) throws IOException {
		CsvReader csvReader = new CsvReader(reader);
		try {
			rows.clear();
			columnCount = 0;
			while (csvReader.readRecord()) {
				int count = csvReader.getColumnCount();
				if (count > columnCount) {
					columnCount = count;
				}
				ArrayList<String> row = new ArrayList<String>(count);
				for (int i = 0; i < count; i++) {
					String cell = csvReader.get(i);
					if (cell == null)
						cell = emptyCell;
					row.add(cell);
				}
				rows.add(row);
			}
		} catch (IOException e) {
			throw e;
		} finally {
			csvReader.close();
		}
	}

	public String getCell(int x, int y) {
		if (x < 0 || y < 0)
			return null;
		if (y < rows.size()) {
			ArrayList<String> row = rows.get(y);
			if (x < row.size()) {
				return row.get(x);
			}
		}
		return emptyCell;
	}

	public boolean getBoolean(int x, int y) {
		String cell = getCell(x, y);
		return cell.isEmpty() ? false : Boolean.parseBoolean(cell);
	}

	public int getInteger(int x, int y) {
		String cell = getCell(x, y);
		return cell.isEmpty() ? 0 : Integer.parseInt(cell);
	}

	public long getLong(int x, int y) {
		String cell = getCell(x, y);
		return cell.isEmpty() ? 0 : Long.parseLong(cell);
	}

	public float getFloat(int x, int y) {
		String cell = getCell(x, y);
		return cell.isEmpty() ? 0 : Float.parseFloat(cell);
	}

	public double getDouble(int x, int y) {
		String cell = getCell(x, y);
		return cell.isEmpty() ? 0 : Double.parseDouble(cell);
	}

	public String getString(int x, int y) {
		String cell = getCell(x, y);
		return cell.isEmpty() ? emptyCell : cell;
	}

	public int getWidth() {
		return columnCount;
	}

	public int getHeight() {
		return rows.size();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		int height = rows.size();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < columnCount; x++) {
				if (x != 0)
					builder.append(',');
				String cell = getCell(x, y);
				if (cell.isEmpty())
					builder.append('_');
				builder.append(cell);
			}
			builder.append('\n');
		}
		return builder.toString();
	}
}
