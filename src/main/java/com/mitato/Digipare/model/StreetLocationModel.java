/*
 * Maps one street segment: duration and quantity texts, a colour name and the list of
 * StreetPositionModel points that trace it. getColor turns the colour name into an Android colour
 * resource id.
 */
package com.mitato.Digipare.model;

import com.mitato.Digipare.R;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class StreetLocationModel implements Serializable {

    @SerializedName("DescTempoVaga")
    private String duration;

    @SerializedName("DescQtdVaga")
    private String qtyInfo;

    @SerializedName("CorLinha")
    private String color_2;

    @SerializedName("coordenadas")
    private ArrayList<StreetPositionModel> locations;

    public String getQtyInfo() {

        return qtyInfo;
    }

    public String getDuration() {

        return duration;
    }

    /**
     * Matching ignores case, so "Laranja" yields color_orange and "VERDE" yields color_green; a
     * null name is treated as "azul".
     */
    public int getColor() {

        String s = color_2 == null ? "azul" : color_2.toLowerCase();

        if (s.equalsIgnoreCase("laranja")) return R.color.color_orange;
        if (s.equalsIgnoreCase("verde")) return R.color.color_green;

        return R.color.color_blue; // se for "azul" ou desconhecido :)
    }

    /**
     * Null when the JSON has no "coordenadas" key, so callers should check before iterating.
     */
    public ArrayList<StreetPositionModel> getLocations() {

        return locations;
    }

}
