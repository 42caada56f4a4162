package co.quarevio.hometv.utilities;

import java.util.ArrayList;

/**
 * identify's bitrates, in the server's order.
 */
public class BitrateList extends ArrayList<Bitrate> {
}
