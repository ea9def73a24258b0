/*
 * Binds heart-rate check-ins into rows of the shared insights list layout. createView inflates a
 * row, tints its go-to button, disables the note indicator, hides the sleep-time icons and wraps
 * the views in a HeartRateViewHolder; renderView later fills that holder from one check-in. Both
 * first call the base class's ensureFieldsAreInitialized, because the tint helper and the two date
 * formats they read are base-class fields. The other overrides supply the plural text for unsynced
 * items and the resources of the empty view.
 */
package com.tellalio.android.argus.main_menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.timeline.formatters.HeartRateFormatter;
import com.tellalio.android.argus.insights.CheckInListViewBinder;
import com.tellalio.android.argus.utils.datetime.DateUtils;

import hell.views.Checkable;

import java.util.TimeZone;

public class HeartRateCheckInListViewBinder extends CheckInListViewBinder {

    /**
     * One formatter per binder, reused for the title of every row it renders.
     */
    private final HeartRateFormatter mFormatter = new HeartRateFormatter();

    @Override
    public HeartRateViewHolder createView(@NonNull LayoutInflater inflater, ViewGroup parent) {
        // Must run before mTintDrawableHelper is read below.
        ensureFieldsAreInitialized(inflater.getContext());
        View rootView = inflater.inflate(R.layout.insights_list_item, parent, false);
        HeartRateViewHolder viewHolder = new HeartRateViewHolder(rootView);
        int color = mTintDrawableHelper.getControlNormalColor();
        // The go-to arrow is tinted with the control's normal colour for the first two colour
        // arguments and black for the third. It is set once here, so renderView never touches it.
        Drawable goToUriDrawable = mTintDrawableHelper.getControlDrawable(color, color,
                inflater.getContext().getResources().getColor(android.R.color.black), R.drawable
                        .button_go_to_mtrl_am_alpha);
        viewHolder.goToUriImageButton.setImageDrawable(goToUriDrawable);
        ((View) viewHolder.noteCheckable).setEnabled(false);
        viewHolder.sleeptimeIcons.setVisibility(View.GONE);
        return viewHolder;
    }

    @Override
    public void renderView(@Nullable ICheckIn checkIn, @NonNull CheckInViewHolder checkInViewHolder) {
        HeartRateViewHolder viewHolder = (HeartRateViewHolder) checkInViewHolder;
        Context context = viewHolder.rootView.getContext();
        ensureFieldsAreInitialized(context);
        // A null check-in blanks the row's texts and clears the note mark, so a reused holder
        // shows nothing left over from an earlier row.
        if (checkIn == null) {
            viewHolder.titleTextView.setText(null);
            viewHolder.subtitleTextView.setText(null);
            viewHolder.descriptionTextView.setText(null);
            viewHolder.noteCheckable.setChecked(false);
        } else {
            // The shared date formats are switched to the check-in's own zone on every call,
            // before getFormattedTimestamp uses them. This way each row shows its own local time,
            // whatever zone the previous row set.
            TimeZone timeZone = DateUtils.establishTimeZone(checkIn);
            mOtherYearDateFormat.setTimeZone(timeZone);
            mCurrentYearDateFormat.setTimeZone(timeZone);
            long date = checkIn.getTimeStamp();
            double heartRate = checkIn.getValue();

            // The title is the formatted heart rate; the date goes on the description line.
            viewHolder.titleTextView.setText(mFormatter.format(heartRate, null));
            String formattedDate = getFormattedTimestamp(date);
            viewHolder.descriptionTextView.setText(formattedDate);
            // Checked only for a non-null, non-empty note: a note "x" checks it, while "" or null
            // leaves it unchecked.
            viewHolder.noteCheckable.setChecked(!TextUtils.isEmpty(checkIn.getNote()));
            viewHolder.space.setVisibility(View.GONE);
        }
    }

    @Override
    public CharSequence getUnsyncedItemsText(Context context, int unsyncedItemsCount) {
        // The count is passed twice, once to pick the plural form and once as the format argument;
        // for example, 3 selects the form for 3 and inserts "3".
        return context.getResources().getQuantityString(R.plurals.unsynced_items_instant_heart_rate, unsyncedItemsCount, unsyncedItemsCount);
    }

    /**
     * Message shown by the base class's empty view when there are no heart-rate check-ins.
     */
    @Override
    protected int getEmptyViewMessageId() {
        return R.string.message_empty_insights_heartrate;
    }

    @Override
    protected int getEmptyViewLayoutId() {
        return R.layout.clean_slate_insights;
    }

    @Override
    protected int getEmptyViewDrawableId() {
        return R.drawable.heartrate_measurement_mockup;
    }


    /**
     * Holds a row's views, each looked up once by id in insights_list_item. The checkable_note
     * view must implement Checkable, since the lookup result is assigned to that type.
     */
    private static class HeartRateViewHolder extends CheckInViewHolder {

        public final TextView titleTextView;
        public final TextView subtitleTextView;
        public final TextView descriptionTextView;
        public final Checkable noteCheckable;
        public final ImageButton goToUriImageButton;
        public final View space;
        public final View sleeptimeIcons;

        public HeartRateViewHolder(View rootView) {
            super(rootView);
            this.titleTextView = rootView.findViewById(R.id.text_view_title);
            this.subtitleTextView = rootView.findViewById(R.id.text_view_subtitle);
            this.descriptionTextView = rootView.findViewById(R.id.text_view_description);
            this.noteCheckable = rootView.findViewById(R.id.checkable_note);
            this.goToUriImageButton = rootView.findViewById(R.id.img_go_to);
            this.space = rootView.findViewById(R.id.space);
            this.sleeptimeIcons = rootView.findViewById(R.id.sleeptime_icons_container);
        }

    }
}
