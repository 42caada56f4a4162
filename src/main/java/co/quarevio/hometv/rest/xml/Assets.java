/*
 * Simple XML mapping of a channel's nested assets. strict=false ignores unknown elements and
 * required=false leaves absent ones null, so linear or closed_captions may be missing at any
 * level.
 */
package co.quarevio.hometv.rest.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A channel's assets:
 * <assets><linear><closed_captions><subtitle_albanian>URL</subtitle_albanian>…</closed_captions></linear></assets>.
 */
@Root(strict = false)
public class Assets implements Serializable {

    @Element(name = "linear", required = false)
    public Linear linear;

    @Root(strict = false)
    public static class Linear implements Serializable {

        @Element(name = "closed_captions", required = false)
        public ClosedCaptions closed_captions;
    }

    @Root(strict = false)
    public static class ClosedCaptions implements Serializable {

        /**
         * Each language's subtitle URL is its own field; subtitle elements for other languages are
         * ignored.
         */
        @Element(name = "subtitle_albanian", required = false)
        public String subtitle_albanian;

        @Element(name = "subtitle_serbian", required = false)
        public String subtitle_serbian;

        @Element(name = "subtitle_macedonian", required = false)
        public String subtitle_macedonian;
    }
}
