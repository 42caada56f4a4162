/*
 * Static holder of the package list; packages is null until it is assigned elsewhere.
 */
package co.quarevio.hometv.widget;

import co.quarevio.hometv.rest.xml.ProfileResponse;

import java.util.ArrayList;

/**
 * The user's subscription packages, from the login and profile responses.
 */
public class SpectarData {

    public static PackagesList packages;

    /**
     * The packages in the order the server lists them; as text, their names joined by ", ".
     */
    public static class PackagesList extends ArrayList<ProfileResponse.SpectarPackage> {

        @Override
        public String toString() {
            StringBuilder names = new StringBuilder();
            for (ProfileResponse.SpectarPackage spectarPackage : this) {
                // The separator goes before every name except the first.
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(spectarPackage.name);
            }
            return names.toString();
        }
    }
}
