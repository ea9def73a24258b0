package com.tellalio.android.argus.main_menu.drawer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.elements.MenuElement;
import com.tellalio.android.argus.settings.SettingsHelper;

import java.util.List;

/**
 * The user's settings page: avatar, background and a menu of elements.
 */
public abstract class ApplicationSettingFragment extends Fragment {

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
        setOnClickListeners();
        return view;
    }
}
