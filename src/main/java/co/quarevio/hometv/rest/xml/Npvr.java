/*
 * Reads the network recording settings: an enabled value kept as raw text, and the list of
 * recording targets the server offers.
 */
package co.quarevio.hometv.rest.xml;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Npvr {

    @Element(name = "enabled",required = false)
    public String enabled;

    /**
     * Expects available_targets wrapping target entries, each parsed as an NpvrTarget. The getter
     * returns this same list object, not a copy.
     */
    @ElementList(name = "available_targets", entry = "target", required = false)
    public ArrayList<NpvrTarget> available_targets;

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public ArrayList<NpvrTarget> getAvailable_targets() {
        return available_targets;
    }

    public void setAvailable_targets(ArrayList<NpvrTarget> available_targets) {
        this.available_targets = available_targets;
    }
}
