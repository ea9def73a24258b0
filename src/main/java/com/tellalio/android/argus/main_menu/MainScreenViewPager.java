/*
 * Supplies the main screen's three pages: instant heart-rate measurement, heart-rate insights and
 * meal plans. getItem creates each fragment on first request and caches it by position, and
 * getItemPosition looks a fragment up in that cache to tell the pager whether it keeps its place.
 * The page index given at construction, currentItem, decides which page is opened with its flag:
 * the insights page gets ShowOverlay, and the meal-plans page is built through the flagged factory
 * method. The insights page receives the three heart-rate statistics built in setupStatistics.
 */
package com.tellalio.android.argus.main_menu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.timeline.formatters.HeartRateFormatter;
import com.tellalio.android.argus.db.StatisticMethod;
import com.tellalio.android.argus.db.StatisticType;
import com.tellalio.android.argus.insights.InsightsFragment;
import com.tellalio.android.argus.insights.InsightsStatistic;
import com.tellalio.android.argus.mealplans.fragment.MealPlansCompositeFragment;
import com.tellalio.android.instantheartrate.InstantHeartRateFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainScreenViewPager extends FragmentStatePagerAdapter {

    /**
     * Caches fragments by position so getItem returns the same instance and getItemPosition can
     * map a fragment back to its page. A page the pager destroys leaves the cache, so it is
     * created anew; destroy() empties the cache.
     */
    private final Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>(getCount());
    /**
     * The page chosen when the adapter was created; it is read only in getItem, to flag the page
     * the user lands on.
     */
    private int currentItem = 0;
    private List<InsightsStatistic> statistics;
    public final String mealId;
    private Context context;

    public MainScreenViewPager(FragmentManager fm, String mealId, Context context, int currentItem) {
        super(fm);
        this.mealId = mealId;
        this.currentItem = currentItem;
        this.context = context;
        setupStatistics();
    }

    private void setupStatistics() {
        HeartRateFormatter heartRateFormatter = new HeartRateFormatter();
        // The average, maximum and minimum of the check-ins' "value" column, each formatted as a
        // heart rate; the list is wrapped in an ArrayList so it can be changed later.
        statistics = new ArrayList<>(Arrays.asList(
                new InsightsStatistic(
                        context.getString(R.string.insights_title_average_heartrate),
                        StatisticMethod.AVERAGE,
                        StatisticType.VALUE,
                        "value",
                        heartRateFormatter),
                new InsightsStatistic(
                        context.getString(R.string.insights_title_high_heartrate),
                        StatisticMethod.MAX,
                        StatisticType.VALUE,
                        "value",
                        heartRateFormatter),
                new InsightsStatistic(
                        context.getString(R.string.insights_title_low_heartrate),
                        StatisticMethod.MIN,
                        StatisticType.VALUE,
                        "value",
                        heartRateFormatter)));
    }

    public void destroy() {
        fragments.clear();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Dropping the cache entry stops getItem from returning a fragment whose page the pager
        // has already destroyed.
        fragments.remove(position);
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = fragments.get(i);
        switch (i) {
            case 0:
                if (fragment == null) {
                    fragment = InstantHeartRateFragment.newInstance();
                }
                break;
            case 1:
                // The arguments, including a new binder, are built on every call but used only
                // when no cached fragment exists; a cached insights fragment keeps its original
                // arguments.
                Bundle arguments = InsightsFragment.newArguments(true,
                        "heartrate", null, statistics,
                        new HeartRateCheckInListViewBinder(), true);
                if (currentItem == 1) {
                    arguments.putBoolean("ShowOverlay", true);
                }
                if (fragment == null) {
                    fragment = InsightsFragment.newInstance(arguments);
                }
                break;
            case 2:
                if (currentItem == 2) {
                    if (fragment == null) {
                        fragment = MealPlansCompositeFragment.newInstance(true);
                    }
                } else {
                    if (fragment == null) {
                        fragment = MealPlansCompositeFragment.newInstance();
                    }
                }
                break;
        }
        // Stores whatever was found or created, so a later call for the same position returns the
        // same instance.
        fragments.put(i, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
        int index = getFragmentIndex(object);
        // Only the fragment cached at position 2 gets POSITION_NONE, so a data-set change makes
        // the pager recreate the meal-plans page. Positions 0 and 1, and fragments not in the
        // cache (index -1), keep their place.
        return index < -1 || index > 1 ?
                PagerAdapter.POSITION_NONE : PagerAdapter.POSITION_UNCHANGED;
    }

    private int getFragmentIndex(Object object) {
        // Matches by identity rather than equals, so only the exact instance cached by getItem is
        // found.
        for (Integer index : fragments.keySet()) {
            if (object == fragments.get(index)) {
                return index;
            }
        }
        return -1;
    }
}
