package com.priratix.config;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

public class PriraTixConfig {

	private static CsvConfig config;

	public static void init(final Context context) {
		if (config == null) {
			config = new CsvConfig() {
				@Override
				public OutputStream write() {
					return null;
				}

				@Override
				public InputStream read() {
					InputStream inputStream = null;
					try {
						inputStream = context.getAssets().open("PriraTixConfig.csv");
					} catch (Exception e) {
					}
					return inputStream;
				}
			};
			config.load();
		}
	}

	public static String getConfig(String key) {
		return config.getConfig(key);
	}
}
