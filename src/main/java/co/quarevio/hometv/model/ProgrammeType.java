package co.quarevio.hometv.model;

/**
 * The kind of a programme: a single broadcast, or an episode of a series.
 */
public enum ProgrammeType {
    SINGLE, EPISODE
}
