/*
 * Wraps a list of Bicycle objects as an ArrayAdapter whose count follows that list's size; getView
 * builds no row of its own and returns the convertView the ListView passes in.
 */
package com.brivotor.a2bis.Utils.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brivotor.a2bis.ServerClasses.Model.Bicycle;

import java.util.ArrayList;

public class BikeListAdapter extends ArrayAdapter<Bicycle> {
    Context context;
    ArrayList<Bicycle> bikeList;
    LayoutInflater inflater;

    public BikeListAdapter(Context context, int resourceId
            , ArrayList<Bicycle> _bikeList)
    {
        super(context, resourceId, _bikeList);
        this.context = context;
        this.bikeList = _bikeList;
    }

    @Override
    public int getCount()
    {
        // Reads the adapter's own reference to the constructor's list, so the count tracks later
        // changes to that list.
        return bikeList.size();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        return convertView;
    }

}
