/*
 * Catchup settings for a channel, bound from XML: an enabled flag, where 1 means on, a duration
 * with its unit, and a URL.
 */
package co.quarevio.hometv.rest.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Catchup implements Serializable {
	@Element(name="enabled", required = false)
	public int enabled;
	
	@Element(name="duration", required = false)
	public int duration;
	
	@Element(name="duration_unit", required = false)
	public String durationUnit;
	
	@Element(name="url", required = false)
	public String url;

}
