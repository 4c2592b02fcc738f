/*
 * Stand-in for the JSON4J class com.ibm.json.java.OrderedJSONObject, which no registry serves
 * with its implementation. Only parse(String) is called; it hands the text on to Gson.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * A JSON object whose members keep the order of the text they were parsed from.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class OrderedJSONObject extends LinkedHashMap {

	private static final long serialVersionUID = 1L;

	/**
	 * Parses a JSON object. Member values become String, Boolean, Long or Double, null,
	 * OrderedJSONObject for nested objects and List for arrays.
	 *
	 * @throws IOException
	 *             if the text is not a JSON object
	 */
	public static OrderedJSONObject parse(String pText) throws IOException {
		try {
			JsonElement root = JsonParser.parseString(pText);
			if (!root.isJsonObject()) {
				throw new IOException("Not a JSON object: " + pText);
			}
			return (OrderedJSONObject) convert(root);
		} catch (JsonParseException | IllegalStateException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private static Object convert(JsonElement pElement) {
		if (pElement.isJsonObject()) {
			OrderedJSONObject obj = new OrderedJSONObject();
			for (Map.Entry<String, JsonElement> e : pElement.getAsJsonObject().entrySet()) {
				obj.put(e.getKey(), convert(e.getValue()));
			}
			return obj;
		}
		if (pElement.isJsonArray()) {
			List list = new ArrayList();
			for (JsonElement e : (JsonArray) pElement) {
				list.add(convert(e));
			}
			return list;
		}
		if (pElement.isJsonNull()) {
			return null;
		}
		JsonPrimitive p = pElement.getAsJsonPrimitive();
		if (p.isBoolean()) {
			return p.getAsBoolean();
		}
		if (p.isNumber()) {
			String s = p.getAsString();
			return s.matches("-?\\d+") ? (Object) p.getAsLong() : (Object) p.getAsDouble();
		}
		return p.getAsString();
	}
}
