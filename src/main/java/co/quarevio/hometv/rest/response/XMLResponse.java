/*
 * Wraps a raw XML response body. The constructor sanitizes it, logs a prettified copy line by line
 * when logging is on, and tries to read it as an ErrorResponse to decide whether the server sent
 * an error document. The sanitized text is kept for the response handlers to deserialize. The
 * error message and status stay readable through getters, and every field is set only in the
 * constructor.
 */
package co.quarevio.hometv.rest.response;

import android.text.TextUtils;
import android.util.Log;

import co.quarevio.hometv.rest.xml.ErrorResponse;
import co.quarevio.hometv.utilities.Utilities;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public final class XMLResponse {

    public static final boolean LOGING_ENABLED = true;
    private static final String TAG = "XMLResponse";

    private String mErrorMessage = null;
    private String mResponseData;
    /**
     * Stays -1 when no error document is found.
     */
    private int mErrorStatus = -1;
    private boolean mIsErrorResponse = false;
    
    public XMLResponse(String response, Class<?> responseClazz) {
        String errorMessage = null;
        int errorStatus  = -1;
        // The response must be non-null, because sanitizeXML calls replaceAll on it directly.
        String responseData = sanitizeXML(response);
        if (LOGING_ENABLED) {
            log(Utilities.prettifyXML(responseData, 4));
        }
        mResponseData = responseData;
        
        // Check for error response
        try {
            Serializer serializer = new Persister();
            // If this read throws, the exception is only logged, and the null message and -1
            // status leave the response marked as non-error.
            ErrorResponse errorResponse = serializer.read(ErrorResponse.class, mResponseData);
            if (errorResponse != null) {
                errorMessage = errorResponse.getMessage();
                errorStatus = errorResponse.getStatus();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error checking for error response: " + ex.toString());
        }

        // A response counts as an error when the message is non-empty or the status is at least 1.
        // Example: message empty with status 404 is an error, while message null with status 0
        // returns early as a non-error.
        if (TextUtils.isEmpty(errorMessage)) {
            if (errorStatus < 1) {
                return;
            }
        }

        mIsErrorResponse = true;
        mErrorMessage = errorMessage;
        mErrorStatus = errorStatus;
    }

    private void log(final String response) {
        Log.i(TAG, "XML response");
        if (response == null) return;
        // Splitting on newlines logs each line of the prettified XML as its own logcat entry.
        final String[] lines = response.split("\\n");
        for (final String line : lines) {
            Log.i(TAG, line);
        }
    }
    
    public static String sanitizeXML(final String xml) {
		// Escapes every ampersand that does not already start a predefined or numeric entity, so
		// "&amp;" stays as it is.
		String sane = xml.replaceAll("&(?!(?:amp|lt|gt|quot|apos|#[0-9]+|#[xX][0-9a-fA-F]+);)", "&amp;");
		// Removes empty elements without attributes, such as "<name/>" or "<name> </name>". "<name
		// a='1'/>" is kept because the tag name must be followed directly by "/>" or ">".
		sane = sane.replaceAll("<(\\w+)(?:/>|>\\s*</\\1>)", "");

		return sane;
	}

    public boolean isErrorResponse() {
        return mIsErrorResponse;
    }

    public String getData() {
        return mResponseData;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public int getErrorStatus() {
        return mErrorStatus;
    }
}
