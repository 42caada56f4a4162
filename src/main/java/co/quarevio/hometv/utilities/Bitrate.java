/*
 * Maps one bitrate element, reading its text as an int.
 */
package co.quarevio.hometv.utilities;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * One entry of identify's bitrates: <bitrate>1500</bitrate>.
 */
@Root(name = "bitrate", strict = false)
public class Bitrate {

	@Text(required = false)
	public int value;
}
