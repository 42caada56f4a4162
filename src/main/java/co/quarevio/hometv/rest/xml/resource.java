/*
 * Maps one resource element: the name attribute to resourceName and its text content to
 * resourceValue; either may be null.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * One named URL of a module: <resource name="list">URL</resource>.
 */
@Root(name = "resource", strict = false)
public class resource {

    @Attribute(name = "name", required = false)
    public String resourceName;

    @Text(required = false)
    public String resourceValue;
}
