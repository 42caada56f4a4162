package co.quarevio.hometv.rest.xml;

import java.util.ArrayList;

/**
 * identify's variables.
 */
public class VariablesList extends ArrayList<variable> {
}
