/*
 * Holds a single recording target name, read from the available_target child of each target entry;
 * it is null when that child is absent.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class NpvrTarget {

    @Element(name = "available_target",required = false)
    public String NpvrTargetName;

    public String getTargetName() {
        return NpvrTargetName;
    }

    public void setTargetName(String default_target) {
        this.NpvrTargetName = default_target;
    }

}
