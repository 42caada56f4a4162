/*
 * Simple XML body for the login call, written as a request element. It has setters only and no
 * getters, since it is only serialized; callers fill just the fields for one way of signing in.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The login body: username and password, or a Facebook token, or a JWT token. Unset elements
 * are left out.
 */
@Root(name = "request")
public class LoginRequest {

    /**
     * required=false is what lets a null field be skipped on writing; a required element with a
     * null value would make Simple reject the object.
     */
    @Element(name = "username", required = false)
    private String username;

    @Element(name = "password", required = false)
    private String password;

    @Element(name = "facebook_token", required = false)
    private String facebookToken;

    @Element(name = "jwt_token", required = false)
    private String jwtToken;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }
}
