/*
 * Shows the opening onboarding screen, with the logo drawn as an icon-font glyph and a white
 * bottom bar that opens DefineGoalActivity when tapped. start() launches it from a Context.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.view.CenteredCustomFontView;

/**
 * This is the welcome screen for the user on the steps for the
 * goal setup
 */

public class WelcomeScreenActivity extends BaseCommonActivity {

  @BindView(R.id.getstartedbtn)
  protected TextView getStarted;

  @BindView(R.id.bottomlayout)
  protected LinearLayout bottomlayout;

  /**
   * No new-task flag is added to the Intent, so callers should pass an Activity context.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, WelcomeScreenActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_welcome_screen);
    ButterKnife.bind(this);
    // The logo is text in a custom font view, set from the named entry in the icon map.
    CenteredCustomFontView argus_logo = findViewById(R.id.argus_logo);
    argus_logo.setText(ArgusIconMap.getInstance()
            .get("argus_logo"));
    Globals.changeDrawableBackground(bottomlayout, this, R.color.white);
    // The whole bottom layout is the tap target, not only the get-started text inside it.
    bottomlayout.setOnClickListener((View view) -> {
      DefineGoalActivity.start(this);
    });
  }
}
