package com.tellalio.android.argus.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.RatingBar;

import com.tellalio.android.argus.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The two-step rate-us dialog. The first step asks for stars; five stars lead to the store
 * listing, four or three to the support sheet, fewer to the complaint form. The texts come from
 * AZB's two-step rater when the server holds them, else from the app's resources.
 */
public class RateUsController {

    /** The dialog shows again at the earliest this long after it last showed. */
    private static final long MILLIS_BETWEEN_DIALOGS = 7L * 24 * 60 * 60 * 1000;
    private static final String KEY_TITLE = "title";
    private static final String KEY_FIVE_STAR = "five_star";
    private static final String KEY_COMPLAINT = "complaint";
    private static final String KEY_LEFT_BUTTON = "left_button";
    private static final String KEY_RIGHT_BUTTON = "right_button";

    private final RateUsSharedPreferences mPreferences;
    private final HashMap<String, Object> mRater;

    public RateUsController(Context context) {
        this(context, null);
    }

    public RateUsController(Context context, HashMap<String, Object> rater) {
        mPreferences = new RateUsSharedPreferences(context);
        mRater = rater;
    }

    /**
     * Never once the user went to the store listing; else when the dialog has not shown for a
     * week.
     */
    public boolean shouldShowRateUsDialog() {
        return !mPreferences.hasUserClickedOnRateButton()
                && System.currentTimeMillis() - mPreferences.getLastShownTime() >= MILLIS_BETWEEN_DIALOGS;
    }

    public void showRateUsDialog(Activity activity) {
        showRateUsDialog(activity, mRater);
    }

    public void showRateUsDialog(Activity activity, HashMap<String, Object> rater) {
        mPreferences.setLastShownTime(System.currentTimeMillis());
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_rate_us, null);
        String title = rater != null && rater.get(KEY_TITLE) != null ? rater.get(KEY_TITLE).toString() : activity.getString(R.string.rater_title);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setNegativeButton(R.string.rater_not_now, null)
                .show();
        ((RatingBar) view.findViewById(R.id.rating_bar)).setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            dialog.dismiss();
            showSecondStep(activity, rating, rater);
        });
    }

    @SuppressWarnings("unchecked")
    private void showSecondStep(Activity activity, float rating, HashMap<String, Object> rater) {
        DialogPresenter presenter = rating >= 5 ? new FiveStarScreenPresenter()
                : rating >= 3 ? new ComplaintScreenPresenter() : new ComplainFormDialogPresenter();
        Map<String, Object> texts = rater != null ? (Map<String, Object>) rater.get(rating >= 5 ? KEY_FIVE_STAR : KEY_COMPLAINT) : null;
        TechnicalSupportPresenter.Screen screen = activity instanceof TechnicalSupportPresenter.Screen
                ? (TechnicalSupportPresenter.Screen) activity : () -> activity;
        String title = presenter.getDialogTitle(activity);
        String positive = presenter.getDialogPositiveLabel(activity);
        String negative = presenter.getDialogNegativeLabel(activity);
        if (texts != null) {
            title = presenter.getDialogTitle(activity, (String) texts.get(KEY_TITLE), rater);
            if (texts.get(KEY_RIGHT_BUTTON) != null) {
                positive = presenter.getDialogPositiveLabel((String) texts.get(KEY_RIGHT_BUTTON));
            }
            if (texts.get(KEY_LEFT_BUTTON) != null) {
                negative = presenter.getDialogNegativeLabel((String) texts.get(KEY_LEFT_BUTTON));
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setPositiveButton(positive, presenter.getPositiveListener(screen))
                .setNegativeButton(negative, null)
                .show();
    }
}
