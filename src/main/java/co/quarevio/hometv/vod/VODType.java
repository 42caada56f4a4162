/*
 * Kinds of entry an iVODHolder can report through getType.
 */
package co.quarevio.hometv.vod;

/**
 * What an iVODHolder stands for.
 */
public enum VODType {
    CATEGORY, VIDEO, SEARCH, CREDIT, GENRE
}
