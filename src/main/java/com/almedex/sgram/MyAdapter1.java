/*
 * Supplies tab pages to a pager: position 0 gets a new StartFragment, position 1 a new
 * CompleteFragment, and the page count is the totalTabs given to the constructor.
 */
package com.almedex.sgram;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyAdapter1 extends FragmentPagerAdapter {
    private Context myContext;
    int totalTabs;
    public MyAdapter1(Context context, FragmentManager fm, int totalTabs){
        super(fm);
        myContext=context;
        this.totalTabs=totalTabs;

    }
    @Override
    public Fragment getItem(int position) {
      switch (position) {
            case 0:
                return new StartFragment();
            case 1:
                return new CompleteFragment();
          // Positions 2 and above return null.
          default:
                return null;
      }
    }

    @Override
    public int getCount() {
        return totalTabs;
    }
}
