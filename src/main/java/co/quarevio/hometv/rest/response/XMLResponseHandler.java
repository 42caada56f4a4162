/*
 * Single-object counterpart of the list handler: it deserializes the body into one T, and its
 * error callback receives both message and status. Both onSuccess overloads run the steps on an
 * AsyncTask via the inherited executor. XMLResponse does the sanitizing and error detection, the
 * Persister reads the model, and onPostExecute dispatches by a returned code string.
 * failureHasNoMessage lets a caller test a failure body for an error document, which is forwarded
 * to onSuccessWithError when found.
 */
package co.quarevio.hometv.rest.response;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import co.quarevio.hometv.rest.xml.ErrorResponse;

import java.lang.reflect.Method;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * T is the class the Persister reads directly, so the constructor's argument must be readable as
 * T. It is cast without a check.
 */
public abstract class XMLResponseHandler<T> extends RecyclingResponseHandler {

    protected static final String TAG = "RestClient";

    private Class<T> mResponseClazz;
    private Serializer mXMLDeserializer;

    public XMLResponseHandler(Class<?> responseClazz) {
        // No invoked method or request arguments are passed to the parent handler.
        super(null, null);
        mXMLDeserializer = new Persister();
        mResponseClazz = (Class<T>) responseClazz;
    }

    public XMLResponseHandler(final Method method, final List<Object> requestArgs, Class<?> responseClazz) {
        super(method, requestArgs);
        mXMLDeserializer = new Persister();
        mResponseClazz = (Class<T>) responseClazz;
    }

    /**
     * Helper method to send a failure and log to LogCat.
     *
     * @param message The failure message.
     */
    private void reportFailure(final String message) {
        Log.e(TAG, message);
        // The message is wrapped in a new Throwable so onFailure receives both an exception and
        // the same text.
        onFailure(new Throwable(message), message);
    }

    /**
     * Synchronous version of the decision order used by the async tasks, including passing both
     * error message and status on.
     */
    private void handleResponse(String data) {
        if (data != null && data.length() > 0) {
            XMLResponse xmlResponse = new XMLResponse(data, mResponseClazz);
            if (xmlResponse.isErrorResponse()) {
                onSuccessWithError(xmlResponse.getErrorMessage(), xmlResponse.getErrorStatus());
                return;
            }

            T model;
            try {
                // Reads the sanitized text kept by XMLResponse, not the raw body.
                model = mXMLDeserializer.read(mResponseClazz, xmlResponse.getData());
            } catch (Exception e) {
                reportFailure("Error deserializating XML response: " + e);
                return;
            }

            if (model == null) {
                reportFailure("Response is empty!");
                return;
            }else{

                onSuccessWithData(model);

            }

        } else {
            reportFailure("Response is empty");
        }
    }

    /**
     * Handle Failure responses
     *
     * @param throwable The thrown exception.
     * @param error     The error message.
     */
    @Override
    public void onFailure(Throwable throwable, String error) {
        // Keeps the parent's failure handling and adds only a debug log.
        super.onFailure(throwable, error);

        Log.d("error","error");
    }

