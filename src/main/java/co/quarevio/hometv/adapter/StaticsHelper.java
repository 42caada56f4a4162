/*
 * Static slots that the guide's lists share for the one selected programme and the row displaying
 * it.
 */
package co.quarevio.hometv.adapter;

import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.widget.ProgrammeRow;

/**
 * The TV guide's programme selection, shared by the guide's lists: the selected programme and the
 * row showing it (null when none).
 */
public class StaticsHelper {

    public static ProgrammeItem activeProgramme;

    public static ProgrammeRow usedView;
}
