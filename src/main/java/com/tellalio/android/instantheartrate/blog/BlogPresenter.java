package com.tellalio.android.instantheartrate.blog;

import com.tellalio.android.argus.api.model.Article;
import com.tellalio.android.argus.api.model.PremiumStatus;

/**
 * The articles section's logic, driven by {@link BlogFragment}.
 */
public interface BlogPresenter {

    void onArticleClicked(Article article, int position);

    void onShowMoreHealthArticles();

    /** The menu's "hide" item; true: the click is handled. */
    boolean onHideMenu();

    void onMenuVisibilityChanged();

    void onPremiumStatusDataChanged(PremiumStatus data);

    void onDestroy();
}
