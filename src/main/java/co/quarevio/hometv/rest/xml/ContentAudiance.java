/*
 * Maps the is_adult flag as raw text; an absent element leaves isAdult null, which does not equal
 * "1".
 */
package co.quarevio.hometv.rest.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A channel's audience: <content_audience><is_adult>1</is_adult></content_audience>; "1" is adult.
 */
@Root(strict = false)
public class ContentAudiance implements Serializable {

    @Element(name = "is_adult", required = false)
    public String isAdult;
}
