/*
 * Builds a vertical list of option rows in code and keeps three things per option id in sparse
 * arrays: the row, its input view and the current value. Each add method makes an input, wires its
 * change events to onValueChanged and ends in addRow. addRow puts or replaces the row and stores
 * the starting value without reporting it. onValueChanged swaps the stored value and tells the
 * listener the old and the new one. Rows can only be added after onCreateView, since addRow writes
 * into the container that method creates.
 */
package com.tellalio.android.argus.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.settings.stepcounting.BeforeOptionCheckedListener;
import com.tellalio.android.argus.utils.Consumer;

import java.util.Locale;

/**
 * A list of option rows (switch, choice, number, text, date). Each row has an option id; a
 * change of its value goes to the {@link OnOptionValueChangeListener} with the old and the new
 * value. Adding a row under an id that is already shown replaces that row.
 */
public class OptionsFragment extends Fragment {

    public interface OnOptionValueChangeListener {
        void onOptionValueChanged(OptionsFragment fragment, int optionId, Object from, Object to);

        /** @return true when the uri was handled */
        boolean onOptionValueLaunchUri(OptionsFragment fragment, int optionId, Uri uri);
    }

    /**
     * mValues holds a Boolean for a switch, an Integer index for a choice, a Float for a number,
     * and a String for a text or date row; a date may also be null.
     */
    private final SparseArray<Object> mValues = new SparseArray<>();
    private final SparseArray<View> mRows = new SparseArray<>();
    /**
     * These input views are what setOptionValue writes a value into.
     */
    private final SparseArray<View> mInputs = new SparseArray<>();
    private LinearLayout mContainer;
    private OnOptionValueChangeListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContainer = new LinearLayout(inflater.getContext());
        mContainer.setOrientation(LinearLayout.VERTICAL);
        return mContainer;
    }

    public void setOnOptionValueChangeListener(@Nullable OnOptionValueChangeListener listener) {
        mListener = listener;
    }

    public Object getOptionValue(int optionId) {
        return mValues.get(optionId);
    }

    /** Shows the value in the option's row and reports it as a change. */
    public void setOptionValue(int optionId, Object value) {
        // Writing into a switch, choice or text input fires that input's own listener, which then
        // reports the change. A switch or choice set to its current state fires nothing. The value
        // must fit the input: a Boolean for a switch, and a Number that is a child index for a
        // choice. A number row parses its text back, so an Integer 5 arrives as the Float 5.0.
        View input = mInputs.get(optionId);
        if (input instanceof SwitchCompat) {
            ((SwitchCompat) input).setChecked((Boolean) value);
        } else if (input instanceof RadioGroup) {
            ((RadioButton) ((RadioGroup) input).getChildAt(((Number) value).intValue())).setChecked(true);
        } else if (input instanceof EditText) {
            ((EditText) input).setText(String.valueOf(value));
        } else {
            // Other inputs, such as the date row's TextView, and ids with no row get the value
            // stored and reported directly, and their view is left unchanged.
            onValueChanged(optionId, value);
        }
    }

    /**
     * A switch; with a {@link BeforeOptionCheckedListener} a tap goes to it instead of toggling.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void addSwitchOption(int optionId, CharSequence title, boolean checked, @Nullable BeforeOptionCheckedListener beforeChecked) {
        SwitchCompat option = new SwitchCompat(getContext());
        option.setText(title);
        // The state is set before the listener is attached, so the starting state is not reported
        // as a change.
        option.setChecked(checked);
        option.setOnCheckedChangeListener((view, isChecked) -> onValueChanged(optionId, isChecked));
        if (beforeChecked != null) {
            // Returning true consumes every touch, so the switch never toggles by itself. When the
            // finger lifts, the switch is handed to beforeChecked, and a value is reported only
            // when something later calls setChecked with a new state.
            option.setOnTouchListener((view, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    beforeChecked.onBeforeOptionChecked(option);
                }
                return true;
            });
        }
        addRow(optionId, R.id.option_switch_container_id, null, option, checked);
    }

    /** One of the given choices (side by side, more than two one under another); the value is the index of the chosen one. */
    public void addChoiceOption(int optionId, CharSequence title, CharSequence[] choices, int selected) {
        RadioGroup group = new RadioGroup(getContext());
        // Two choices sit side by side and three or more stack. For example, yes/no is laid out
        // horizontally and low/medium/high vertically.
        group.setOrientation(choices.length > 2 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        for (int i = 0; i < choices.length; i++) {
            RadioButton button = new RadioButton(getContext());
            // Each button needs its own id, because the group tracks the checked button by id and
            // the listener maps that id back to an index.
            button.setId(View.generateViewId());
            button.setText(choices[i]);
            group.addView(button);
            // Buttons are checked before the group's listener is attached, so the starting
            // selection is not reported. A selected value outside 0 to length-1 leaves no button
            // checked.
            button.setChecked(i == selected);
        }
        group.setOnCheckedChangeListener((view, checkedId) ->
                onValueChanged(optionId, view.indexOfChild(view.findViewById(checkedId))));
        addRow(optionId, R.id.option_spinner_container_id, title, group, selected);
    }

    /** A number typed in; a text that is no number leaves the value as it was. */
    public void addNumberOption(int optionId, CharSequence title, float value, CharSequence unit) {
        // The text shows a whole number without a fraction (70.0 as 70, 70.5 as 70.5), while the
        // stored value stays the float.
        EditText input = addTextInput(optionId, title, formatNumber(value), value, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setHint(unit);
    }

    /** A text; not editable rows only show it. */
    public void addTextOption(int optionId, CharSequence title, String value, boolean editable) {
        EditText input = addTextInput(optionId, title, value, value, InputType.TYPE_CLASS_TEXT);
        // A disabled input still keeps its watcher, so setOptionValue still changes it and reports
        // the value.
        input.setEnabled(editable);
    }

    /** A date (yyyy-MM-dd; null for none yet) picked from a calendar. */
    public void addDateOption(int optionId, CharSequence title, @Nullable String date) {
        TextView input = new TextView(getContext());
        input.setText(date);
        input.setHint(R.string.settings_choose_date);
        input.setOnClickListener(view -> {
            // With no date shown, the picker opens on 1990-01-01. The text must be yyyy-MM-dd, or
            // parsing the parts fails. DatePickerDialog counts months from 0, so 2021-03-15 opens
            // at month index 2.
            String[] shown = (input.length() > 0 ? input.getText().toString() : "1990-01-01").split("-");
            new DatePickerDialog(getContext(), (picker, year, month, day) -> {
                // Locale.US keeps ASCII digits, and month + 1 turns the picker's index back. For
                // example, year 2021, index 2 and day 5 give 2021-03-05.
                String picked = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
                input.setText(picked);
                onValueChanged(optionId, picked);
            }, Integer.parseInt(shown[0]), Integer.parseInt(shown[1]) - 1, Integer.parseInt(shown[2])).show();
        });
        // The starting date, which may be null, is stored as the value.
        addRow(optionId, R.id.option_datetime_container_id, title, input, date);
    }

    private EditText addTextInput(int optionId, CharSequence title, String text, Object value, int inputType) {
        EditText input = new EditText(getContext());
        input.setInputType(inputType);
        // The starting text is set before the watcher is added, so it is not reported.
        input.setText(text);
        input.addTextChangedListener(afterTextChanged(typed -> {
            // A row without the number class reports each edit as a String, while a number row
            // reports a Float.
            if ((inputType & InputType.TYPE_CLASS_NUMBER) == 0) {
                onValueChanged(optionId, typed);
            } else {
                try {
                    // Every edit that parses is reported; typing 7 then 5 reports 7.0 and then
                    // 75.0. An empty field or a lone point throws and is skipped.
                    onValueChanged(optionId, Float.parseFloat(typed));
                } catch (NumberFormatException ignored) {
                    // not a number (yet): the value stays
                }
            }
        }));
        addRow(optionId, R.id.options_container_id, title, input, value);
        return input;
    }

    /** A watcher that hands the text to the action after each change. */
    public static TextWatcher afterTextChanged(Consumer<String> action) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // This runs after every change, including those made through setText.
                action.consume(text.toString());
            }
        };
    }

    private static String formatNumber(float value) {
        // rint returns the nearest whole number, so equality means the float has no fraction. Such
        // a value prints through long, which drops the .0.
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private void addRow(int optionId, int containerId, @Nullable CharSequence title, View input, Object value) {
        LinearLayout row = new LinearLayout(getContext());
        // Each row gets the fixed id of its kind, so rows of the same kind share one id. The
        // option id is kept only in the arrays.
        row.setId(containerId);
        row.setOrientation(LinearLayout.VERTICAL);
        if (title != null) {
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            row.addView(titleView);
        }
        row.addView(input);

        View old = mRows.get(optionId);
        // A replaced row keeps its place in the list. A new id gets -1, which addView treats as
        // appending at the end.
        int index = old != null ? mContainer.indexOfChild(old) : -1;
        if (old != null) {
            mContainer.removeView(old);
        }
        mContainer.addView(row, index);
        mRows.put(optionId, row);
        mInputs.put(optionId, input);
        // The starting value overwrites any old one without a report to the listener.
        mValues.put(optionId, value);
    }

    private void onValueChanged(int optionId, Object to) {
        // from is whatever addRow or the last change stored, and it is null only for an id that
        // was never added.
        Object from = mValues.get(optionId);
        // The value is stored before the listener runs, so getOptionValue inside the callback
        // already returns the new value. Equal values are still reported, for example when the
        // same number is typed again.
        mValues.put(optionId, to);
        if (mListener != null) {
            mListener.onOptionValueChanged(this, optionId, from, to);
        }
    }
}
