/*
 * Stores the given access token under "data-login-token" and sets doesDataExist; without storage
 * nothing is saved and the flag stays unchanged.
 */
package co.quarevio.hometv;

import co.quarevio.hometv.application.App;

/**
 * Keeps the access token of the last login in storage once login data has been saved there.
 */
public class DataLoginHelper {

    public static boolean doesDataExist;

    public static void saveData(String accessToken) {
        if (App.getStorage() == null) {
            return;
        }
        App.getStorage().storeString("data-login-token", accessToken);
        doesDataExist = true;
    }
}
