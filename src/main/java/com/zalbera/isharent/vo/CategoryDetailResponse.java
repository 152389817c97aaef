/*
 * Reply holding one category read from the "category" key; the accessors are named getCategory and
 * setCategory, while the field is named categoryInfo.
 */
package com.zalbera.isharent.vo;

import com.google.gson.annotations.SerializedName;
import com.zalbera.isharent.entity.CategoryInfo;

public class CategoryDetailResponse extends BasicResponse {
    @SerializedName("category")
    private CategoryInfo categoryInfo;

    public CategoryInfo getCategory() {
        return categoryInfo;
    }

    public void setCategory(CategoryInfo categoryInfo) {
        this.categoryInfo = categoryInfo;
    }
}
