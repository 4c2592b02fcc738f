package com.ibm.ralsalor.admin.cloudant;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Helpers for the raw REST requests that the Cloudant datastore sends through the client: reading
 * a JSON reply and releasing a reply.
 */
public class RESTUtil {

	private RESTUtil() {
	}

	/**
	 * Reads the body of a reply as a JSON object. uri is the request's address, named in the
	 * error when the body cannot be read or is no JSON object.
	 */
	public static JsonObject getJSONEntityAsJsonObject(HttpEntity entity, URI uri) {
		try {
			JsonElement result = JsonParser.parseString(EntityUtils.toString(entity, StandardCharsets.UTF_8));
			if (!result.isJsonObject()) {
				throw new RuntimeException("Reply of " + uri + " is no JSON object: " + result);
			}
			return result.getAsJsonObject();
		} catch (IOException e) {
			throw new RuntimeException("Unable to read the reply of " + uri + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Consumes what is left of the reply's body, so that its connection goes back to the pool.
	 */
	public static void closeResponse(HttpResponse response) {
		if (response != null) {
			EntityUtils.consumeQuietly(response.getEntity());
		}
	}
}
