/*
 * Builds a settings page whose layout, menu elements and extra click handlers come from the
 * subclass through getMainView, getElements and setOnClickListeners. onCreateView inflates the
 * layout and binds the avatar and background views before calling setOnClickListeners. It then
 * fills the name and images from the logged-in profile, adds one list row per menu element and
 * wires the two settings buttons. onActivityResult passes a picked photo to SettingsHelper and
 * shows the returned URI in the view that matches the request code.
 */
package com.tellalio.android.argus.main_menu.drawer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.main_menu.elements.MenuElement;
import com.tellalio.android.argus.settings.GeneralSettingsActivity;
import com.tellalio.android.argus.settings.SettingsActivity;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;

import java.util.List;

/**
 * The user's settings page: name, avatar, background, a menu of elements and the ways to the
 * general and the app settings. A photo picked for the avatar (request 1) or the background
 * (request 2) is saved to the profile and shown.
 */
public abstract class ApplicationSettingFragment extends Fragment {

    /**
     * Created in onCreateView and shared with subclasses; onActivityResult also uses it to handle
     * picked photos.
     */
    protected SettingsHelper mSettingsHelper;
    protected ImageView userIconImageView;
    protected ImageView userBackgroundImageView;

    protected abstract int getMainView();

    protected abstract List<MenuElement> getElements();

    protected abstract void setOnClickListeners();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getMainView(), container, false);
        mSettingsHelper = new SettingsHelper(getActivity());
        userIconImageView = view.findViewById(R.id.user_icon);
        userBackgroundImageView = view.findViewById(R.id.user_background);
        // Called after the helper and both image views are set, so the subclass's handlers can use
        // them.
        setOnClickListeners();

        UserProfile profile = UserProfileManager.getLoggedUserProfile();
        mSettingsHelper.setUserProfile(profile);
        // Without a logged-in profile, the name and images keep their layout defaults.
        if (profile != null) {
            // A profile without a name shows its email instead.
            Object name = profile.get("name");
            ((TextView) view.findViewById(R.id.user_name)).setText(name != null ? name.toString() : profile.getEmail());
            // The avatar is requested at the icon view's layout width and the background at half
            // the screen width in pixels, e.g. 540 on a 1080-pixel-wide screen.
            showImage(profile.getPictureUri(userIconImageView.getLayoutParams().width), userIconImageView);
            showImage(profile.getBackgroundUri(getResources().getDisplayMetrics().widthPixels / 2), userBackgroundImageView);
        }

        ViewGroup menu = view.findViewById(R.id.menu_elements);
        for (MenuElement element : getElements()) {
            TextView item = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, menu, false);
            item.setText(element.getTitle());
            // Each element receives the host activity when its row is tapped.
            item.setOnClickListener(v -> element.onClick(getActivity()));
            menu.addView(item);
        }
        view.findViewById(R.id.action_general_settings).setOnClickListener(v -> startActivity(new Intent(getActivity(), GeneralSettingsActivity.class)));
        view.findViewById(R.id.action_app_settings).setOnClickListener(v -> startActivity(new Intent(getActivity(), SettingsActivity.class)));
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri photo = mSettingsHelper.onActivityResult(getActivity(), requestCode, resultCode, data);
        // Any request code other than 1 targets the background view; a null URI from the helper
        // leaves both views unchanged.
        showImage(photo, requestCode == 1 ? userIconImageView : userBackgroundImageView);
    }

    /**
     * A null URI loads nothing and leaves the view's current image.
     */
    private static void showImage(@Nullable Uri uri, ImageView imageView) {
        if (uri != null) {
            PicassoHttps.getInstance().load(uri).into(imageView);
        }
    }
}
