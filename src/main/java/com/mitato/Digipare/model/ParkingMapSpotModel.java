package com.mitato.Digipare.model;

import com.mitato.Digipare.R;
import com.mitato.Digipare.Util;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ParkingMapSpotModel implements Serializable {
    @SerializedName("Controle")
    private int id;
    @SerializedName("Latitude")
    private String latitude;
    @SerializedName("Longitude")
    private String longitude;
    @SerializedName("Local")
    private String streetName;
    @SerializedName("Numero")
    private String streetNumber;
    @SerializedName("TipoVaga")
    private String spotType;
    @SerializedName("Imagem")
    private String imageFile;

    public int getId() {
        return id;
    }

    public double getLatitude() {
        return Util.ToDouble(latitude);
    }

    public double getLongitude() {
        return Util.ToDouble(longitude);
    }

    public String getStreetName() {
        return streetName;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getSpotType() {
        return spotType;
    }

    /**
     * Lowercases imageFile and matches it against nine file names, so "Moto.PNG" becomes
     * "moto.png" and yields R.drawable.spot_moto. Any name not listed falls through to spot_carro,
     * the same result as "carro.png". A null imageFile makes toLowerCase throw a
     * NullPointerException before any match.
     */
    public int getIcon() {
        switch (imageFile.toLowerCase()) {
            case "carro.png":
                return R.drawable.spot_carro;
            case "moto.png":
                return R.drawable.spot_moto;
            case "deficiente.png":
                return R.drawable.spot_deficiente;
            case "idoso.png":
                return R.drawable.spot_idoso;
            case "caminhao.png":
                return R.drawable.spot_caminhao;
            case "rapida.png":
                return R.drawable.spot_rapida;
            case "motofrete.png":
                return R.drawable.spot_motofrete;
            case "frete.png":
                return R.drawable.spot_free;
            case "bike.png":
                return R.drawable.spot_bike;
        }
        return R.drawable.spot_carro;
    }
}
