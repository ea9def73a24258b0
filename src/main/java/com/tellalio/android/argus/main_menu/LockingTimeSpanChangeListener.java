/*
 * Gates the insights time-span selector (week, month, year) behind the paid-features policy and
 * labels its buttons. Before a span change, shouldChangeTimeSpanRangeController allows it when
 * PaidFeaturesPolicyProvider unlocks spans or no controller is given. Otherwise it blocks the
 * change and, for a visible fragment, remembers the requested controller and shows an upgrade
 * dialog. That dialog's upgrade button logs an analytics event naming the span and opens
 * PremiumPurchaseActivity. setupTimeSpanRangeViewForController writes each toggle's label and
 * prefixes a lock glyph while spans are locked, which an anonymous ReplacementSpan draws enlarged.
 */
package com.tellalio.android.argus.main_menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ReplacementSpan;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.insights.InsightsStatisticsFragment;
import com.tellalio.android.argus.newsfeed.CustomTypefaceSpan;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.span_range.MonthSpanRangeController;
import com.tellalio.android.argus.utils.span_range.OnTimeSpanRangeChangedListener;
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeController;
import com.tellalio.android.argus.utils.span_range.WeekSpanRangeController;
import com.tellalio.android.argus.utils.span_range.YearSpanRangeController;
import com.facebook.appevents.AppEventsLogger;

import hell.views.Checkable;

public class LockingTimeSpanChangeListener implements OnTimeSpanRangeChangedListener{

    /**
     * Package id used to build the store links in goToPlayStore.
     */
    private final String proVersionPackageId;
/**
 * The controller whose change was last refused with a dialog; the upgrade button reads it to name
 * the selected span, so it must be set before the dialog is shown.
 */
private  TimeSpanRangeController controller;
    public LockingTimeSpanChangeListener(String proVersionPackageId) {
        this.proVersionPackageId = proVersionPackageId;
    }

    @Override
    public boolean shouldChangeTimeSpanRangeController(Activity activity, InsightsStatisticsFragment fragment, @Nullable TimeSpanRangeController timeSpanRangeController) {
        // A null controller is always allowed, whatever the paid-features policy says.
        if (shouldUnlockTimeSpans(activity) || timeSpanRangeController == null) {
            return true;
        } else {
            // An off-screen fragment gets a silent refusal, with no dialog.
            if (ContextUtils.isOutOfSight(fragment)) {

                return false;
            } else {
                // Only a live activity gets the dialog; the change is refused either way.
                if (ContextUtils.isNotFinishing(activity)) {
                    controller=timeSpanRangeController;
                    displayUpgradePrompt(activity);
                }
                return false;
            }
        }
    }

    /**
     * Created anew each time the dialog is shown, and used by that dialog's upgrade button.
     */
    private AppEventsLogger mEventsLogger;

