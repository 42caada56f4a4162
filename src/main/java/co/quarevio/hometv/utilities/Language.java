/*
 * Maps one language element to its code, name and flag image URL, each null when missing.
 */
package co.quarevio.hometv.utilities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One entry of identify's languages: <language><code>hr</code><name>Hrvatski</name><flag>URL</flag></language>.
 */
@Root(name = "language", strict = false)
public class Language {

	@Element(name = "code", required = false)
	public String languageCode;

	@Element(name = "name", required = false)
	public String name;

	@Element(name = "flag", required = false)
	public String flagUrl;

	/**
	 * The flag image scaled to the given height by the server's thumbnail task.
	 */
	public String getFlagUrlWithSize(int size) {
		// Appends the thumbnail path: size 40 gives flagUrl + "/tasks/thumbnail_h/height/40".
		return flagUrl + "/tasks/thumbnail_h/height/" + size;
	}
}
