package com.priratix.appservice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppConfig {
	public static boolean debug;
	private static Activity activity;
	private static final String charset = "utf-8";
	private static final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateConfig();
		}
	};

	private static void init(Activity activity) {
		// 注销广播
		try {
			AppConfig.activity.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		AppConfig.activity = activity;
		// 注册广播
		try {
			activity.registerReceiver(receiver, new IntentFilter(
					"android.net.conn.CONNECTIVITY_CHANGE"));
		} catch (Exception e) {
		}
		// 获取参数
		try {
			cache = activity.getSharedPreferences(AppConfig.class.getName(),
					Context.MODE_PRIVATE);
		} catch (Exception e) {
		}
	}

	public static void onCreate(String id, Activity activity) {
		AppConfig.id = id;
		init(activity);
		checkConfig();
		updateConfig();
		if (debug) {
			if (AppConfig.id == null || AppConfig.id.isEmpty()) {
				toast("appId is empty.");
			} else {
				toast("init");
			}
		}
	}

	public static void onResume(Activity activity) {
		init(activity);
		updateConfig();
		if (debug) {
			if (AppConfig.id == null || AppConfig.id.isEmpty()) {
				toast("appId is empty.");
			} else {
				toast("onResume");
			}
		}
	}

	private static SharedPreferences cache;
	private static final String levelKey = "level";
	private static final String countKey = "count";
	private static final String timeKey = "time";
	private static final String cityKey = "city";
	private static final String updateKey = "update";
	private static String id;

	public static boolean isEnable() {
		return cache.getBoolean(timeKey + getNowhour(), false);
	}

	public static int getLevel() {
		return cache.getInt(levelKey, 0);
	}

	public static int getCount() {
		return cache.getInt(countKey, 0);
	}

	/**
	 * 还支持被点击,有可能是不同的策略
	 */
	public static boolean isClick() {
		boolean isSurport = false;
		try {
			if (isEnable()) {
				switch (getCount()) {
				case 1:
					isSurport = !cache.getBoolean("payOnce", false);
					break;
				case 2:
					isSurport = getCurrday() != cache.getInt("payToday", 0);
					break;
				case 3:
					isSurport = true;
					break;
				}
			}
		} catch (Exception e) {
			isSurport = false;
		}
		return isSurport;
	}

	public static void successClick() {
		try {
			SharedPreferences.Editor editor = cache.edit();
			editor.putBoolean("payOnce", true);
			editor.putInt("payToday", getCurrday());
			editor.commit();
		} catch (Exception e) {
		}
	}

	private static void checkConfig() {
		if (getCurrday() - cache.getInt(updateKey, 0) >= 7) {
			cache.edit().clear().commit();
		}
		try {
			if (getCurrday() != cache.getInt("payToday", 0))
				cache.edit().putInt("payToday", 0).commit();
		} catch (Exception e) {
		}
	}

	private static boolean finish;

	public static void updateConfig() {
		if (finish)
			return;
		TaskUtils.run(new Task() {
			@Override
			public void run() throws Exception {
				if (finish)
					return;
				if (id == null || id.isEmpty()) {
					if (debug)
						toast("appId is empty.");
					return;
				}
				JSONObject jsonObject;
				String response;
				// 获取本地城市
				String city = cache.getString(cityKey, "");
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", id);
				if (city.trim().isEmpty()) {
					// 查询陪置服务器
					response = netString();
					if (debug)
						Log.i("zlh", "step.1=" + response);
					JSONObject json = new JSONObject(response);
					String url = json.getString("url");
					String charset = json.getString("charset");
					if (url == null || url.isEmpty() || charset == null
							|| charset.isEmpty())
						return;
					if (debug)
						Log.i("zlh", "step.2=" + url);
					// 查下下城市
					String cityString = netString(url, charset);
					if (cityString == null || cityString.isEmpty())
						return;
					params.put("data", cityString);
					if (debug)
						Log.i("zlh", "step.3=" + cityString);
					// 通知服务器
					response = netString(params);
					if (debug)
						Log.i("zlh", "step.4=" + response);
					jsonObject = new JSONObject(response);
					if (debug)
						Log.i("zlh", "step.5=" + jsonObject);
				} else {
					params.put("city", city);
					if (debug)
						Log.i("zlh", "step.a=" + city);
					// 通知服务器
					response = netString(params);
					if (debug)
						Log.i("zlh", "step.b=" + response);
					jsonObject = new JSONObject(response);
					if (debug)
						Log.i("zlh", "step.c=" + jsonObject);
				}
				if (debug)
					toast(jsonObject);
				// 更新
				SharedPreferences.Editor editor = cache.edit();
				editor.clear();
				try {
					editor.putInt(levelKey, jsonObject.getInt(levelKey));
					editor.putInt(countKey, jsonObject.getInt(countKey));
					for (int i = 1; i <= 24; i++) {
						editor.putBoolean(timeKey + i,
								jsonObject.getBoolean(timeKey + i));
					}
				} catch (Exception e) {
				}
				try {
					// 表示完成，不用在进行更新
					editor.putInt(updateKey, getCurrday());
					editor.putString(cityKey, jsonObject.getString(cityKey));
					finish = true;
				} catch (Exception e) {
				}
				editor.commit();
			}
		});
	}

	// 1970-1-1 开始的天数
	private static int getCurrday() {
		return (int) (System.currentTimeMillis() / 86400000);
	}

	// 1-24
	private static int getNowhour() {
		Calendar instance = Calendar.getInstance();
		return instance.get(Calendar.HOUR_OF_DAY) + 1;
	}

	private static String getSerurl() {
		return new String(Base64.decode(
				"aHR0cDovL3d3dy5tb3Jlam95aW5nLmNvbS9hcHBzZXJ2aWNlL2NvbmZpZy5qc3A=",
				Base64.DEFAULT));
	}

	private static String netString() {
		return netString(getSerurl(), charset, null);
	}

	private static String netString(Map<String, String> params) {
		return netString(getSerurl(), charset, params);
	}

	private static String netString(String url, String charset) {
		return netString(url, charset, null);
	}

	private static String netString(String url, String charset,
			Map<String, String> params) {
		BufferedWriter writer = null;
		BufferedReader reader = null;
		try {
			URL server = new URL(url);
			URLConnection connection = server.openConnection();
			connection.setConnectTimeout(15 * 1000);
			connection.setReadTimeout(15 * 1000);
			if (params != null) {
				connection.setDoOutput(true);
				connection.setDoInput(true);
				boolean first = true;
				StringBuffer postParams = new StringBuffer();
				for (Iterator<Map.Entry<String, String>> it = params.entrySet()
						.iterator(); it.hasNext();) {
					Map.Entry<String, String> e = it.next();
					if (first)
						first = false;
					else
						postParams.append("&");
					postParams.append(URLEncoder.encode(e.getKey(), charset));
					postParams.append("=");
					postParams.append(URLEncoder
							.encode(e.getValue(), charset));
				}
				writer = new BufferedWriter(
						new OutputStreamWriter(connection.getOutputStream(),
								charset));
				writer.write(postParams.toString());
				writer.flush();
			}
			reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), charset));
			StringBuffer result = new StringBuffer();
			String line = null;
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
			return result.toString();
		} catch (Exception e) {
			return "";
		} finally {
			close(writer);
			close(reader);
		}
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
			}
		}
	}

	public interface Task {
		public void run() throws Exception;
	}

	public static class TaskUtils {
		private volatile static boolean running = false;

		public static boolean run(final Task task) {
			synchronized (TaskUtils.class) {
				if (running)
					return false;
				running = true;
				new Thread() {
					public void run() {
						try {
							task.run();
						} catch (Exception e) {
							e.printStackTrace();
						}
						synchronized (TaskUtils.class) {
							running = false;
						}
					};
				}.start();
			}
			return true;
		}
	};

	private static void toast(final Object text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text.toString(), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
}
