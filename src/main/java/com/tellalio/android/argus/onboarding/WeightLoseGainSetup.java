/*
 * Runs the onboarding step where the user picks a weekly pace for gaining or losing weight, from
 * four radio buttons whose labels and preselection come from the presenter. onCreate builds the
 * presenter with a private preferences file, a profile retriever and a settings helper, and calls
 * its onCreate. From then on, radio changes and next clicks go to the presenter. The presenter
 * reaches back through this class's View methods to set labels, refresh the chosen label and open
 * the next screen. The checked button's label is kept for the analytics event sent on advancing,
 * and every pause records this class's name in preferences.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.facebook.appevents.AppEventsLogger;

/**
 * The activity for handling the goal setup
 */

public class WeightLoseGainSetup extends BaseOnboardingActivity implements WeightLoseGainContract.View {

  /**
   * Preference key under which onPause stores the fully qualified name of this class.
   */
  private static String LAST_ACTIVITY = "lastActivity";

  @BindView(R.id.next)
  protected TextView next;

  @BindView(R.id.radio_group_normal_level)
  protected RadioGroup radioGroupPace;

  @BindView(R.id.nextbtnLayout)
  protected LinearLayout nextbtnLayout;

  @BindView(R.id.radio_button_lose_weight1)
  protected RadioButton radio1;
  @BindView(R.id.radio_button_lose_weight2)
  protected RadioButton radio2;
  @BindView(R.id.radio_button_lose_weight3)
  protected RadioButton radio3;
  @BindView(R.id.radio_button_lose_weight4)
  protected RadioButton radio4;

  /**
   * Created once in onCreate; every check change and next click is forwarded to it.
   */
  private WeightLoseGainContract.Presenter presenter;

  /**
   * Label of the currently checked button, sent as the "Speed" parameter in callNextIntent; set in
   * onCreate and refreshed by updateRadioText.
   */
  private String radioText;
  /**
   * Unit and operation words are passed into the string formats in setRadioValues, so they appear
   * in the labels as written here.
   */
  private String KG_UNIT = "kg";
  private String LB_UNIT = "lb";
  private String GAIN_WEIGHT = "Gain";
  private String LOSE_WEIGHT = "Lose";

  private AppEventsLogger mEventsLogger;
  private SharedPreferences mSharedPreferences;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if ("ihr".equalsIgnoreCase("CM")) {
      setTheme(R.style.Calories);
    } else {
      setTheme(R.style.Argus);
      setupFullscreen();
    }
    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    setContentView(R.layout.activity_lose_gain_weight_setup);
    ButterKnife.bind(this);
    mEventsLogger = AppEventsLogger.newLogger(this);

