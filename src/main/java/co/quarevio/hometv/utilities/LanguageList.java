/*
 * A list of Language entries with lookup by code.
 */
package co.quarevio.hometv.utilities;

import java.util.ArrayList;

/**
 * identify's languages, in the server's order.
 */
public class LanguageList extends ArrayList<Language> {

	/**
	 * The language with the given code (case ignored), or null.
	 */
	public Language getByCode(String code) {
		// Returns the first match in list order. Entries whose code is null never match.
		if (code == null) {
			return null;
		}
		for (Language language : this) {
			if (code.equalsIgnoreCase(language.languageCode)) {
				return language;
			}
		}
		return null;
	}
}
