package model;

import java.util.List;

/**
 * The JSON data of a feed group module: the ids of the feed modules it merges.
 */
public class GroupSettings {
    public List<Long> moduleIds;
}
