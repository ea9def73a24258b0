package com.tellalio.android.argus.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A health article of the blog: its title, thumbnail address and its pages' paths on the website.
 */
public class Article {
    public String title;
    public String thumbnailImage;
    public List<String> permalinks = new ArrayList<>();
}
