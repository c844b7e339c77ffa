/*
 * Reads a whole stream as text, parses it as one JSON object and copies each top-level key and its
 * string value into the Config map. loadString is the only step that subclasses override to change
 * how the bytes become text.
 */
package com.draratro.csx.sagent.util.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads configuration key value pairs from a JSON stream.
 * 
 */
public class JsonConfigLoader implements ConfigLoader {

	@Override
	public boolean loadConfig(final InputStream input, final Config config) {
		try {
			loadJson(input, config);
			// Returns true only after every key has been stored; a failure part-way leaves the
			// keys already put in config.
			return true;
		} catch (IOException | JSONException e) {
			// Do nothing.
			return false;
		}
	}

	private void loadJson(final InputStream input, final Config config)
			throws IOException, JSONException {
		String jsonStr = loadString(input);
		JSONObject paramFileJson = new JSONObject(jsonStr);
		for (Iterator<String> keys = paramFileJson.keys(); keys.hasNext();) {
			String key = keys.next();
			String value = paramFileJson.getString(key);
			// An existing key with the same name is overwritten.
			config.put(key, value);
		}
	}

	protected String loadString(final InputStream input) throws IOException {
		BufferedReader jsonReader;
		try {
			jsonReader = new BufferedReader(new InputStreamReader(input,
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		StringBuilder jsonStr = new StringBuilder();
		while (true) {
			String line = jsonReader.readLine();
			if (null != line) {
				jsonStr.append(line);
				// A newline is appended after every line, including the last one.
				jsonStr.append("\n");
			} else {
				break;
			}
		}
		return jsonStr.toString();

	}

}
