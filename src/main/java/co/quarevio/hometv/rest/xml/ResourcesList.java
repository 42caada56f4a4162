/*
 * Reads a resources element as an array of resource entries; an absent element leaves the array
 * null.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

/**
 * The resources of one module: <resources length="n"><resource name="…">URL</resource>…</resources>.
 */
@Root(strict = false)
public class ResourcesList {

    @ElementArray(name = "resources", entry = "resource", required = false)
    public resource[] resources;
}
