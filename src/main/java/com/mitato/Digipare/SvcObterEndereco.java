/*
 * Reverse-geocodes one coordinate pair and reports the result through a ResultReceiver. The
 * request intent carries the receiver and a LatLng under Controle's ENDERECO keys. The reply
 * carries ENDERECO_SUCESSO with the street and locality on two lines, or ENDERECO_FALHA with a
 * Portuguese error message, under ENDERECO_RESPOSTA. As an IntentService it handles requests one
 * at a time on a worker thread.
 */
package com.mitato.Digipare;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SvcObterEndereco extends IntentService {
    private static final String TAG = SvcObterEndereco.class.getSimpleName();
    protected ResultReceiver _receptor;

    public SvcObterEndereco() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String mensagemErro = "";

        _receptor = intent.getParcelableExtra(Controle.ENDERECO_RECEPTOR);

        // Without a receiver no reply can be sent, so the request is dropped silently;
        // enviarResposta relies on _receptor being set here.
        if (_receptor == null) return;

        LatLng coordenadas = intent.getParcelableExtra(Controle.ENDERECO_COORDENADAS);

        if (coordenadas == null) {
            mensagemErro = "Localização não foi especificada!";
            enviarResposta(Controle.ENDERECO_FALHA, mensagemErro);
        } else {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> enderecos = null;

            try {
                // Asks for at most one address; an IOException or an invalid coordinate leaves
                // enderecos null with a matching message.
                enderecos = geocoder.getFromLocation(coordenadas.latitude, coordenadas.longitude, 1);
            } catch (IOException e) {
                mensagemErro = "Serviço não está disponível no momento";
            } catch (IllegalArgumentException e) {
                mensagemErro = "Local não foi reconhecido";
            }

            if (enderecos == null || enderecos.size() == 0) {
                // Keeps the exception's message when there is one; otherwise an empty result gets
                // the generic one.
                if (mensagemErro.isEmpty()) {
                    mensagemErro = "Endereço não foi identificado";
                }
                enviarResposta(Controle.ENDERECO_FALHA, mensagemErro);
            } else {
                Address endereco = enderecos.get(0);

                ArrayList<String> dados = new ArrayList<String>();

                dados.add(endereco.getThoroughfare() == null ? "" : endereco.getThoroughfare());
                dados.add(endereco.getLocality());

                // The reply text is the street line, then the locality line, joined by the
                // platform line separator; a missing street becomes an empty first line.
                enviarResposta(Controle.ENDERECO_SUCESSO, TextUtils.join(System.getProperty("line.separator"), dados));
            }
        }
    }

    private void enviarResposta(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(Controle.ENDERECO_RESPOSTA, message);
        _receptor.send(resultCode, bundle);
    }
}
