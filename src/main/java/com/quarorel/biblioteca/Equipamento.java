/*
 * Reads device identity at construction. Once switched on, it keeps battery, cell signal and GPS
 * values current in public fields. Each Registrar method subscribes or unsubscribes one callback
 * against a system service. It keeps a non-null handle while active, so a repeated activation or
 * deactivation does nothing. Signal changes also send an ATUALIZAR_SINAL_CELULAR broadcast through
 * the stored Context. Battery and GPS updates only rewrite fields, so readers must poll Bateria
 * and Gps.
 */
package com.quarorel.biblioteca;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class Equipamento {
    private class GpsHandler implements LocationListener {
        Location localAtual;
        //atualiza latitude quando muda de posição
        @Override
        public void onLocationChanged(Location loc) {
            // Fields change only when latitude or longitude differ from the last stored fix. A fix
            // at the same spot with a new speed leaves Velocidade unchanged.
            if (localAtual == null ||
                    localAtual.getLatitude() != loc.getLatitude() ||
                    localAtual.getLongitude() != loc.getLongitude()) {
                Gps.Latitude = loc.getLatitude();
                Gps.Longitude = loc.getLongitude();
                // A coordinate of exactly 0 is shown as "SEM SINAL"; any other value is formatted
                // by Util.ConverteCoordenada.
                Gps.LatitudeTexto = Gps.Latitude == 0 ? "SEM SINAL" : Util.ConverteCoordenada(Gps.Latitude);
                Gps.LongitudeTexto = Gps.Longitude == 0 ? "SEM SINAL" : Util.ConverteCoordenada(Gps.Longitude);
                Gps.Velocidade = loc.getSpeed();
                localAtual = loc;
            }
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

    private class RegistrarSinalReceiver extends PhoneStateListener {
        //atualiza estado do sinal celular quando muda de nível
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // The level comes through ReflectionUtil for the named SignalStrength field. A null
            // result sets -1, which callers can read as unknown.
            String sinal = ReflectionUtil.ValorDoObjeto(SignalStrength.class, signalStrength, "mGsmSignalBar");
            if(sinal != null) {
                NivelDoSinal = Util.ToInt(sinal);
            } else {
                NivelDoSinal = -1;
            }
            //limita o nível ao máximo de 4 barras
            if (NivelDoSinal > 4) {
                NivelDoSinal = 4;
            }
            // Broadcast after every signal callback, even when the level did not change.
            notificar(ATUALIZAR_SINAL_CELULAR);
        }
    }

    private void notificar(String notificacao) {
        Intent i = new Intent();
        i.setAction(notificacao);
        _contexto.sendBroadcast(i);
    }

    BroadcastReceiver RegistrarBateriaReceiver = new BroadcastReceiver() {
        //atualiza estado da bateria quando muda
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            int rawlevel = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            Bateria.Nivel = -1;
            if (rawlevel >= 0 && scale > 0) {
                // Gives a percentage from level and scale, e.g. level 45 with scale 50 gives 90.
                // Without valid extras Nivel stays -1.
                Bateria.Nivel = (rawlevel * 100) / scale;
            }
            Bateria.Tipo = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            if (Bateria.Tipo == null) {
                Bateria.Tipo = "ND";
            }
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,  -1);
            // A full battery counts as charging, as well as one that is actively charging.
            Bateria.Carregando = (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL);
            // The temperature extra is in tenths of a degree Celsius, and integer division drops
            // the fraction: 305 gives 30, and a missing extra (-1) gives 0.
            Bateria.Temperatura = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) / 10;
        }
    };

    /**
     * Inner (non-static) class, so instances are created by Equipamento's constructor.
     */
    public class Bateria {
        public int Nivel;
        public String Tipo;
        public boolean Carregando;
        public int Temperatura;
    }

    public class Gps {
        public double Latitude;
        public String LatitudeTexto;
        public double Longitude;
        public String LongitudeTexto;
        public double Velocidade;

        public Gps() {
            Latitude = 0;
            LatitudeTexto = "SEM SINAL";
            Longitude = 0;
            LongitudeTexto = "SEM SINAL";
        }

        //verifica se o gps esta ativo
        public boolean Ativado() {
            // Reports whether the GPS provider is switched on in settings, independent of whether
            // RegistrarGps is active.
            LocationManager lm = (LocationManager)_contexto.getSystemService(Context.LOCATION_SERVICE);
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
    }

    public static final String ATUALIZAR_SINAL_CELULAR = "com.quarorel.biblioteca.custom.intent.action.ATUALIZAR_SINAL_CELULAR";

    private Context _contexto;
    private RegistrarSinalReceiver _registroDoSinal;
    private GpsHandler _registroDoGps;
    private TelephonyManager _telMgr;
    private IntentFilter _registroDaBateria;

    public String IMEI;
    public String IMSI;
    public String Fabricante;
    public String Modelo;

    public Bateria Bateria;
    public Gps Gps;
    public int NivelDoSinal;

    public Equipamento(Context pContexto) {
        _contexto = pContexto;
        _telMgr = (TelephonyManager) pContexto.getSystemService(Context.TELEPHONY_SERVICE);
        // These telephony identifiers need the phone-state permission at runtime. They are read
        // once, so later SIM changes are not reflected.
        IMEI = _telMgr.getDeviceId();
        IMSI = _telMgr.getSubscriberId();
        Fabricante = Build.MANUFACTURER;
        Modelo = Build.MODEL;
        Bateria = new Bateria();
        Gps = new Gps();
    }

    //ativa ou desativa o monitoramento da bateria
    public void RegistrarBateria(boolean ativar) {
        // Acts only when the request changes the state. This prevents a double registerReceiver
        // call and an unregisterReceiver call on a receiver that was never registered.
        if ((ativar && _registroDaBateria == null) ||
                (!ativar && _registroDaBateria != null)) {
            if (ativar) {
                _registroDaBateria = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                _contexto.registerReceiver(RegistrarBateriaReceiver, _registroDaBateria);
            } else {
                // The receiver is unregistered before the handle is cleared, so a later activation
                // registers it again.
                _contexto.unregisterReceiver(RegistrarBateriaReceiver);
                _registroDaBateria = null;
            }
        }
    }

    //ativa ou desativa o monitoramento do sinal celular
    public void RegistrarSinal(boolean ativar) {
        if ((ativar && _registroDoSinal == null) ||
                (!ativar && _registroDoSinal != null)) {
            if (ativar) {
                _registroDoSinal = new RegistrarSinalReceiver();
                // A fresh listener is created on each activation and released on deactivation.
                _telMgr.listen(_registroDoSinal, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            } else {
                _telMgr.listen(_registroDoSinal, PhoneStateListener.LISTEN_NONE);
                _registroDoSinal = null;
            }
        }
    }

    //ativa ou desativa o monitoramento do gps
    public void RegistrarGps(boolean ativar) {
        if ((ativar && _registroDoGps == null) ||
                (!ativar && _registroDoGps != null)) {
            LocationManager service = (LocationManager)_contexto.getSystemService(Context.LOCATION_SERVICE);
            if (ativar) {
                _registroDoGps = new GpsHandler();
                // Asks for GPS fixes at most every 2000 ms with no minimum distance, so stationary
                // fixes still arrive and GpsHandler filters out unchanged positions.
                service.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        2000, 0, _registroDoGps);
            } else {
                service.removeUpdates(_registroDoGps);
                _registroDoGps = null;
            }
        }
    }

}
