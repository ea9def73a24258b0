/*
 * Shows one page of check-in insights for a type taken from its arguments: an optional nested
 * statistics fragment and an optional list filled by a serializable binder. newArguments builds
 * one bundle, and the statistics fragment is given that same bundle. While started, the page
 * listens for the local check-in refresh broadcast. Each refresh queries the store on a shared
 * background thread and posts the list and the unsynced count back to the main thread for
 * showCheckIns. It also asks the statistics fragment to refresh.
 */
package com.tellalio.android.argus.insights;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.android.TellalioEventBus;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.sync.CheckInsDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The insights page of one check-in type: its statistics over a time span range and the list of
 * its check-ins, newest first. Both are read anew whenever the stored check-ins change.
 */
public class InsightsFragment extends Fragment {

    /**
     * These constants are package-visible because the statistics fragment reads its settings from
     * the same bundle.
     */
    static final String ARGUMENT_SHOW_STATISTICS = "show statistics";
    static final String ARGUMENT_TYPE = "type";
    static final String ARGUMENT_SUBTYPE = "subtype";
    static final String ARGUMENT_STATISTICS = "statistics";
    private static final String ARGUMENT_LIST_VIEW_BINDER = "list view binder";
    private static final String ARGUMENT_SHOW_LIST = "show list";

    /** The store is read off the main thread, one query after another. */
    static final Executor sQueryExecutor = Executors.newSingleThreadExecutor();

    /**
     * The adapter is made once per fragment and set on each new list view. showCheckIns replaces
     * its list.
     */
    private final CheckInsAdapter mAdapter = new CheckInsAdapter();
    private CheckInListViewBinder mListViewBinder;
    private TextView mUnsyncedTextView;
    private ViewGroup mEmptyViewContainer;

