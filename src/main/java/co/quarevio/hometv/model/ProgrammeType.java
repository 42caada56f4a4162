package co.quarevio.hometv.model;

/**
 * The kind of a programme (Programme.type); nothing sets it.
 */
public enum ProgrammeType {
}
