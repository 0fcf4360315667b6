/*
 * Serializable wrapper around one list of TagInfo entries; the getter returns the stored list
 * itself, or null until the setter is called.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;
import java.util.List;

public class TagListInfo implements Serializable {

    private static final long serialVersionUID = 5774784996344365194L;
    private List<TagInfo> tagsList;

    public List<TagInfo> getTagsList() {
        return tagsList;
    }

    public void setTagsList(List<TagInfo> tagsList) {
        this.tagsList = tagsList;
    }
}
