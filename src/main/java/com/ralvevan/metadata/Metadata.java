package com.ralvevan.metadata;

import java.util.List;

/**
 * The app configuration: the bundled JSON asset read with Gson into these fields (keys equal the field names).
 */
public class Metadata {
    public MetadataSetting MetadataSetting;
    public MetadataApplication MetadataApplication;
    public List<MetadataTheme> MetadataThemes;
    public List<MetadataLanguage> MetadataLanguages;
    public List<MetadataModule> MetadataModules;
    public List<MetadataModuleFeed> MetadataModuleFeeds;
    public List<MetadataModuleForum> MetadataModuleForums;
}
