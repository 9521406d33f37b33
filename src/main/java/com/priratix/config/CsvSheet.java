package com.priratix.config;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

public class CsvSheet {
	private static final String emptyCell = "";
	private final ArrayList<ArrayList<String>> datas;
	private int columnCount;

	public CsvSheet() {
		this.datas = new ArrayList<ArrayList<String>>();
	}

	public void read(String csv) throws IOException {
		StringReader sr=new StringReader(csv);
		read(sr);
	}
	
	public void read(Reader inputStream) throws IOException {
		CsvReader csvReader = new CsvReader(inputStream);
		try {
			datas.clear();
			columnCount = 0;
			while (csvReader.readRecord()) {
				int count = csvReader.getColumnCount();
				if (count > columnCount) {
					columnCount = count;
				}
				ArrayList<String> data = new ArrayList<String>(count);
				for (int i = 0; i < count; i++) {
					String cell = csvReader.get(i);
					if (cell == null)
						cell = emptyCell;
					data.add(cell);
				}
				datas.add(data);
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
		if (y < datas.size()) {
			ArrayList<String> data = datas.get(y);
			if (x < data.size()) {
				return data.get(x);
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
		return datas.size();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		int height = datas.size();
		for (int y = 0; y < height; y++) {
			int width = columnCount;
			for (int x = 0; x < width; x++) {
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
