/*
 * Request body sent to activate a device, with the activation password as its only element.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// <request><activation_password>...</activation_password></request>

@Root(name = "request", strict = false)
public class ActivateDeviceRequest {

    @Element(name = "activation_password")
    public String               activationPassword;

    /**
     * The password is stored as given; a null value is not checked here.
     */
    public ActivateDeviceRequest(String password) {
        this.activationPassword = password;
    }

}
