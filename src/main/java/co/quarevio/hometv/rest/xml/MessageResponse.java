/*
 * Same mapping as BaseResponse: only the message element is read, and unknown elements are
 * ignored.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * <response><message>ok</message></response>; message is "ok" on success.
 */
@Root(name = "response", strict = false)
public class MessageResponse {

    @Element(name = "message", required = false)
    public String message;
}
