/*
 * Wraps the private preferences file hzd with synchronous string writes. It also turns
 * Serializable objects into Base64 text and back, so they can be stored as strings.
 */
package com.dradario.hzd.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences 存取工具
 */
public class SharedUtils {

	private SharedPreferences preferences;

	public SharedUtils(Context context) {
		preferences = context.getSharedPreferences("hzd", Context.MODE_PRIVATE);
	}

	public void writeString(String key, String value) {
		// commit writes synchronously before returning.
		preferences.edit().putString(key, value).commit();
	}

	public String readString(String key) {
		return preferences.getString(key, null);
	}

	public String readString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void delete(String key) {
		preferences.edit().remove(key).commit();
	}

	/**
	 * 对象序列化为Base64字符串
	 */
	public String serialize(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		// Closing before toByteArray flushes the object stream's buffered bytes; reading the array
		// earlier could give a truncated stream.
		oos.close();
		return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Base64字符串反序列化为对象，null 返回 null
	 */
	public Object deSerialization(String str) throws IOException, ClassNotFoundException {
		if (str == null) {
			return null;
		}
		// Uses the same DEFAULT flag as serialize, so the line breaks it inserted decode back
		// correctly.
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}
}
