/*
 * Holds the views of one article cell; the constructor binds them through ButterKnife, and the
 * protected fields are open to other classes in this package.
 */
package com.tellalio.android.instantheartrate.blog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalio.android.argus.R;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * One article cell: thumbnail, title and the premium crown.
 */
public class BlogItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * The whole cell, not just one of its parts.
     */
    @BindView(R.id.item_blog_root)
    protected View root;
    @BindView(R.id.item_blog_image)
    protected ImageView articleImage;
    @BindView(R.id.item_blog_title)
    protected TextView articleTitle;
    @BindView(R.id.item_blog_premium)
    protected View premium;

    public BlogItemViewHolder(View itemView) {
        super(itemView);
        // Binding happens in the constructor, so every field is set before the holder is first
        // filled.
        ButterKnife.bind(this, itemView);
    }
}
