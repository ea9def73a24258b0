/*
 * Supplies the profile menu for ApplicationSettingFragment: the layout, the menu elements in
 * display order, and the click handlers for the avatar and background images. Each image click
 * opens the helper's take-photo dialog with its own title and request number, 1 for the avatar and
 * 2 for the background. The results come back through ProfileSettingsActivity's forwarding of
 * onActivityResult.
 */
package com.tellalio.android.argus.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.drawer.ApplicationSettingFragment;
import com.tellalio.android.argus.main_menu.elements.GetPremiumMenuElement;
import com.tellalio.android.argus.main_menu.elements.GoogleFitMenuElement;
import com.tellalio.android.argus.main_menu.elements.ManageInvitiesMenuElement;
import com.tellalio.android.argus.main_menu.elements.MenuElement;

import java.util.ArrayList;
import java.util.List;

public class ProfileSettingsFragment extends ApplicationSettingFragment {

    private static final String LOG_TAG = ProfileSettingsFragment
            .class.getSimpleName();


    public static Fragment newInstance() {
        // The fragment takes no arguments; the bundle is empty.
        final Bundle args = new Bundle();
        final Fragment fragment = new ProfileSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getMainView() {
        return R.layout.fragment_ihr_settings;
    }

    @Override
    protected List<MenuElement> getElements() {
        ArrayList<MenuElement> menuElements = new ArrayList<>();

        // The flag is a constant true, so the list is always premium, then invites, then Google
        // Fit.
        boolean hasInvitationEnabled = true;

        if (hasInvitationEnabled) {
            menuElements.add(new GetPremiumMenuElement());
            menuElements.add(new ManageInvitiesMenuElement());
        }

        menuElements.add(new GoogleFitMenuElement());

        return menuElements;
    }

    @Override
    protected void setOnClickListeners() {
        // Both image views are fields of the base fragment and must exist when the base class
        // calls this.
        userIconImageView.setOnClickListener(view -> onUserAvatarClick());
        userBackgroundImageView.setOnClickListener(view -> onUserBackgroundChangeClick());
    }
    private void onUserAvatarClick() {
        CharSequence title =
                getText(R.string.activity_settings_dialog_take_photo_title_add_avatar);
        // Request number 1 tells the avatar photo apart from the background photo (2) when the
        // result is forwarded back.
        mSettingsHelper.showTakePhotoDialog(
                getActivity(),
                title,
                1
        );
    }

    private void onUserBackgroundChangeClick() {
        CharSequence title =
                getText(R.string.activity_settings_dialog_take_photo_title_add_background);
        mSettingsHelper.showTakePhotoDialog(
                getActivity(),
                title,
                2
        );
    }
}
