/*
 * Shows one row per statistic passed in the arguments and fills each row's value from the
 * check-ins stored for the chosen span range. onCreateView wires the week, month and year toggles
 * and builds the statistic rows. A toggle click goes through choose: the week always opens, any
 * other range opens only when the activity's listener agrees, and then mController switches, the
 * listener is told and refresh runs. refresh queries the database on InsightsFragment's executor
 * and posts the formatted values back to the main thread, where they land in mValueViews by index.
 * setupToggles re-checks and relabels the toggles after each choice and on every resume.
 */
package com.tellalio.android.argus.insights;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.sync.CheckInsDatabase;
import com.tellalio.android.argus.utils.span_range.MonthSpanRangeController;
import com.tellalio.android.argus.utils.span_range.OnTimeSpanRangeChangedListener;
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeController;
import com.tellalio.android.argus.utils.span_range.WeekSpanRangeController;
import com.tellalio.android.argus.utils.span_range.YearSpanRangeController;

import java.util.ArrayList;
import java.util.List;

/**
 * The statistics part of the insights page, over the chosen time span range. The week is open to
 * all; a longer range is chosen only when the activity's {@link OnTimeSpanRangeChangedListener}
 * allows it, and that listener labels its toggle.
 */
public class InsightsStatisticsFragment extends Fragment {

    /**
     * Index i here matches index i of mToggles, mLabels and the toggle ids in onCreateView. The
     * week controller must stay first, as it is the default and setupToggles leaves index 0 to
     * this fragment.
     */
    private final TimeSpanRangeController[] mControllers = {
            new WeekSpanRangeController(), new MonthSpanRangeController(), new YearSpanRangeController()};
    private final ToggleButton[] mToggles = new ToggleButton[mControllers.length];
    private final int[] mLabels = {R.string.insights_span_week, R.string.insights_span_month, R.string.insights_span_year};
    /**
     * Defaults to the week range, so a refresh before any choice covers a week.
     */
    private TimeSpanRangeController mController = mControllers[0];
    private List<InsightsStatistic> mStatistics;
    /**
     * Filled in the same order as mStatistics, so refresh can pair each computed value with its
     * row by index.
     */
    private final List<TextView> mValueViews = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_insights_statistics, container, false);
        int[] toggleIds = {R.id.toggle_week, R.id.toggle_month, R.id.toggle_year};
        for (int i = 0; i < mControllers.length; i++) {
            // Copied to a final local so each click listener keeps its own range rather than the
            // loop's last one.
            final TimeSpanRangeController controller = mControllers[i];
            mToggles[i] = rootView.findViewById(toggleIds[i]);
            mToggles[i].setOnClickListener(view -> choose(controller));
        }
        //noinspection unchecked
        mStatistics = (List<InsightsStatistic>) getArguments().getSerializable(InsightsFragment.ARGUMENT_STATISTICS);
        LinearLayout statisticsView = rootView.findViewById(R.id.statistics);
        // Each row's value view stays empty until refresh posts the computed values.
        for (InsightsStatistic statistic : mStatistics) {
            View row = inflater.inflate(R.layout.insights_statistic_item, statisticsView, false);
            ((TextView) row.findViewById(R.id.text_view_statistic_title)).setText(statistic.title);
            mValueViews.add((TextView) row.findViewById(R.id.text_view_statistic_value));
            statisticsView.addView(row);
        }
        return rootView;
    }

    /** The statistics are read by {@link InsightsFragment}'s refresh when the page starts. */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the checks and the listener's labels are applied again each
        // time the page is shown.
        setupToggles();
    }

    @Nullable
    private OnTimeSpanRangeChangedListener getListener() {
        return getActivity() instanceof OnTimeSpanRangeChangedListener ? (OnTimeSpanRangeChangedListener) getActivity() : null;
    }

    private void choose(TimeSpanRangeController controller) {
        OnTimeSpanRangeChangedListener listener = getListener();
        // The week is always allowed, and with no listener any range is allowed; otherwise the
        // listener decides. For example, a refused month leaves mController and the shown values
        // unchanged.
        boolean open = controller instanceof WeekSpanRangeController
                || listener == null || listener.shouldChangeTimeSpanRangeController(getActivity(), this, controller);
        if (open) {
            mController = controller;
            if (listener != null) {
                listener.onChangeTimeSpanRangeController(getActivity(), this, controller);
            }
            refresh();
        }
        // Runs even when the choice is refused, because the click has already flipped the pressed
        // toggle's checked state; this puts the check back on the current range.
        setupToggles();
    }

    /** Checks the chosen range's toggle and labels the toggles (the listener the longer ranges). */
    private void setupToggles() {
        OnTimeSpanRangeChangedListener listener = getListener();
        for (int i = 0; i < mControllers.length; i++) {
            String label = getString(mLabels[i]);
            mToggles[i].setTextOn(label);
            mToggles[i].setTextOff(label);
            mToggles[i].setChecked(mControllers[i] == mController);
            if (listener != null && i > 0) {
                listener.setupTimeSpanRangeViewForController(getActivity(), this, mControllers[i], (hell.views.Checkable) mToggles[i]);
            }
        }
    }

    /** Computes the statistics anew from the stored check-ins of the chosen range. */
    void refresh() {
        // Without a view there are no value rows to fill, so a call before onCreateView or after
        // the view is gone does nothing.
        if (getView() == null) {
            return;
        }
        final CheckInsDatabase database = CheckInsDatabase.getInstance(getContext());
        final String type = getArguments().getString(InsightsFragment.ARGUMENT_TYPE);
        // The window ends one millisecond after now, and the chosen controller derives its start
        // from that end.
        final long end = System.currentTimeMillis() + 1;
        final long start = mController.getStart(end);
        // Bound to the main looper, so the worker can post the results back to the thread where
        // views may be touched.
        final Handler handler = new Handler(Looper.getMainLooper());
        InsightsFragment.sQueryExecutor.execute(() -> {
            List<CheckIn> checkIns = database.queryCheckIns(type, start, end);
            List<CharSequence> values = new ArrayList<>();
            for (InsightsStatistic statistic : mStatistics) {
                CharSequence value = statistic.compute(checkIns);
                // A statistic with no value in the range shows a dash instead of an empty cell.
                values.add(value == null ? "-" : value);
            }
            handler.post(() -> {
                // Bounded by both lists, so a size mismatch skips the extra entries instead of
                // throwing.
                for (int i = 0; i < values.size() && i < mValueViews.size(); i++) {
                    mValueViews.get(i).setText(values.get(i));
                }
            });
        });
    }
}
