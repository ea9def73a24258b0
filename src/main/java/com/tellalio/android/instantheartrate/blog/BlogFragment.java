/*
 * Shows a horizontal strip of blog articles and passes every user action to a presenter, which
 * decides what the fragment displays. onCreateView binds the views. onViewCreated then builds the
 * presenter, wires the two buttons and subscribes to a local broadcast and to premium-status
 * changes. onDestroyView destroys the presenter and undoes both subscriptions. The presenter calls
 * back through showArticles, hide and showPremiumWindow, and the inner adapter sends each article
 * tap back to it with the tapped position.
 */
package com.tellalio.android.instantheartrate.blog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Article;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.Observer;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;

import java.util.List;

public class BlogFragment extends Fragment implements BlogView, Observer<PremiumStatus> {
    private static final String TAG = "BlogFragment";
    /**
     * Parsed into a Uri and handed to the deep-link activity by showPremiumWindow.
     */
    private static final String PREMIUM_DEEP_LINK = "si.modula.android.instantheartratf://asset/purchase";
    @BindView(R.id.fragment_blog_rv_panel)
    protected RecyclerView recyclerView;
    @BindView(R.id.fragment_blog_show_more)
    protected View showMoreButton;
    @BindView(R.id.fragment_blog_setting)
    protected View settings;
    @BindView(R.id.fragment_blog_root)
    protected View root;

    /**
     * Set in onViewCreated, so the broadcast receiver and update check it for null before use.
     */
    private BlogPresenter presenter;
    /**
     * A broadcast makes the presenter re-read the stored visibility preference, which either loads
     * the articles or hides the section.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("heartArticlesVisibilty".equals(intent.getAction()) && null != presenter) {
                presenter.onMenuVisibilityChanged();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blog_articles, container, false);
        // The bound fields must be filled before onViewCreated, because the presenter constructor
        // may already call hide or showArticles on them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The constructor reads the visibility preference immediately, so this line alone can hide
        // the section or start loading articles.
        presenter = new BlogPresenterImpl(this, getActivity());

        showMoreButton.setOnClickListener(v -> presenter.onShowMoreHealthArticles());
        settings.setOnClickListener(v -> showMenu());

        // Paired with the unregister call in onDestroyView, so the receiver lives only as long as
        // the view.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(receiver, new IntentFilter("heartArticlesVisibilty"));
        PremiumStatusHandler.addPremiumObserver(this);
    }

    private void showMenu() {
        PopupMenu menu = new PopupMenu(getActivity(), settings);
        // Any item in the menu hides the section, and the presenter returns true to mark the click
        // as handled.
        menu.setOnMenuItemClickListener(item -> presenter.onHideMenu());
        menu.inflate(R.menu.blog_menu);
        menu.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter's onDestroy disposes any pending article request, so a late response
        // cannot reach this destroyed view.
        if (null != presenter)
            presenter.onDestroy();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        PremiumStatusHandler.removePremiumObserver(this);
    }

    @Override
    public void showArticles(List<Article> articles, boolean isUserPremium) {
        // Shows the root again, since an earlier hide() may have set it to GONE.
        root.setVisibility(View.VISIBLE);
        // Each call builds a new layout manager and adapter, so every refresh from the presenter
        // replaces the whole list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new BlogItemAdapter(getActivity(), articles, isUserPremium));
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setHasFixedSize(true);
        // Asks the parent views not to intercept the current touch stream, so horizontal swipes
        // reach the list.
        recyclerView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void showPremiumWindow() {
        ParseDeepLinkActivity.launchDeepLinkActivity(getActivity(), Uri.parse(PREMIUM_DEEP_LINK));
    }

    @Override
    public void hide() {
        root.setVisibility(View.GONE);
    }

    /**
     * The argument bundle is empty, so the fragment needs no arguments.
     */
    public static BlogFragment newInstance() {
        Bundle args = new Bundle();
        BlogFragment fragment = new BlogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void update(LooperAwareObservable<PremiumStatus> observable, PremiumStatus data) {
        if (null != presenter)
            presenter.onPremiumStatusDataChanged(data);
    }

    /**
     * A non-static inner class, so its click handlers can reach the fragment's presenter.
     */
    protected class BlogItemAdapter extends RecyclerView.Adapter<BlogItemViewHolder> {
        private final boolean isPremium;
        private final FragmentActivity activity;
        private final List<Article> articles;

        public BlogItemAdapter(FragmentActivity activity, List<Article> articles, boolean isPremium) {
            this.activity = activity;
            this.articles = articles;
            this.isPremium = isPremium;
        }

        @Override
        public BlogItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BlogItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_blog_cell, parent, false));
        }

        @Override
        public void onBindViewHolder(BlogItemViewHolder holder, int position) {
            Article article = articles.get(position);

            holder.articleTitle.setText(article.title);
            // The position is passed along because the presenter opens position 0 for everyone and
            // gates the other positions on premium status.
            holder.root.setOnClickListener(v -> presenter.onArticleClicked(article, position));
            // For a non-premium user, positions 0, 1 and 2 show no crown, a crown and a crown; for
            // a premium user, no position shows one.
            holder.premium.setVisibility(showArticleCrown(position) ? View.VISIBLE : View.GONE);
            PicassoHttps.loadBlogImage(article.thumbnailImage, holder.articleImage, getActivity());
        }

        // The first article is free; the others show a crown for non-premium users.
        private boolean showArticleCrown(int position) {
            return !isPremium && position != 0;
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }
    }
}
