/*
 * Base type for anything browseable in the VOD catalogue: subclasses supply a name, type and URL,
 * and the optional VOD attached here holds the content loaded beneath them.
 */
package co.quarevio.hometv.vod;

import java.io.Serializable;

public abstract class iVODHolder implements Serializable {

    public abstract String getName();
    public abstract VODType getType();
    public abstract String getUrl();

    public VOD vod;

    public boolean containsData() {
        return vod != null && vod.containsData();
    }

    public void resetData() {
        if (vod != null)
            vod.resetData();
    }

    public VOD getVOD() {
        return vod;
    }

    public void setVOD(VOD vod) {
        this.vod = vod;
        vod.setParentCategory(this);
    }


}
