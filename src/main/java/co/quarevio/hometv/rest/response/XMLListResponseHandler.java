/*
 * Turns an XML response body into a list of items and sends the outcome to one of three callbacks.
 * onSuccessWithError receives server error documents, onSuccessWithData receives a non-null list,
 * and onFailure receives empty or unparseable bodies. Both onSuccess overloads hand the body to an
 * AsyncTask on the inherited executor. doInBackground wraps it in XMLResponse, deserializes it
 * with Simple XML and returns a short code string. onPostExecute then maps that code to the
 * matching callback on the main thread. Results pass from the background step to the post step
 * through fields of each anonymous task.
 */
package co.quarevio.hometv.rest.response;

import android.os.AsyncTask;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * The class given to the constructor is cast without a check to a Response<T> subclass. It must
 * therefore be readable by the Persister, and its getData must return List<T>.
 */
public abstract class XMLListResponseHandler<T> extends RecyclingResponseHandler {

    protected static final String TAG = "RestClient";

    private Class<? extends Response<T>> mResponseClazz;
    /**
     * One Persister per handler, reused for every response this handler reads.
     */
    private Serializer mXMLDeserializer;

    public XMLListResponseHandler(Class<?> responseClazz) {
        // No invoked method or request arguments are passed to the parent handler.
        super(null, null);
        mXMLDeserializer = new Persister();
        mResponseClazz = (Class<? extends Response<T>>) responseClazz;
    }

    /**
     * Variant that gives the parent handler the invoked method and its arguments along with the
     * response class.
     */
    public XMLListResponseHandler(final Method method, final List<Object> requestArgs, Class<?> responseClazz) {
        super(method, requestArgs);
        mXMLDeserializer = new Persister();
        mResponseClazz = (Class<? extends Response<T>>) responseClazz;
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
     * Same decision order as the async tasks below, but run synchronously on the calling thread
     * and reporting directly through the callbacks.
     */
    private void handleResponse(String data) {
        if (data != null && data.length() > 0) {
            XMLResponse xmlResponse = new XMLResponse(data, mResponseClazz);
            // The error check runs before deserialization so an error document is never read as
            // the list response class.
            if (xmlResponse.isErrorResponse()) {

                    Log.d("Error testing","XML response"+xmlResponse.toString());
                onSuccessWithError(xmlResponse.getErrorMessage());
                return;
            }

            Response<T> responseObject;
            try {
                 // Reads the sanitized text kept by XMLResponse, not the raw body.
                 responseObject = (Response<T>) mXMLDeserializer.read(mResponseClazz, xmlResponse.getData());
            } catch (Exception e) {
                reportFailure("Error deserializating XML response: " + e);
                return;
            }

            final List<T> responseObjectData;
            // A null responseObject short-circuits before getData is called. An empty list is not
            // null, so it still reaches onSuccessWithData.
            if (responseObject == null || (responseObjectData = responseObject.getData()) == null) {
                reportFailure("Response is empty!");
                return;
            }else{

                onSuccessWithData(responseObjectData);

            }

        } else {
            // Reached for a null or zero-length body.
            reportFailure("Response is empty");
        }
    }

    /**
     * Handle Success response.
     *
     * @param data The data from Rest responses.
     */
    @Override
    public void onSuccess(String data) {


        Log.d("TestingAsync","preasync");
        // Moves the XMLResponse work (sanitizing, logging, the error-document parse) and the
        // deserialization off the calling thread. The callbacks still run in onPostExecute.
        new AsyncTask<String, String, String>() {

            // These fields hold the background results for onPostExecute, which runs after
            // doInBackground finishes.
            String response;
            XMLResponse xmlResponse;
            Exception ex;
            Response<T> responseObject;
            List<T> responseData;

            // Returns null on success, otherwise one of the codes "successWithError",
            // "errorDeserialize" or "responseIsEmpty", which onPostExecute compares by value.
            @Override
            protected String doInBackground(String... strings) {
                this.response = strings[0];

                if (response != null && response.length() > 0) {
                    xmlResponse = new XMLResponse(response, mResponseClazz);
                    if (xmlResponse.isErrorResponse()) {
                        return "successWithError";
                    }

                    try {
                        responseObject = (Response<T>) mXMLDeserializer.read(mResponseClazz, xmlResponse.getData());
                    } catch (Exception e) {
                        // The exception is kept so onPostExecute can include it in the failure
                        // message.
                        ex = e;
                        return "errorDeserialize";
                    }

                    if (responseObject == null || (this.responseData = responseObject.getData()) == null) {
                        return "responseIsEmpty";
                    }else{

                        // Null means success. responseData was already assigned inside the
                        // condition above.
                        return null;

                    }

                } else {
                    return "responseIsEmpty";
                }


            }

            @Override
            protected void onPostExecute(String s) {
                Log.d("TestingAsync","on post");

                // Example: an empty body returns "responseIsEmpty" and ends in
                // reportFailure("Response is empty!"). A parse exception returns
                // "errorDeserialize" and reports the stored exception.
                if(s==null){

                    onSuccessWithData(responseData);

                }else if("responseIsEmpty".equals(s)){
                    reportFailure("Response is empty!");
                }else if("successWithError".equals(s)){
                    onSuccessWithError(xmlResponse.getErrorMessage());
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

        Log.d("TestingAsync","preasync");
        // statusCode is not consulted. The body goes through the same steps as in
        // onSuccess(String).
        new AsyncTask<String, String, String>() {

            String response;
            XMLResponse xmlResponse;
            Exception ex;
            Response<T> responseObject;
            List<T> responseData;

            @Override
            protected String doInBackground(String... strings) {
                this.response = strings[0];
                // Logs the raw body, or "null" when none was given.
                Log.d("ASYNC_TEST",String.valueOf(response));
                if (response != null && response.length() > 0) {
                    xmlResponse = new XMLResponse(response, mResponseClazz);
                    if (xmlResponse.isErrorResponse()) {
                        return "successWithError";
                    }

                    try {
                        responseObject = (Response<T>) mXMLDeserializer.read(mResponseClazz, xmlResponse.getData());
                    } catch (Exception e) {
                        ex = e;
                        return "errorDeserialize";
                    }

                    if (responseObject == null || (this.responseData = responseObject.getData()) == null) {
                        return "responseIsEmpty";
                    }else{

                        return null;

                    }

                } else {
                    return "responseIsEmpty";
                }


            }

            @Override
            protected void onPostExecute(String s) {
                Log.d("TestingAsync","on post");

                // Same code-to-callback mapping as in onSuccess(String).
                if(s==null){

                    onSuccessWithData(responseData);

                }else if("responseIsEmpty".equals(s)){
                    reportFailure("Response is empty!");
                }else if("successWithError".equals(s)){
                    onSuccessWithError(xmlResponse.getErrorMessage());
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
     */
    public abstract void onSuccessWithError(String errorMessage);

    /**
     * The response is behaving as expected and no error occurred
     *
     * @param model Data
     */
    public abstract void onSuccessWithData(List<T> model);

    /**
     * Redeclared abstract so every concrete subclass must supply its own failure handling.
     */
    @Override
    public abstract void onFailure(Throwable throwable, String response);

}
