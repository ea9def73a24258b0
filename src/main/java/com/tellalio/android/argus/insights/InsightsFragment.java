package com.tellalio.android.argus.insights;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellalio.android.argus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The insights page of one check-in type: its statistics over a time span range and the list of
 * its check-ins.
 */
public class InsightsFragment extends Fragment {

    private static final String ARGUMENT_SHOW_STATISTICS = "show statistics";
    private static final String ARGUMENT_TYPE = "type";
    private static final String ARGUMENT_SUBTYPE = "subtype";
    private static final String ARGUMENT_STATISTICS = "statistics";
    private static final String ARGUMENT_LIST_VIEW_BINDER = "list view binder";
    private static final String ARGUMENT_SHOW_LIST = "show list";

    public static Bundle newArguments(boolean showStatistics, String type, @Nullable String subtype,
                                      List<InsightsStatistic> statistics, CheckInListViewBinder listViewBinder, boolean showList) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARGUMENT_SHOW_STATISTICS, showStatistics);
        arguments.putString(ARGUMENT_TYPE, type);
        arguments.putString(ARGUMENT_SUBTYPE, subtype);
        arguments.putSerializable(ARGUMENT_STATISTICS, new ArrayList<>(statistics));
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
        return inflater.inflate(R.layout.fragment_insights, container, false);
    }
}
