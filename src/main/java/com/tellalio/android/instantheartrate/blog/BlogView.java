package com.tellalio.android.instantheartrate.blog;

import com.tellalio.android.argus.api.model.Article;

import java.util.List;

/**
 * The articles section as {@link BlogPresenter} shows it.
 */
public interface BlogView {

    void showArticles(List<Article> articles, boolean isUserPremium);

    void showPremiumWindow();

    void hide();
}
