/*
 * Supplies the four pages of a fragment pager from fragments created once in the constructor.
 * getItem maps positions 0 to 3 onto those same instances, and the getters give callers direct
 * access to each page.
 */
package com.dalsavel.tsm.pds.citybus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dalsavel.tsm.pds.citybus.ui.fragment.DiscoverFragment;
import com.dalsavel.tsm.pds.citybus.ui.fragment.IndexFragment;
import com.dalsavel.tsm.pds.citybus.ui.fragment.MineFragment;
import com.dalsavel.tsm.pds.citybus.ui.fragment.MoreFragment;

public class MyFragmentAdapter extends FragmentPagerAdapter {
    
    /**
     * Must match the cases in getItem. A count above four would make getItem return null for the
     * extra positions.
     */
    private final int PAGER_COUNT = 4;
    private IndexFragment indexFragment = null;
    private DiscoverFragment discoverFragment = null;
    private MineFragment mineFragment = null;
    private MoreFragment moreFragmen = null;

    public MyFragmentAdapter(FragmentManager fm) {
        super(fm);
        // Created eagerly, so the getters return the same instances the pager shows.
        indexFragment = new IndexFragment();
        discoverFragment = new DiscoverFragment();
        mineFragment = new MineFragment();
        moreFragmen = new MoreFragment();
    }

    public IndexFragment getIndexFragment() {
        return this.indexFragment;
    }
    
    public DiscoverFragment getDiscoverFragment(){
        return discoverFragment;
    }
    
    public MineFragment getMineFragment(){
        return mineFragment;
    }
    
    public MoreFragment getMoreFragmen(){
        return moreFragmen;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // Each position always returns its one cached fragment, never a new one. Any position
        // outside 0 to 3 falls to default and yields null.
        switch (position) {
            case 0:
                fragment = indexFragment;
                break;
            case 1:
                fragment = discoverFragment;
                break;
            case 2:
                fragment = mineFragment;
                break;
            case 3:
                fragment = moreFragmen;
                break;

            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGER_COUNT;
    }

    /**
     * Left empty without calling super. A page that leaves the pager's range is therefore not
     * detached by this adapter, and its fragment keeps its view.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