    /**
     * Check if the response has no message
     *
     * @param responseMessage The response
     * @return true if no message is found
     */
    public boolean failureHasNoMessage(final String responseMessage) {

        // Check for error response
        final Serializer serializer = new Persister();
        // Any exception, including a null errorResponse failing at getMessage, lands in the catch
        // block and returns true.
        try {
            final ErrorResponse errorResponse = serializer.read(ErrorResponse.class, responseMessage);
            final String errorMessage = errorResponse.getMessage();
            final int errorStatus = errorResponse.getStatus();
            // Both conditions must hold here, which is stricter than XMLResponse's either-or.
            // Example: message "x" with status 0 is an error for XMLResponse, but this method
            // returns true and calls no callback.
            if (!TextUtils.isEmpty(errorMessage)) {
                if (errorStatus >= 1) {
                    onSuccessWithError(errorMessage, errorStatus);
                    // False tells the caller the error was already dispatched through
                    // onSuccessWithError.
                    return false;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error checking for error response: " + ex.toString());
            return true;
        }

        return true;

    }

    /**
     * Handle Success response.
     *
     * @param data The data from Rest responses.
     */
    @Override
    public void onSuccess(String data) {

        // Moves XMLResponse work and deserialization off the calling thread. The callbacks still
        // run in onPostExecute.
        new AsyncTask<String, String, String>() {

            String response;
            XMLResponse xmlResponse;
            Exception ex;
            // Holds the deserialized model from doInBackground for onPostExecute.
            T responseData;

            // Returns null on success, otherwise "successWithError", "errorDeserialize" or
            // "responseIsEmpty" for onPostExecute to compare by value.
            @Override
            protected String doInBackground(String... strings) {
                this.response = strings[0];

                if (response != null && response.length() > 0) {
                    xmlResponse = new XMLResponse(response, mResponseClazz);
                    if (xmlResponse.isErrorResponse()) {
                        return "successWithError";
                    }

                    T model;
                    try {
                        model = mXMLDeserializer.read(mResponseClazz, xmlResponse.getData());
                    } catch (Exception e) {
                        ex = e;
                        return "errorDeserialize";
                    }

                    // A null model from the Persister is reported like an empty body.
                    if (model == null) {
                        return "responseIsEmpty";
                    }else{

                        responseData=model;
                        return null;

                    }

                } else {
                    return "responseIsEmpty";
                }


            }

            @Override
            protected void onPostExecute(String s) {

                // Example: an error document returns "successWithError", and the stored
                // XMLResponse supplies both message and status to the callback.
                if(s==null){

                    onSuccessWithData(responseData);

                }else if("responseIsEmpty".equals(s)){
                    reportFailure("Response is empty!");
                }else if("successWithError".equals(s)){
                    onSuccessWithError(xmlResponse.getErrorMessage(), xmlResponse.getErrorStatus());
                }else if("errorDeserialize".equals(s)){
                    reportFailure("Error deserializating XML response: " + ex);
                }

            }
        }.executeOnExecutor(executor, data);

    }

    /**
     * Handle Success response with its status code.
     *
     * @param statusCode The status code of the response
     * @param data       The response body
     */
    @Override
    public void onSuccess(int statusCode, String data) {

        // statusCode is not consulted. The body goes through the same steps as in
        // onSuccess(String).
        new AsyncTask<String, String, String>() {

            String response;
            XMLResponse xmlResponse;
            Exception ex;
            T responseData;

            @Override
            protected String doInBackground(String... strings) {
                this.response = strings[0];

                if (response != null && response.length() > 0) {
                    xmlResponse = new XMLResponse(response, mResponseClazz);
                    if (xmlResponse.isErrorResponse()) {
                        return "successWithError";
                    }

                    T model;
                    try {
                        model = mXMLDeserializer.read(mResponseClazz, xmlResponse.getData());
                    } catch (Exception e) {
                        ex = e;
                        return "errorDeserialize";
                    }

                    if (model == null) {
                        return "responseIsEmpty";
                    }else{

                        responseData=model;
                        return null;

                    }

                } else {
                    return "responseIsEmpty";
                }


            }

            @Override
            protected void onPostExecute(String s) {

                // Same code-to-callback mapping as in onSuccess(String).
                if(s==null){

                    onSuccessWithData(responseData);

                }else if("responseIsEmpty".equals(s)){
                    reportFailure("Response is empty!");
                }else if("successWithError".equals(s)){
                    onSuccessWithError(xmlResponse.getErrorMessage(), xmlResponse.getErrorStatus());
                }else if("errorDeserialize".equals(s)){
                    reportFailure("Error deserializating XML response: " + ex);
                }

            }
        }.executeOnExecutor(executor, data);

    }

    /**
     * Called when the response is an error response.
     *
     * @param errorMessage Error message
     * @param errorStatus  Error status code
     */
    public abstract void onSuccessWithError(String errorMessage, int errorStatus);

    /**
     * The response is behaving as expected and no error occurred
     *
     * @param data Data
     */
    public abstract void onSuccessWithData(T data);

}
