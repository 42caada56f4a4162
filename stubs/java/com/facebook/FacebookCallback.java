// Stand-in for the Facebook SDK (FacebookCallback): told how a login or share ended. Not the library's code.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
