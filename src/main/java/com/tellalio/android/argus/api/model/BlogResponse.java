package com.tellalio.android.argus.api.model;

import java.util.List;

/**
 * The server's answer to a blog query: the articles found.
 */
public class BlogResponse {
    public List<Article> pages;
}
