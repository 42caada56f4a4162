/*
 * Maps a response's message element; other elements are ignored, and a missing message leaves the
 * field null.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A plain answer of the server: <response><message>ok</message></response>.
 */
@Root(name = "response", strict = false)
public class BaseResponse {

    @Element(name = "message", required = false)
    public String message;
}
