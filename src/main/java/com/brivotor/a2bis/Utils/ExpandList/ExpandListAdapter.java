/*
 * Serves an expandable list from ExpandGroupInfo groups, each holding ExpandChildInfo children.
 * Group rows show the trimmed group name in layout_how_group, and child rows show the child's
 * description in layout_how_item. Counts and items are read from groupList on every call. Row
 * views are reused whenever the list hands back a convertView, so each call must rebind the text.
 */
package com.brivotor.a2bis.Utils.ExpandList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.brivotor.a2bis.R;

import java.util.ArrayList;

/**
 * Two-level adapter: groups from groupList, children from each group's child list. The list is
 * stored as given, so later changes to it show up after a refresh.
 */
public class ExpandListAdapter extends BaseExpandableListAdapter
{
    private Context context;
    private ArrayList<ExpandGroupInfo> groupList;

    public ExpandListAdapter(Context context, ArrayList<ExpandGroupInfo> groupList)
    {
        this.context = context;
        this.groupList = groupList;
    }

    public Object getChild(int groupPosition, int childPosition)
    {
        // A group or child position outside its list throws from the list lookup rather than
        // returning null.
        ArrayList<ExpandChildInfo> childList = groupList.get(groupPosition)
                .getChildList();
        return childList.get(childPosition);
    }

    /**
     * Ids are plain positions, so hasStableIds() returns false.
     */
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent)
    {
        // The cast holds because getChild returns an element of an ExpandChildInfo list.
        ExpandChildInfo detailInfo = (ExpandChildInfo) getChild(groupPosition, childPosition);

        // A row is inflated only when no recycled one is offered. A recycled row still holds its
        // old text until txtBody is set below.
        if (convertView == null)
        {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root means the layout's own root layout attributes are not
            // applied from a parent.
            convertView = infalInflater.inflate(R.layout.layout_how_item, null);
        }

        TextView txtBody = convertView.findViewById(R.id.txtBody);
        txtBody.setText(detailInfo.getDesc());

        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        ArrayList<ExpandChildInfo> childList = groupList.get(groupPosition)
                .getChildList();

        // A group with no children returns 0, so it expands to nothing.
        return childList.size();

    }

    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    public int getGroupCount() {
        return groupList.size();
    }

    public long getGroupId(int groupPosition) {
        // Like child ids, group ids are plain positions and only match a row until the list
        // changes.
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ExpandGroupInfo headerInfo = (ExpandGroupInfo) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.layout_how_group, null);
        }

        TextView txtHeader = convertView.findViewById(R.id.txtHeader);
        // Only the header text is trimmed; child descriptions are shown exactly as given.
        txtHeader.setText(headerInfo.getName().trim());

        return convertView;
    }

    public boolean hasStableIds()
    {
        return false;
    }


    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Every child reports itself selectable, so child click handling on the list receives each
        // tap.
        return true;
    }

}
