/*
 * Parses a JSON string with Gson. Text containing "error" anywhere is read as ApiErrorResponse,
 * and any other text as the requested type; on failure the method returns null.
 */
package com.valmebex.hotshots.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmebex.hotshots.http.models.ApiErrorResponse;
import com.valmebex.hotshots.util.Utility;

import java.lang.reflect.Type;

public class AppParser {

	// provide logging to our class
	private String TAG = getClass().getName();

	public final Type parse(final String outputStr, final Type outputClass) {

		Type type = null;
		Gson gson = new Gson();
		Utility.logMessage(TAG, "Output Type = " + outputClass.toString());

		try {
			// A plain substring test, e.g. {"msg":"no error"} takes the error branch.
			if (!outputStr.contains("error")) {
				// The result is assigned to a Type, so the class Gson builds must itself implement
				// Type.
				type = gson.fromJson(outputStr, outputClass);
			} else {
				Type parseType = new TypeToken<ApiErrorResponse>() {
				}.getType();
				type = gson.fromJson(outputStr, parseType);
			}

		} catch (Exception e) {
			// Parse failures, and a null outputStr, end here and leave type null.
			Utility.logException(e, TAG);
		}

		if (type != null) {
			Utility.logMessage(TAG, "Response Type: " + type.toString());
		}

		return type;
	}
}