    /**
     * The intent's contents are not read: any refresh broadcast triggers a full reload.
     */
    private final BroadcastReceiver mCheckInsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public static Bundle newArguments(boolean showStatistics, String type, @Nullable String subtype,
                                      List<InsightsStatistic> statistics, CheckInListViewBinder listViewBinder, boolean showList) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARGUMENT_SHOW_STATISTICS, showStatistics);
        arguments.putString(ARGUMENT_TYPE, type);
        arguments.putString(ARGUMENT_SUBTYPE, subtype);
        // The list is copied into an ArrayList so it can be stored as a Serializable whatever List
        // type was passed. Its elements must be serializable too.
        arguments.putSerializable(ARGUMENT_STATISTICS, new ArrayList<>(statistics));
        // The binder travels inside the bundle, so fields it marks transient may come back null
        // once the bundle has been parceled and restored.
        arguments.putSerializable(ARGUMENT_LIST_VIEW_BINDER, listViewBinder);
        arguments.putBoolean(ARGUMENT_SHOW_LIST, showList);
        return arguments;
    }

    public static Fragment newInstance(Bundle arguments) {
        InsightsFragment fragment = new InsightsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_insights, container, false);
        // The arguments must be set, as newInstance does. The binder is read again on every view
        // creation.
        mListViewBinder = (CheckInListViewBinder) getArguments().getSerializable(ARGUMENT_LIST_VIEW_BINDER);
        mUnsyncedTextView = rootView.findViewById(R.id.text_view_unsynced);
        mEmptyViewContainer = rootView.findViewById(R.id.empty_view_container);
        ListView listView = rootView.findViewById(R.id.list_view_check_ins);
        listView.setAdapter(mAdapter);
        if (!getArguments().getBoolean(ARGUMENT_SHOW_LIST)) {
            // Hiding the list container does not stop refresh from filling the adapter.
            rootView.findViewById(R.id.list_container).setVisibility(View.GONE);
        }
        // The statistics fragment is added only on a fresh start. After recreation the child
        // fragment manager restores it, and adding it again would put a second one in the
        // container.
        if (getArguments().getBoolean(ARGUMENT_SHOW_STATISTICS) && savedInstanceState == null) {
            InsightsStatisticsFragment statisticsFragment = new InsightsStatisticsFragment();
            statisticsFragment.setArguments(getArguments());
            // commitNow attaches it at once, so the refresh in onStart can already find it in the
            // container.
            getChildFragmentManager().beginTransaction().add(R.id.statistics_container, statisticsFragment).commitNow();
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered only between onStart and onStop. Changes made while the page
        // is stopped are caught up by the refresh that follows.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mCheckInsChangedReceiver,
                new IntentFilter(TellalioEventBus.CHECKIN_REFRESH_NEEDED));
        refresh();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mCheckInsChangedReceiver);
        super.onStop();
    }

    /** Reads the list, the unsynced count and the statistics anew. */
    private void refresh() {
        // The context and type are read on the main thread before the task is queued. The task
        // itself touches only the captured database, type and handler.
        final CheckInsDatabase database = CheckInsDatabase.getInstance(getContext());
        final String type = getArguments().getString(ARGUMENT_TYPE);
        // Results go back through the main looper because the adapter and views are updated there.
        final Handler handler = new Handler(Looper.getMainLooper());
        sQueryExecutor.execute(() -> {
            // This asks for the type's check-ins with the widest bounds, 0 to Long.MAX_VALUE.
            List<CheckIn> checkIns = database.queryCheckIns(type, 0, Long.MAX_VALUE);
            int unsynced = database.countUnsynced(type);
            // The executor is shared and single-threaded, so results reach the main thread in the
            // order refreshes were started, and the latest read is shown last.
            handler.post(() -> showCheckIns(checkIns, unsynced));
        });
        // The statistics part refreshes right away on the calling thread, not after the list
        // query. When statistics are off, nothing is found and this step is skipped.
        Fragment statisticsFragment = getChildFragmentManager().findFragmentById(R.id.statistics_container);
        if (statisticsFragment instanceof InsightsStatisticsFragment) {
            ((InsightsStatisticsFragment) statisticsFragment).refresh();
        }
    }

    private void showCheckIns(List<CheckIn> checkIns, int unsynced) {
        // A result can arrive after the view is gone, and it is then dropped.
        if (getView() == null) {
            return;
        }
        // The adapter takes the queried list itself, not a copy.
        mAdapter.mCheckIns = checkIns;
        mAdapter.notifyDataSetChanged();
        mUnsyncedTextView.setVisibility(unsynced > 0 ? View.VISIBLE : View.GONE);
        // The text is set even when it is hidden, with the count passed to the binder.
        mUnsyncedTextView.setText(mListViewBinder.getUnsyncedItemsText(getContext(), unsynced));
        // The empty view is inflated at most once per view and afterwards only shown or hidden.
        // inflate with attach returns the container, so the lookups search inside it.
        if (checkIns.isEmpty() && mEmptyViewContainer.getChildCount() == 0) {
            View emptyView = LayoutInflater.from(getContext()).inflate(mListViewBinder.getEmptyViewLayoutId(), mEmptyViewContainer, true);
            ((ImageView) emptyView.findViewById(R.id.clean_slate_image)).setImageResource(mListViewBinder.getEmptyViewDrawableId());
            ((TextView) emptyView.findViewById(R.id.clean_slate_message)).setText(mListViewBinder.getEmptyViewMessageId());
        }
        // An empty list shows the empty view, and any check-in hides it again.
        mEmptyViewContainer.setVisibility(checkIns.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Rows made and filled by the page's {@link CheckInListViewBinder}. */
    private class CheckInsAdapter extends BaseAdapter {
        /**
         * The list starts empty so getCount works before the first query returns.
         */
        private List<CheckIn> mCheckIns = new ArrayList<>();

        @Override
        public int getCount() {
            return mCheckIns.size();
        }

        @Override
        public CheckIn getItem(int position) {
            return mCheckIns.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id is not tied to one check-in across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row brings back the holder stored in its tag, and a new row gets one from
            // the binder.
            CheckInListViewBinder.CheckInViewHolder viewHolder = convertView == null
                    ? mListViewBinder.createView(LayoutInflater.from(parent.getContext()), parent)
                    : (CheckInListViewBinder.CheckInViewHolder) convertView.getTag();
            // The tag goes on the holder's root, which is the view returned and later given back
            // as convertView.
            viewHolder.rootView.setTag(viewHolder);
            // The binder fills the row each time, whether it is new or recycled.
            mListViewBinder.renderView(getItem(position), viewHolder);
            return viewHolder.rootView;
        }
    }
}
