/*
 * Holds one module's identity, ordering, icons and display flags as public fields.
 */
package com.ralvevan.metadata;

public class MetadataModule {
    //region Public Properties

    public int Id;
    public String Type;
    public String Guid;
    public String Name;
    public int SortOrder;
    public int State;
    public String LauncherIcon;
    public String DefaultIcon;
    public String DefaultLayout;
    public boolean IsStickyOnTop;
    public boolean IsCheckable;
    public boolean IsMenuDrawerVisible;
    public String GroupName;
    public boolean IsIconFilter;
    public boolean IsExplorable;
    /**
     * Starts true, unlike the other primitive booleans, which start false.
     */
    public boolean IsHomeLauncherVisible = true;
    /**
     * Boxed Boolean, so it can be null as well as true or false.
     */
    public Boolean IsTab;

    //endregion
}
