/*
 * Values a parental check assigns to a channel or programme.
 */
package co.quarevio.hometv.utilities;

/**
 * What the parental rules allow for a channel or programme; UNKOWN until it has been computed.
 */
public enum ParentState {
	VISIBLE, LOCKED, HIDDEN, UNKOWN
}
