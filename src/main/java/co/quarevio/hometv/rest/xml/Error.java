/*
 * Holds the error element of an error response: a status attribute and an optional message.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

class Error {

    @Attribute(name = "status", required = false)
    public String  status;
    
    @Element(name = "message", required = false)
    public String  message;

    /**
     * Annotating the parameter lets Simple XML construct the object with the status read from the
     * attribute.
     */
    Error(@Attribute(name = "status", required = false) String status) {
        this.status = status;
    }
    
    public String getMessage() {
        // A missing message is returned as an empty string rather than null.
        if (this.message != null)
            return this.message;
        else
            return "";
    }

    public String getStatus() {
        return this.status;
    }

}
