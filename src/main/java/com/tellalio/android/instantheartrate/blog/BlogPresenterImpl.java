/*
 * Loads a capped list of articles tagged "Heart Health" and decides what the view shows. The
 * constructor reads the premium status, then shows or hides the section according to the stored
 * preference, and subscribes to session changes so that each change reloads. The first successful
 * response is cached, and later loads redraw from that cache with the current premium flag. A tap
 * on the first article opens it directly, while the other articles open only for premium users and
 * otherwise show the premium screen. onDestroy disposes pending requests, drops the view and
 * context and removes the session observer.
 */
package com.tellalio.android.instantheartrate.blog;

import android.content.Context;
import android.net.Uri;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.FullScreenWebViewActivity;
import com.tellalio.android.argus.api.ApiFactory;
import com.tellalio.android.argus.api.BlogApi;
import com.tellalio.android.argus.api.model.Article;
import com.tellalio.android.argus.api.model.BlogResponse;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.events.FBLogEventsHelper;
import com.tellalio.android.argus.utils.Observer;
import com.tellalio.android.instantheartrate.IhrSharedPreferencesHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BlogPresenterImpl implements BlogPresenter {
    private static final String BLOG_TAG = "Heart Health";
    /**
     * Upper limit on the number of articles requested from the blog API.
     */
    private static final int ARTICLES_LIMIT = 5;

    private Context context;
    private BlogView view;
    /**
     * Filled by a successful response; while it is non-null, getArticles reuses it instead of
     * fetching again.
     */
    private List<Article> cachedArticles;
    private final FBLogEventsHelper eventLogger;
    /**
     * Holds the in-flight request so onDestroy can dispose it.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    private Observer<Session> sessionObserver;
    /**
     * Drives only the crown display; onArticleClicked reads the profile status afresh.
     */
    private boolean isPremium;

    public BlogPresenterImpl(BlogView view, Context context) {
        this.view = view;
        this.context = context;
        this.eventLogger = new FBLogEventsHelper(context);
        // Must run before the first load, because both the cache path and onSuccess pass isPremium
        // to the view.
        setupPremiumStatus();
        onMenuVisibilityChanged();

        // The observer ignores its arguments and just reloads, which reuses the cache when one
        // exists.
        sessionObserver = (observable, data) -> getArticles();
        SessionController.addDefaultSessionChangeObserver(sessionObserver);
    }

    private void setupPremiumStatus() {
        isPremium = userIsPremium();
    }

    private void getArticles() {
        // On a cache hit, the articles are shown synchronously on the calling thread.
        if (null != cachedArticles) {
            view.showArticles(cachedArticles, isPremium);
        } else {
            DisposableSingleObserver<BlogResponse> subscription = new DisposableSingleObserver<BlogResponse>() {
                @Override
                public void onSuccess(BlogResponse blogResponse) {
                    cachedArticles = blogResponse.pages;
                    view.showArticles(cachedArticles, isPremium);
                }

                @Override
                public void onError(Throwable e) {
                    // On failure, only a stack trace is printed: the view stays unchanged and the
                    // cache stays null, so the next call retries the request.
                    e.printStackTrace();
                }
            };

            BlogApi api = ApiFactory.getBlogApi();
            // The request runs on a new thread and the result is delivered on the main thread,
            // because onSuccess touches views.
            subscriptions.add(api
                    .getArticles(BLOG_TAG, ARTICLES_LIMIT)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(subscription));
        }
    }

    @Override
    public void onDestroy() {
        // Clearing disposes the pending request, so onSuccess cannot reach the view after it is
        // set to null.
        subscriptions.clear();
        // onDestroy must be the last call; any later method that reaches view or context would hit
        // null.
        view = null;
        context = null;
        SessionController.deleteDefaultSessionChangeObserver(sessionObserver);
    }

    @Override
    public void onArticleClicked(Article article, int position) {
        // Position 0 is the free article, so it skips both the premium check and the event log.
        if (position == 0) {
            showArticle(article);
        } else {
            eventLogger.logBlogArticleOpened(article);
            // Reads the status from the user profile rather than from the isPremium field.
            if (userIsPremium()) {
                showArticle(article);
            } else {
                view.showPremiumWindow();
            }
        }
    }

    public boolean userIsPremium() {
        return PremiumStatus.isPremium(UserProfile.getPremiumStatus());
    }

    private void showArticle(Article article) {
        // Only the first permalink is used, as a suffix of TELLALIO_HOME. With an empty list, the
        // click does nothing.
        if (!article.permalinks.isEmpty()) {
            String articleUrl = article.permalinks.get(0);
            FullScreenWebViewActivity.start(Uri.parse(BuildConfig.TELLALIO_HOME + articleUrl), true);
        }
    }

    @Override
    public void onShowMoreHealthArticles() {
        FullScreenWebViewActivity.start(BuildConfig.BLOG_ADDRESS, true);
    }

    @Override
    public boolean onHideMenu() {
        // Storing false means later onMenuVisibilityChanged calls hide the section instead of
        // loading it.
        IhrSharedPreferencesHelper.setBlogSectionVisible(false, context);
        view.hide();
        // Returning true tells the PopupMenu that the click was handled.
        return true;
    }

    @Override
    public void onMenuVisibilityChanged() {
        if (IhrSharedPreferencesHelper.isBlogSectionVisible(context)) {
            getArticles();
        } else {
            view.hide();
        }
    }

    @Override
    public void onPremiumStatusDataChanged(PremiumStatus data) {
        // Updating the flag and then calling getArticles redraws the cached list with the new
        // crowns, without fetching again.
        isPremium = PremiumStatus.isPremium(data);
        getArticles();
    }
}
