package com.tellalio.android.argus.insights;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.utils.TintDrawableHelper;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Builds and fills the rows of the insights list for one check-in type, and names its empty view.
 */
public abstract class CheckInListViewBinder implements Serializable {

    protected transient TintDrawableHelper mTintDrawableHelper;
    protected transient DateFormat mOtherYearDateFormat;
    protected transient DateFormat mCurrentYearDateFormat;

    public abstract CheckInViewHolder createView(@NonNull LayoutInflater inflater, ViewGroup parent);

    public abstract void renderView(@Nullable ICheckIn checkIn, @NonNull CheckInViewHolder checkInViewHolder);

    public abstract CharSequence getUnsyncedItemsText(Context context, int unsyncedItemsCount);

    protected abstract int getEmptyViewMessageId();

    protected abstract int getEmptyViewLayoutId();

    protected abstract int getEmptyViewDrawableId();

    /** The fields are not kept when the binder travels in a bundle, so each use makes them anew. */
    protected void ensureFieldsAreInitialized(Context context) {
        if (mTintDrawableHelper == null) {
            mTintDrawableHelper = new TintDrawableHelper(context);
            mOtherYearDateFormat = new SimpleDateFormat("d MMM yyyy, HH:mm", Locale.getDefault());
            mCurrentYearDateFormat = new SimpleDateFormat("d MMM, HH:mm", Locale.getDefault());
        }
    }

    /** Dates of the current year leave the year out. */
    protected String getFormattedTimestamp(long timestamp) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timestamp);
        DateFormat format = now.get(Calendar.YEAR) == then.get(Calendar.YEAR) ? mCurrentYearDateFormat : mOtherYearDateFormat;
        return format.format(new Date(timestamp));
    }

    /** Holds the views of one row. */
    public static class CheckInViewHolder {
        public final View rootView;

        public CheckInViewHolder(View rootView) {
            this.rootView = rootView;
        }
    }
}
