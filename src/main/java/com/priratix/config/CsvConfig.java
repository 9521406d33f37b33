package com.priratix.config;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class CsvConfig {

	private final HashMap<String, String> configMap;

	public CsvConfig() {
		configMap = new HashMap<String, String>();
	}

	public String getConfig(String key) {
		String value = configMap.get(key);
		if (value == null)
			value = "";
		return value;
	}

	public void putConfig(String key, String value) {
		configMap.put(key, value);
	}

	public HashMap<String, String> getMap() {
		return configMap;
	}

	public abstract InputStream read();

	public abstract OutputStream write();

	public void load() {
		InputStreamReader ir = null;
		try {
			configMap.clear();
			ir = new InputStreamReader(read(), "GBK");
			CsvSheet csv = new CsvSheet();
			csv.read(ir);
			for (int y = 0; y < csv.getHeight(); y++) {
				String key = csv.getCell(0, y);
				String value = csv.getCell(1, y);
				if (key != null) {
					configMap.put(key, value);
				}
			}
		} catch (Exception e) {
		} finally {
			if (ir != null) {
				try {
					ir.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public void save() {
		OutputStreamWriter writer = null;
		try {
			StringBuilder data = new StringBuilder();
			for (Iterator<Map.Entry<String, String>> it = configMap.entrySet()
					.iterator(); it.hasNext();) {
				Map.Entry<String, String> entry = it.next();
				String key = entry.getKey();
				String value = entry.getValue();
				if (value == null)
					value = "";
				// 含逗号、引号或换行的单元格加引号，引号写两次，load能原样读回
				if (key.matches("(?s).*[,\"\r\n].*"))
					key = '"' + key.replace("\"", "\"\"") + '"';
				if (value.matches("(?s).*[,\"\r\n].*"))
					value = '"' + value.replace("\"", "\"\"") + '"';
				data.append(key);
				data.append(',');
				data.append(value);
				data.append('\n');
			}
			writer = new OutputStreamWriter(write(), "GBK");
			writer.write(data.toString());
		} catch (Exception e) {
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