    private void displayUpgradePrompt(final Activity activity) {
        mEventsLogger = AppEventsLogger.newLogger(activity);
        new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setTitle(R.string.dialog_please_upgrade_title)
                .setMessage(R.string.dialog_please_upgrade_message)
                .setPositiveButton(R.string.action_upgrade, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Bundle parameters = new Bundle();

                    // The label family is chosen by comparing this fixed value with package names;
                    // with the value as it stands, neither comparison matches and the heart-rate
                    // labels below apply.
                    String applicationPackageId = "si.modula.android.instantheartratf";
                    if (applicationPackageId.equalsIgnoreCase("com.tellalio.android.sleeptime")) {

                        // The span is identified by its class name appearing in the controller's
                        // toString(). If none of the three names appears, no "Selection Screen"
                        // parameter is added and the event is logged without it.
                        if (controller.toString().contains("WeekSpanRangeController")) {

                            parameters.putString("Selection Screen", "Sleep Insights Week Selection");

                        } else if (controller.toString().contains("MonthSpanRangeController")) {

                            parameters.putString("Selection Screen", "Sleep Insights Month Selection");

                        } else if (controller.toString().contains("YearSpanRangeController")) {
                            parameters.putString("Selection Screen", "Sleep Insights Year Selection");
                        }
                    } else if (applicationPackageId.equalsIgnoreCase("com.tellalio.android.caloriesbuddy")) {
                        if (controller.toString().contains("WeekSpanRangeController")) {

                            parameters.putString("Selection Screen", "Body Weight Tab - Insights Week Selection");

                        } else if (controller.toString().contains("MonthSpanRangeController")) {

                            parameters.putString("Selection Screen", "Body Weight Tab - Insights Month Selection");

                        } else if (controller.toString().contains("YearSpanRangeController")) {

                            parameters.putString("Selection Screen", "Body Weight Tab - Insights Year Selection");
                        }


                    } else {
                        if (controller.toString().contains("WeekSpanRangeController")) {

                            parameters.putString("Selection Screen", "Heart Rate Insights Week Selection");

                        } else if (controller.toString().contains("MonthSpanRangeController")) {

                            parameters.putString("Selection Screen", "Heart Rate Insights Month Selection");

                        } else if (controller.toString().contains("YearSpanRangeController")) {

                            parameters.putString("Selection Screen", "Heart Rate Insights Year Selection");
                        }


                    }

                    // The event is logged before the purchase screen opens, so it is recorded even
                    // if the user then leaves the purchase.
                    mEventsLogger.logEvent("AA_Application Premium Select", parameters);

                        PremiumPurchaseActivity.start(activity);
                }
            })
                .setNegativeButton(R.string.action_cancel, null)
                .create()
                .show();
    }

    private void goToPlayStore(Activity activity) {
        // The market: scheme opens the store app directly; when no activity handles it, the same
        // listing is opened as a web URL instead.
        Uri uri = Uri.parse("market://details?id=" + proVersionPackageId);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            uri = Uri.parse("http://play.google.com/store/apps/details?id=" + proVersionPackageId);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    private boolean shouldUnlockTimeSpans(Context context) {
        // Read from the policy on each call, so a change in the policy takes effect the next time
        // spans are checked or labelled.
        PaidFeaturesPolicyProvider paidFeaturesPolicyProvider = PaidFeaturesPolicyProvider.from(context);
        return paidFeaturesPolicyProvider.shouldUnlockTimeSpans();
    }

    @Override
    public void onChangeTimeSpanRangeController(Activity activity, InsightsStatisticsFragment fragment, @Nullable final TimeSpanRangeController timeSpanRangeController) {

    }

    @Override
    public void setupTimeSpanRangeViewForController(Activity activity, InsightsStatisticsFragment fragment, @Nullable TimeSpanRangeController timeSpanRangeController, Checkable view) {
        // Both branches pick the label from the controller's concrete type. An unknown or null
        // controller leaves the label null, and a null or empty label, or a view that is not a
        // TextView, leaves the view unchanged.
        if (shouldUnlockTimeSpans(activity)) {
            String label = null;
            if (timeSpanRangeController instanceof WeekSpanRangeController) {
                label = activity.getString(R.string.insights_span_week);
            } else if (timeSpanRangeController instanceof MonthSpanRangeController) {
                label = activity.getString(R.string.insights_span_month);
            } else if (timeSpanRangeController instanceof YearSpanRangeController) {
                label = activity.getString(R.string.insights_span_year);
            }

            if (view instanceof TextView) {
                if (!TextUtils.isEmpty(label)) {
                    String iconCharacter = "";
                    label = iconCharacter + " " + label;
                    Typeface typeface = TextUtils.loadTypefaceFromAssets(activity, activity.getString(R.string.font_path_argus_set));
                    SpannableString spannableString = new SpannableString(label);
                    spannableString.setSpan(new CustomTypefaceSpan(typeface), 0, iconCharacter.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(getReplacementSpan(activity), 0, iconCharacter.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    Typeface oldTypeFace = ((TextView) view).getTypeface();
                    // A ToggleButton replaces its text with textOn or textOff whenever its checked
                    // state changes, so both are set to the same label to keep it from reverting.
                    if (view instanceof ToggleButton) {

                        ((ToggleButton) view).setTextOn(spannableString);
                        ((ToggleButton) view).setTextOff(spannableString);


                    }
                    ((TextView) view).setText(spannableString);

                }
            }

        } else {

            String label = null;
            if (timeSpanRangeController instanceof WeekSpanRangeController) {
                label = activity.getString(R.string.insights_span_week);
            } else if (timeSpanRangeController instanceof MonthSpanRangeController) {
                label = activity.getString(R.string.insights_span_month);
            } else if (timeSpanRangeController instanceof YearSpanRangeController) {
                label = activity.getString(R.string.insights_span_year);
            }
            if (view instanceof TextView) {
                if (!TextUtils.isEmpty(label)) {


                    if (shouldUnlockTimeSpans(activity)) {

                        Typeface oldTypeFace = ((TextView) view).getTypeface();

                        if (view instanceof ToggleButton) {
                            ((ToggleButton) view).setTextOn(label);
                            ((ToggleButton) view).setTextOff(label);
                        }

                        ((TextView) view).setText(label);


                    } else {

                        // While spans are locked, each label is the lock glyph from the icon map,
                        // then a space, then the span name.
                        String iconCharacter = ArgusIconMap.getInstance().get("lock");
                        label = iconCharacter + " " + label;

                        Typeface typeface = TextUtils.loadTypefaceFromAssets(activity, activity.getString(R.string.font_path_argus_set));
                        SpannableString spannableString = new SpannableString(label);
                        // The icon typeface and the enlarging span cover only the glyph, indices 0
                        // to iconCharacter.length(), which leaves the space and the span name in
                        // the view's own font.
                        spannableString.setSpan(new CustomTypefaceSpan(typeface), 0, iconCharacter.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        spannableString.setSpan(getReplacementSpan(activity), 0, iconCharacter.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        Typeface oldTypeFace = ((TextView) view).getTypeface();

                        if (view instanceof ToggleButton) {
                            ((ToggleButton) view).setTextOn(spannableString);
                            ((ToggleButton) view).setTextOff(spannableString);
                        }

                        ((TextView) view).setText(spannableString);

                    }


                }
            }
        }
    }

    private ReplacementSpan getReplacementSpan(Activity activity) {
        return (new ReplacementSpan() {
            // Draws the glyph at 1.4 times the text size but reports only 80% of that enlarged
            // width as its size.
            private static final float TEXT_SIZE_RATIO = 1.4F;
            private static final int PADDING_BOTTOM_DP = 1;
            private float paddingBottom;
            private float measuredDoubleSize;

            /**
             * Initializes the necessary attributes for the span calculations.
             */
            private ReplacementSpan init(Context context) {

                // One density-independent pixel converted to pixels; for example, 2.0 on a screen
                // of density 2. draw raises the glyph's baseline by this much above the line's
                // bottom.
                paddingBottom = 1.0F * context.getResources().getDisplayMetrics().density;
                return this;
            }

            @Override
            public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
                // The paint is shared with the rest of the text, so its size is restored after
                // measuring. For example, at 20px text the glyph is measured at 28px, and a
                // 30px-wide measurement returns round(24.0) = 24.
                float oldTextSize = paint.getTextSize();
                paint.setTextSize(TEXT_SIZE_RATIO * oldTextSize);
                measuredDoubleSize = paint.measureText(text, start, end);
                paint.setTextSize(oldTextSize);
                return Math.round(measuredDoubleSize * 0.8F);
            }

            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                float oldTextSize = paint.getTextSize();
                paint.setTextSize(TEXT_SIZE_RATIO * oldTextSize);
                // The baseline is set at the line's bottom minus the padding rather than at y, so
                // the enlarged glyph sits just above the bottom edge.
                canvas.drawText(text, start, end, x, bottom - paddingBottom, paint);
                paint.setTextSize(oldTextSize);
            }


        }.init(activity));

    }


}
