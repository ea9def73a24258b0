/*
 * Hosts the user-invited page. It inflates the layout, binds its views with ButterKnife and
 * creates a UserInvitedPresenter, then routes taps on both the close icon and the premium view to
 * the presenter's onPageClosed. onDestroy forwards teardown to the presenter, so the presenter
 * must exist before destruction.
 */
package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class UserInvitedActivity extends BaseCommonActivity implements UserInvitedContract.View {

    @BindView(R.id.cross)
    protected CenteredCustomFontView cross;

    @BindView(R.id.getPremiumView)
    protected View getPremiumView;

    private UserInvitedContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_invited);

        // Binding must come after setContentView, because the bound views are looked up in that
        // layout.
        ButterKnife.bind(this);

        // The close button shows the text that ArgusIconMap returns for the key "close".
        cross.setText(ArgusIconMap.getInstance().get("close"));

        presenter = new UserInvitedPresenter(this, this);

        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onPageClosed();
            }
        });

        getPremiumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onPageClosed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, UserInvitedActivity.class);
        // NEW_TASK lets a non-activity context start this page. Combined with it, CLEAR_TASK
        // empties the existing task, so this page becomes that task's only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
