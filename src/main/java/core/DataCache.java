package core;

/**
 * The forum drafts store holder (AC.dataCache).
 */
public class DataCache {
}
