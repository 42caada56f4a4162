package co.quarevio.hometv.activity;

/**
 * Small diagnostic functions of the player screen (MainActivity keeps one; the player uses none).
 */
public class Func {
}
