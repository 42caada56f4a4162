/*
 * Maps one variable element: its name attribute and its text. Either may be absent and then stays
 * null, and unknown parts are ignored.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * One configuration variable of identify: <variable name="…">value</variable>.
 */
@Root(name = "variable", strict = false)
public class variable {

    @Attribute(name = "name", required = false)
    public String name;

    @Text(required = false)
    public String value;
}
