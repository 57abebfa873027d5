/*
 * Holds a help group's header name and its ordered child rows. The list starts empty and grows
 * through addChildInfo.
 */
package com.brivotor.a2bis.Utils.ExpandList;

import java.util.ArrayList;

///Header of one help group with its child rows
public class ExpandGroupInfo
{
    private String name;
    private ArrayList<ExpandChildInfo> childList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the field itself, so a caller's changes show in this group.
     */
    public ArrayList<ExpandChildInfo> getChildList() {
        return childList;
    }

    public void addChildInfo(ExpandChildInfo childInfo) {
        childList.add(childInfo);
    }
}
