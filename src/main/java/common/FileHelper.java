package common;

/**
 * File listing helpers: the orders the download folder can be listed in.
 */
public class FileHelper {
    public enum SortOrder { Name, Date, Size }
}
