/*
 * Immutable description of one item: several text fields, a file path and a thumbnail path, its
 * Category and a count. All nine fields are public and final and are assigned once in the
 * constructor without checks, so null values are stored exactly as given.
 */
package com.syteria.name.photo.editor.model;

import com.syteria.name.photo.editor.content.Category;

public class ItemRecord {
    public final String title;
    public final String label;
    public final String filePath;
    public final String thumbnailPath;
    public final Category category;
    public final String link;
    public final String creator;
    public final String summary;
    public final int count;


    public ItemRecord(String title,
                      String label,
                      String filePath,
                      String thumbnailPath,
                      Category category,
                      String link,
                      String creator,
                      String summary,
                      int count){

        this.title=title;
        this.label=label;
        this.filePath=filePath;
        this.thumbnailPath=thumbnailPath;
        this.category=category;
        this.link=link;
        this.creator=creator;
        this.summary=summary;
        this.count=count;
    }
}
