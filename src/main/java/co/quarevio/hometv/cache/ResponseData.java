/*
 * Holds one cached HTTP response, or the error that took its place, stamped at creation with the
 * time in whole seconds since the epoch. isValid tells the two kinds apart only by whether error
 * is set. deepClone gives callers a copy with its own header array and error object, so replacing
 * entries in the copy leaves the cached one unchanged.
 */
package co.quarevio.hometv.cache;

import java.util.Arrays;

import org.apache.http.Header;

public class ResponseData implements Cloneable
{
    public int statusCode;
    public Header[] headers;
    public String content;
    public Throwable error;
    public long timestamp;

    public boolean isValid()
    {
        return error == null;
    }

    ResponseData(int statusCode, Header[] headers, String content)
    {
        // Seconds, not milliseconds: dividing by 1000 drops the fraction, so 1700000000999 ms
        // becomes 1700000000.
        this.timestamp = System.currentTimeMillis() / 1000L;
        this.statusCode = statusCode;
        this.headers = headers;
        this.content = content;
    }

    ResponseData(Throwable error, String content)
    {
        this.timestamp = System.currentTimeMillis() / 1000L;
        this.error = error;
        this.content = content;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        ResponseData data = (ResponseData)super.clone();
        data.statusCode = statusCode;
        // error responses carry no headers
        data.headers = headers == null ? null : Arrays.copyOf(headers, headers.length);
        // The copy is a new plain Throwable that wraps the original as its cause, so its class and
        // message differ from the stored error.
        data.error = error == null ? null : new Throwable(error);
        data.content = content;
        data.timestamp = timestamp;

        return data;
    }

    public ResponseData deepClone()
    {
        try {
            return  (ResponseData)clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone does not throw here and null is not
            // expected in practice.
            return null;
        }
    }
}
