package co.quarevio.hometv.rest.xml;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.debbuging.Logger;

import com.crashlytics.android.Crashlytics;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// The structure of error response is the following:
//      <?xml version="1.0" encoding="utf-8"?>
//      <response>
//        <error status="...">
//          <message>...</message>
//        </error>
//      </response>

@Root(name = "response", strict = false)
public class ErrorResponse {

    private final static String TAG = "ErrorResponse";

    @Element(name = "error", required = false)
    private Error               error;

    public ErrorResponse() {
    }

    public String getMessage() {
        if (this.error == null)
            return "";
        else
            return this.error.getMessage();
    }

    /**
     * Returns 0 when no error element exists and -1 when the status is missing or not numeric.
     */
    public int getStatus() {
        if (this.error == null)
            return 0;
        int status = -1;
        try {
            status = Integer.parseInt(this.error.getStatus());
        } catch (Exception ex) {
        }

        return status;
    }

    /**
     * Ignored with a log when the message or error is null; createFromException always creates the
     * error first.
     */
    private void setMessage(String messageForMessage) {
        if (messageForMessage != null && this.error != null)
            this.error.message = messageForMessage;
        else
            Logger.e(TAG, "setMessage: Could not set error message.");
    }

    /**
     * Creates simple ErrorResponse object with specific message presenting exception.
     * 
     * @param e
     *            Exception to parse
     * @param responseBody
     *            String body of the connection response
     * @param requestUrl
     *            Request URL of the request causing the exception
     */
    public static ErrorResponse createFromException(Exception e, String responseBody, String requestUrl) {
        // The request URL and XML response are stored as crash-report keys before the exception is
        // logged.
        Crashlytics.setString("Request URL", requestUrl);
        return createFromException(e, responseBody);
    }

    /**
     * Creates simple ErrorResponse object with specific message presenting exception.
     * 
     * @param e
     *            Exception to parse
     * @param responseBody
     *            String body of the connection response
     */
    public static ErrorResponse createFromException(Exception e, String responseBody) {
        Crashlytics.setString("XML response", responseBody);
        return createFromException(e);
    }

    /**
     * Creates simple ErrorResponse object with specific message presenting exception.
     * 
     * @param e
     *            Exception to parse
     */
    public static ErrorResponse createFromException(Exception e) {
        // Every created error logs the exception to Crashlytics. The result always has status "0",
        // which getStatus reports as 0.
        Crashlytics.setString("Session ID", AppData.sessionId);
        Crashlytics.logException(e);
        ErrorResponse errorResponse = new ErrorResponse();
        // Must come before setMessage, which does nothing while error is null.
        errorResponse.error = new Error("0");
        if (e != null)
            errorResponse.setMessage("Message from exception: " + e.getMessage());
        else
            errorResponse.setMessage("No specific message");
        return errorResponse;
    }

}