    if ("ihr".equalsIgnoreCase("CM")) {
      ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.system_bar_color),
              ContextCompat.getColor(this, R.color.system_bar_color));
    } else {
      Globals.changeDrawableBackground(nextbtnLayout, this, R.color.white);
    }

    TintDrawableHelper mTintDrawableHelper = new TintDrawableHelper(this);
    setRadioButtonDrawables(mTintDrawableHelper);
    // The same "Calories_Weight" file is handed to the presenter, read for the target weight in
    // callNextIntent and written in onPause.
    mSharedPreferences = getSharedPreferences("Calories_Weight", MODE_PRIVATE);
    presenter = new WeightLoseGainPresenter(this, this, mSharedPreferences, new UserProfileRetriever(),
              new SettingsHelper(this));
    // Runs before the checked button is read below, so radioText captures whatever selection the
    // presenter has applied.
    presenter.onCreate();

    int selectedId = radioGroupPace.getCheckedRadioButtonId();
    RadioButton radioButton = findViewById(selectedId);
    radioText = radioButton.getText().toString();
    // The whole layout around the next text is the click target, and the presenter decides what
    // advancing does.
    nextbtnLayout.setOnClickListener((View v) -> {
      presenter.onNextClick();
    });
  }
  private void setRadioButtonDrawables(TintDrawableHelper mTintDrawableHelper) {
    // Fetched once per button so each radio gets its own drawable result rather than four views
    // sharing one.
    Drawable circleDrawable = mTintDrawableHelper.getControlDrawable(null,
            null, null, R.drawable.abc_btn_radio_material);
    Drawable circleDrawable2 = mTintDrawableHelper.getControlDrawable(null,
            null, null, R.drawable.abc_btn_radio_material);
    Drawable circleDrawable3 = mTintDrawableHelper.getControlDrawable(null,
            null, null, R.drawable.abc_btn_radio_material);
    Drawable circleDrawable4 = mTintDrawableHelper.getControlDrawable(null,
            null, null, R.drawable.abc_btn_radio_material);

    // Clearing the built-in button drawable removes the left-side circle; the tinted circle is
    // then drawn on the right as a compound drawable.
    radio1.setButtonDrawable(null);
    radio2.setButtonDrawable(null);
    radio3.setButtonDrawable(null);
    radio4.setButtonDrawable(null);

    radio1.setCompoundDrawablesWithIntrinsicBounds(null, null, circleDrawable, null);
    radio2.setCompoundDrawablesWithIntrinsicBounds(null, null, circleDrawable2, null);
    radio3.setCompoundDrawablesWithIntrinsicBounds(null, null, circleDrawable3, null);
    radio4.setCompoundDrawablesWithIntrinsicBounds(null, null, circleDrawable4, null);
  }

  @Override
  public View getNextButton() {
    return next;
  }

  @Override
  public void callNextIntent(UserProfile userProfile) {
    if ("ihr".equalsIgnoreCase("CM")) {
      Intent intent = new Intent(WeightLoseGainSetup.this, DetailedSetup.class);
      startActivity(intent);
    } else {
      Bundle parameters = new Bundle();
      // Concatenating with "" turns the float into text such as "80.0". A missing target weight in
      // preferences yields the default 0, so "0.0" is sent.
      parameters.putString("WeightStart", userProfile.getWeight() + "");
      parameters.putString("WeightEnd", mSharedPreferences.getFloat("calorie_gain_lose_weight", 0) + "");
      parameters.putString("Speed", radioText);
      mEventsLogger.logEvent("AA_onboarding_weightgoal_complete", parameters);

      Intent intent = new Intent(WeightLoseGainSetup.this, LevelsSetup.class);
      startActivity(intent);
    }
  }


  @Override
  public void initBackArrow() {
    CenteredCustomFontView arrow = findViewById(R.id.toolbar_back_arrow);
    // The arrow is a glyph from an icon font, looked up by name and set as text.
    arrow.setText(MaterialDesignIconMap.getInstance()
            .get("arrow_left").toString());
    arrow.setOnClickListener((View view) -> {
      // Goes through the overridden finish, so leaving applies the fade transition.
      finish();
    });
  }

  @Override
  public void radioCheckedListener() {
    radioGroupPace.setOnCheckedChangeListener((RadioGroup radioGroup, int checkedId) -> {
              // The presenter receives the new id and decides what follows, such as calling
              // updateRadioText.
              presenter.onRadioButtonCheckChange(checkedId);
            }
    );
  }

  @Override
  public void updateRadioText(int checkedId) {
    // checkedId must be an id in this layout. The label read here becomes the value later logged
    // as the pace.
    RadioButton rb = findViewById(checkedId);
    radioText = rb.getText().toString();
  }

  /**
   * Weekly kg steps are 0.25, 0.5, 0.75 and 1.0. Each is exact in float, so == against the double
   * literal matches. A null weeklyPace throws on unboxing, and any other value leaves no
   * button checked here.
   */
  @Override
  public void setKGRadioButtonValues(Float weeklyPace, Float gainLoseWeight, Float userWeight, UnitsType unitsType) {
    if (weeklyPace == 0.25)
      radio1.setChecked(true);
    else if (weeklyPace == 0.5)
      radio2.setChecked(true);
    else if (weeklyPace == 0.75)
      radio3.setChecked(true);
    else if (weeklyPace == 1.0)
      radio4.setChecked(true);

    // A target above the current weight means gain; equal or lower means lose. For example, a
    // target of 70 with a weight of 80 labels the buttons "Lose".
    if (gainLoseWeight > userWeight) {
      setRadioValues(0.25, 0.5, 0.75, 1.0, KG_UNIT, GAIN_WEIGHT, unitsType);
    } else {
      setRadioValues(0.25, 0.5, 0.75, 1.0, KG_UNIT, LOSE_WEIGHT, unitsType);
    }
  }

  @Override
  public void setLBSRadioButtonValues(Float weeklyPace, Float gainLoseWeight, Float userWeight, UnitsType unitsType) {
    // Pound steps 0.5, 1.0, 1.5 and 2.0 are exact in float, so == against the double literals
    // matches. A null weeklyPace throws on unboxing, and any other value checks no button here.
    if (weeklyPace == 0.5)
      radio1.setChecked(true);
    else if (weeklyPace == 1.0)
      radio2.setChecked(true);
    else if (weeklyPace == 1.5)
      radio3.setChecked(true);
    else if (weeklyPace == 2.0)
      radio4.setChecked(true);

    if (gainLoseWeight > userWeight) {
      setRadioValues(0.5, 1.0, 1.5, 2.0, LB_UNIT, GAIN_WEIGHT, unitsType);
    } else {
      setRadioValues(0.5, 1.0, 1.5, 2.0, LB_UNIT, LOSE_WEIGHT, unitsType);
    }
  }

  @Override
  public void finish() {
    super.finish();
    // Applied after super.finish so the closing activity fades the same way it faded in.
    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
  }

  @Override
  public void onBackPressed() {
    // Routes back presses through finish so they get the same fade.
    finish();
  }

  private void setRadioButton(RadioButton radioButton, String text) {
    // Description text
    SpannableStringBuilder sb = new SpannableStringBuilder();
    // The builder is empty, so start is 0 and both spans cover the whole text.
    int start = sb.length();
    sb.append(text);
    sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.calorie_color)),
            start, start + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    // Arguments are family, style, size in pixels, text color and link color; null family and
    // colors keep the button's own values, while the color comes from the separate span.
    sb.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, getResources().
                    getDimensionPixelSize(R.dimen.calories_goal_setup_span_dimen), null, null), start,
            start + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    radioButton.setText(sb);
  }

  /**
   * Each label is weight_format applied to the operation word and a weight string, and the weight
   * string is a detail format applied to the step value and unit. In metric, buttons 1 and 3 use
   * the kilogram detail format. Buttons 2 and 4 always use the general one.
   */
  private void setRadioValues(double value1, double value2, double value3, double value4, String unit, String currentOperation, UnitsType unitsType) {
    String weightSize;
    if (unitsType == UnitsType.METRIC) {
      weightSize = String.format(getString(R.string.goal_body_detail_kilogram_format), value1, unit);
      setRadioButton(radio1, String.format(getString(R.string.weight_format), currentOperation, weightSize));
    } else {
      weightSize = String.format(getString(R.string.goal_body_detail_format), value1, unit);
      setRadioButton(radio1, String.format(getString(R.string.weight_format), currentOperation, weightSize));
    }

    weightSize = String.format(getString(R.string.goal_body_detail_format), value2, unit);
    setRadioButton(radio2, String.format(getString(R.string.weight_format), currentOperation, weightSize));

    if (unitsType == UnitsType.METRIC) {
      weightSize = String.format(getString(R.string.goal_body_detail_kilogram_format), value3, unit);
      setRadioButton(radio3, String.format(getString(R.string.weight_format), currentOperation, weightSize));
    } else {
      weightSize = String.format(getString(R.string.goal_body_detail_format), value3, unit);
      setRadioButton(radio3, String.format(getString(R.string.weight_format), currentOperation, weightSize));
    }

    weightSize = String.format(getString(R.string.goal_body_detail_format), value4, unit);
    setRadioButton(radio4, String.format(getString(R.string.weight_format), currentOperation, weightSize));
  }


  @Override
  protected void onPause() {
    super.onPause();
    SharedPreferences.Editor editor = mSharedPreferences.edit();
    // commit writes synchronously, so the key is saved before onPause returns; the stored value is
    // this class's runtime name.
    editor.putString(LAST_ACTIVITY, this.getClass().getName());
    editor.commit();
  }
}
