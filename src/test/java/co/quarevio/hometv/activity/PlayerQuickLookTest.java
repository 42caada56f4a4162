/*
 * Opens a channel that shows films all day and swipes up twice, to the bottom drawer and then the
 * quick-look shelf. It then waits until the shelf shows the title of the programme now on air,
 * taken from the EPG data, along with one credit and the genre.
 */
package co.quarevio.hometv.activity;

import org.junit.Test;

import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.Drawer;

/** Quick look: the shelf above the player shows the current programme from the EPG database. */
public class PlayerQuickLookTest extends PlayerTestCase {

    @Test
    public void swipingUpTwiceShowsTheCurrentProgrammeWithItsCreditsAndGenre() {
        MainActivity player = watch(3); // Kino Plus: films all day, each with credits and genres
        // The expected programme comes from the same EPG channel map that the shelf reads, so the
        // expected title is whatever is on air when the test runs.
        ProgrammeItem now = Utilities.getFirstProgrammeItem(EPGData.channelMap.get(3L).todayProgrammes);

        player.onSwipeUp(); // the bottom drawer; a swipe while it still moves is ignored
        waitFor("the bottom drawer open", () -> player.getActiveDrawer() != null && player.getActiveDrawer().getState() == Drawer.State.OPEN);
        player.onSwipeUp(); // then the quick-look shelf

        waitFor("title, a credit and the genre in the quick look", () -> {
            String texts = visibleTexts(player).toString();
            return texts.contains(now.title) && texts.contains("Mia Novak") && texts.contains("Akcija");
        });
    }
}
