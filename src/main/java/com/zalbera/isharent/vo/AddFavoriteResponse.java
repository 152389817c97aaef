/*
 * Reply to adding a favorite: on top of the BasicResponse fields, it reads the created favorite
 * from the "favorite_added" key.
 */
package com.zalbera.isharent.vo;

import com.google.gson.annotations.SerializedName;
import com.zalbera.isharent.entity.UserFavoriteInfo;

public class AddFavoriteResponse extends BasicResponse {
    @SerializedName("favorite_added")
    private UserFavoriteInfo favoriteInfo;

    public UserFavoriteInfo getFavoriteInfo() {
        return favoriteInfo;
    }

    public void setFavoriteInfo(UserFavoriteInfo favoriteInfo) {
        this.favoriteInfo = favoriteInfo;
    }
}
