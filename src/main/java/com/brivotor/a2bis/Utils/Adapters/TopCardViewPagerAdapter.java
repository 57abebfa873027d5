/*
 * Feeds a fragment pager with action cards. setActions stores the list and pushes each action into
 * the fragment at the same index, and getCount sizes the pager from that list. Because
 * getItemPosition answers POSITION_NONE, the pager treats every page as changed when it is told
 * the data changed, so it rebinds every page.
 */
package com.brivotor.a2bis.Utils.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brivotor.a2bis.ActionCardFragment;
import com.brivotor.a2bis.ServerClasses.Model.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of action cards backed by five fragments that are created once and reused, and one more
 * for each action past the fifth.
 */
public class TopCardViewPagerAdapter extends FragmentPagerAdapter {

    ArrayList<ActionCardFragment> cardFragments = new ArrayList<>();
    List<Action> actions;

    public TopCardViewPagerAdapter(FragmentManager fm)
    {
        super(fm);

        for (int i = 0; i < 5; i++)
        {
            ActionCardFragment fragment = ActionCardFragment.newInstance(i);
            // Cards start with no action, so before setActions runs, the single page that getCount
            // reports is an empty card 0.
            fragment.setData(null);
            cardFragments.add(fragment);
        }
    }

    @Override
    public Fragment getItem(int position)
    {
        // Positions beyond the created fragments return null instead of throwing. The list only
        // grows, in setActions.
        if(position >= cardFragments.size())
            return(null);

        return cardFragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // A null or empty list still reports one page. For example, zero actions give a count of
        // 1.
        return actions != null && actions.size() != 0 ? actions.size() : 1;
    }

    public void setActions(List<Action> actions) {
        this.actions = actions;


        if(actions != null)
        {
            int i = 0;
            for (Action action : actions)
            {
                // With 7 actions, indices 5 and 6 each reach the current size in turn, so each
                // adds one new fragment before it is filled. Fragments past the end of a shorter
                // list keep their earlier action.
                if (i == cardFragments.size())
                    cardFragments.add(ActionCardFragment.newInstance(i));
                cardFragments.get(i).setData(action);
                i++;
            }
        }
    }
}
