// Stand-in for the Facebook SDK (FacebookAuthorizationException): a login that Facebook refused. Not the library's code.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
