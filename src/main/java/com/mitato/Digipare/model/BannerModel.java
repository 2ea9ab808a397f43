/*
 * Banner data Gson reads from IdBanner, UrlImagem, UrlRedireciona and TempoApresentacao;
 * isActionSent and image have no key, so only app code sets them.
 */
package com.mitato.Digipare.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerModel implements Serializable {

    @SerializedName("IdBanner")
    public int id;

    @SerializedName("UrlImagem")
    public String urlImage;

    @SerializedName("UrlRedireciona")
    public String urlTarget;

    @SerializedName("TempoApresentacao")
    public int duration;

    public boolean isActionSent;

    public Bitmap image;
}
