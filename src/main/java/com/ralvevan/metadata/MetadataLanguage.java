/*
 * Pairs a language name with its locale code, both null until set.
 */
package com.ralvevan.metadata;

public class MetadataLanguage {
    /**
     * Public Properties
     */

    public String Name;
    public String LocaleCode;
}
