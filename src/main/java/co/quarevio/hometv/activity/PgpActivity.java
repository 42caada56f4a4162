/*
 * A VOD screen rooted at the "pgp" top category: a selected category node loads from its own URL,
 * any other node uses the parent's URL rule, and background audio is turned off.
 */
package co.quarevio.hometv.activity;

import co.quarevio.hometv.vod.VODCategory;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.iVODHolder;

public class PgpActivity extends VODActivity {

    // Return root category matching current activity
    @Override
    protected VODCategory getTopCategory() {
        return VODData.getTopCategory("pgp");
    }

    // Categories are loaded from their own URL
    @Override
    public String getVodUrl(iVODHolder selectedNode) {
        if (selectedNode instanceof VODCategory) {
            return selectedNode.getUrl();
        }
        return super.getVodUrl(selectedNode);
    }

    @Override
    protected boolean enableBackgroundAudio() {
        return false;
    }

}
