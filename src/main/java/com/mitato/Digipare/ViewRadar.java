/*
 * Shows a map that starts centred on the device's fused location. Each place the camera settles on
 * is sent to SvcObterEndereco for an address and to a web service for radar points and parking
 * rules. onCreate builds the API client, the location request and the settings check, and asks for
 * the map asynchronously. onResume connects, and onConnected or onLocationChanged recentre the
 * camera while _atualizarMapa is true. obterEndereco records the camera target in _localMapa,
 * which both background threads read. Replies reach EnderecoRecebido, which updates the labels,
 * sets _cidadeAtual and starts ThreadObterLocal. _mapa stays null until onMapReady, and
 * obterEndereco needs it.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarorel.biblioteca.Parametro;
import com.quarorel.biblioteca.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewRadar extends FragmentActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        ResultCallback<LocationSettingsResult>,
        OnMapReadyCallback {

    /**
     * Preferred update interval of 10000 ms, which is 10 seconds.
     */
    private static final long INTERVALO_DE_ATUALIZACAO_LOCALIZACAO = 10000;
    /**
     * Fastest accepted interval: 10000 / 10 = 1000 ms.
     */
    private static final long MENOR_INTERVALO_DE_ATUALIZACAO_LOCALIZACAO = INTERVALO_DE_ATUALIZACAO_LOCALIZACAO / 10;

    /**
     * Request code for the location-settings resolution dialog; onActivityResult acts only on code
     * 1000, so this result is not handled there.
     */
    private static final int SOLICITAR_VERIFICACAO_LOCALIZACAO = 9000;

    private Controle _controle;

    private GoogleApiClient _googleApiClient;
    private LocationRequest _locationRequest;
    private LocationSettingsRequest _locationSettingsRequest;
    /**
     * Latest fix, set by onConnected and onLocationChanged; it stays null until the first fix
     * arrives.
     */
    private Location _localizacaoAtual;
    private GoogleMap _mapa;

    private EnderecoRecebido _receptorEndereco;

    private TextView _txtLocal;
    private TextView _txtLocalDetalhe;
    private String _cidadeAtual;
    /**
     * Camera target sent with the latest address lookup; both background threads read it, and it
     * is null until obterEndereco first runs.
     */
    private LatLng _localMapa;

    /**
     * Lets only one ThreadObterLocal query run at a time; it is set at the start of run and
     * cleared in its finally block.
     */
    private boolean _obtendoLocal;

    /**
     * When true, the next fix recentres the camera; it is cleared after one recentring or when the
     * user picks an address.
     */
    private boolean _atualizarMapa;

    /**
     * Debounce delay in ms before an address lookup after the camera stops moving.
     */
    private static final int ENDERECO_TEMPO_ATUALIZACAO = 2000;
    /**
     * Long.MIN_VALUE means no camera movement since the last lookup; the first change after it
     * only records the time.
     */
    private long _mapaUltimoMovimento = Long.MIN_VALUE;

    private ProgressDialog _aguarde;

    /**
     * Set on each onResume and cleared when a camera change triggers the radar query, so the
     * automatic radar load runs once per resume.
     */
    private boolean _atualizarRadar;

    /**
     * Opens this screen on top of the given activity.
     */
    public static void Apresentar(Activity contexto) {
        Intent i = new Intent(contexto, ViewRadar.class);
        contexto.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radar);

        Digipare _aplicacao = ((Digipare) getApplication());
        _controle = _aplicacao.Controle;

        _obtendoLocal = false;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // On displays 900 px tall or less, the header, navigation bar and marker image shrink to
        // 80%, truncated to int; for example, a 100 px header becomes 80 px.
        if(displayMetrics.heightPixels <= 900) {
            RelativeLayout layCabecalho = ((RelativeLayout) findViewById(R.id.radar_layCabecalho));
            RelativeLayout.LayoutParams paramsRL = (RelativeLayout.LayoutParams) layCabecalho.getLayoutParams();
            paramsRL.height = (int)(paramsRL.height * 0.8);
            layCabecalho.setLayoutParams(paramsRL);

            RelativeLayout layNavegacao = ((RelativeLayout) findViewById(R.id.radar_layNavegacao));
            RelativeLayout.LayoutParams paramsRL1 = (RelativeLayout.LayoutParams) layNavegacao.getLayoutParams();
            paramsRL1.height = (int)(paramsRL1.height * 0.8);
            layNavegacao.setLayoutParams(paramsRL1);

            ImageView imgMarcador = ((ImageView) findViewById(R.id.radar_imgMarcador));
            RelativeLayout.LayoutParams paramsRL2 = (RelativeLayout.LayoutParams) imgMarcador.getLayoutParams();
            paramsRL2.width = (int)(paramsRL2.width * 0.8);
            imgMarcador.setLayoutParams(paramsRL2);
        }

        Typeface tfArial = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        Typeface tfArialBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");

        TextView lblRetornar = (TextView) findViewById(R.id.radar_lblRetornar);
        lblRetornar.setTypeface(tfArialBold);

        TextView lblEndereco = (TextView) findViewById(R.id.radar_lblEndereco);
        lblEndereco.setTypeface(tfArialBold);

        _txtLocal = (TextView) findViewById(R.id.radar_txtLocal);
        _txtLocal.setTypeface(tfArial);

        _txtLocalDetalhe = (TextView) findViewById(R.id.radar_txtLocalDetalhe);
        _txtLocalDetalhe.setTypeface(tfArial);

        // Order matters: the settings request wraps _locationRequest, and the settings check needs
        // both the client and that request. Its answer arrives later in onResult.
        criarGoogleApiClient();
        criarSolicitacaoDeLocalizacao();
        criarConfiguracoesDeLocalizacao();
        verificarServicosDeLocalizacao();

        // The map arrives later in onMapReady.
        SupportMapFragment mapa = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.radar_mapa);
        mapa.getMapAsync(this);

        // Makes the first fix recentre the map.
        _atualizarMapa = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new receiver is made on each resume, bound to the main thread's handler; obterEndereco
        // passes whichever receiver is current.
        _receptorEndereco = new EnderecoRecebido(new Handler());

        // A disconnected client is reconnected, and onConnected then requests updates. A client
        // that is still connected gets no new onConnected, so updates are requested here.
        if (_googleApiClient != null && !_googleApiClient.isConnected()) {
            _googleApiClient.connect();
        } else if (_googleApiClient != null) {
            iniciarLocalizacao();
        }

        _atualizarRadar = true;
    }

    @Override
    protected void onPause() {
        // Saves the configuration before the screen leaves the foreground.
        if (_controle != null && _controle.Configuracao != null) {
            _controle.Configuracao.GravarRegistro();
        }

        // Updates stop here and the client disconnects in onStop. onResume reconnects, and
        // onConnected requests updates again, or onResume requests them if still connected.
        if (_googleApiClient != null && _googleApiClient.isConnected()) {
            encerrarLocalizacao();
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The client disconnects only once updates have been removed in onPause.
        if (_googleApiClient != null && _googleApiClient.isConnected()) {
            _googleApiClient.disconnect();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Asks the runtime for a collection when the system reports low memory.
        System.gc();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A result code of 0 is Activity.RESULT_CANCELED, so a cancelled screen changes nothing.
        if (resultCode == 0)
            return;

        // Code 1000 comes from btEndereco_onClick. A missing LAT or LON falls back to the current
        // fix, so a reply with only LAT keeps the fix's longitude. The method returns if a
        // coordinate is absent and there is no fix.
        if (requestCode == 1000) {
            if (_localizacaoAtual == null && (!intent.hasExtra("LAT") || !intent.hasExtra("LON")))
                return;
            double latitude = intent.hasExtra("LAT") ? intent.getDoubleExtra("LAT", 0) : _localizacaoAtual.getLatitude();
            double longitude = intent.hasExtra("LON") ? intent.getDoubleExtra("LON", 0) : _localizacaoAtual.getLongitude();

            // Cleared so later fixes do not pull the camera away from the chosen address.
            _atualizarMapa = false;
            _mapa.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));

            obterEndereco();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Updates are requested before the last known location is read.
        iniciarLocalizacao();

        try {
            // getLastLocation may return null, and then no recentring happens here.
            _localizacaoAtual = LocationServices.FusedLocationApi.getLastLocation(_googleApiClient);
            if (_localizacaoAtual != null && _atualizarMapa && _mapa != null) {
                LatLng posicao = new LatLng(_localizacaoAtual.getLatitude(), _localizacaoAtual.getLongitude());
                _mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicao, 17f));

                // With the flag still true, onLocationChanged moves the camera again, starts an
                // address lookup and clears the flag.
                onLocationChanged(_localizacaoAtual);

                atualizarMapa();
            }
        } catch (SecurityException ex) {
            // Thrown when location permission is not granted.
            MsgInfo("DigiPare requer permissão de acesso aos serviços de localização do equipamento. Por favor, certifique-se que a aplicação tenha permissão.");
        } catch (Throwable ex) {
        }

    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
    }


    @Override
    public void onLocationChanged(Location location) {
        // Every fix is stored, but the camera follows it only while the flag is true. The flag is
        // then cleared, so the map stops following until btLocal_onClick sets it again.
        _localizacaoAtual = location;

        if (_atualizarMapa && _mapa != null) {
            atualizarMapa();
            obterEndereco();

            _atualizarMapa = false;
        }
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        // Codes other than these three are ignored.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                iniciarLocalizacao();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // Shows the system dialog that lets the user enable location settings.
                    status.startResolutionForResult(ViewRadar.this, SOLICITAR_VERIFICACAO_LOCALIZACAO);
                } catch (IntentSender.SendIntentException e) {
                    MsgInfo("Houve um erro ao solicitar a verificação das permissões, por favor, contate o suporte técnico!");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                MsgInfo("Configurações de localização não estão disponíveis, por favor, contate o suporte técnico!");
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        _mapa = map;

        _mapa.getUiSettings().setRotateGesturesEnabled(false);

        // Each change records its time. After the first, it also posts a check for 2000 ms later,
        // which looks up the address only if no newer change came. For changes at t=0, 500 and
        // 1200 ms, the check posted at 500 runs at 2500 and skips (1300 < 2000). The check posted
        // at 1200 runs at 3200 and looks up (2000 ≥ 2000).
        _mapa.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                long agora = System.currentTimeMillis();

                if (_mapaUltimoMovimento == Long.MIN_VALUE) {
                    _mapaUltimoMovimento = agora;
                } else {
                    _mapaUltimoMovimento = agora;

                    // Busca o endereço só depois que o mapa fica parado pelo intervalo definido
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            long agora = System.currentTimeMillis();

                            if (agora - _mapaUltimoMovimento >= ENDERECO_TEMPO_ATUALIZACAO) {
                                obterEndereco();
                                // Resets the sentinel, so the next change only records its time
                                // and posts no check.
                                _mapaUltimoMovimento = Long.MIN_VALUE;
                            }
                        }
                    }, ENDERECO_TEMPO_ATUALIZACAO);

                    // The first qualifying camera change after a resume loads the radar. If no
                    // lookup has set _localMapa yet, the thread returns without querying.
                    if (_atualizarRadar) {
                        _atualizarRadar = false;
                        atualizarRadar();
                    }
                }
            }
        });

        // A fix that arrived before the map was ready is applied now.
        if (_atualizarMapa && _localizacaoAtual != null) {
            _mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(_localizacaoAtual.getLatitude(), _localizacaoAtual.getLongitude()), 17f));
            onLocationChanged(_localizacaoAtual);
        }
    }

    /**
     * If there is no fix yet, the flag stays true and the next fix recentres the map.
     */
    public void btLocal_onClick(View v) {
        _atualizarMapa = true;

        if (_localizacaoAtual != null) {
            LatLng posicao = new LatLng(_localizacaoAtual.getLatitude(), _localizacaoAtual.getLongitude());
            _mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicao, 17f));
            atualizarMapa();
        }
    }

    /**
     * Builds a client with this activity as its connection callbacks and failure listener, using
     * only the location API.
     */
    protected synchronized void criarGoogleApiClient() {
        _googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }

    /**
     * Asks for high-accuracy fixes at the intervals above.
     */
    protected void criarSolicitacaoDeLocalizacao() {
        _locationRequest = new LocationRequest();
        _locationRequest.setInterval(INTERVALO_DE_ATUALIZACAO_LOCALIZACAO);
        _locationRequest.setFastestInterval(MENOR_INTERVALO_DE_ATUALIZACAO_LOCALIZACAO);
        _locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void criarConfiguracoesDeLocalizacao() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(_locationRequest);
        _locationSettingsRequest = builder.build();
    }

    protected void verificarServicosDeLocalizacao() {
        // The answer is delivered to onResult.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(_googleApiClient, _locationSettingsRequest);
        result.setResultCallback(this);
    }

    protected void iniciarLocalizacao() {
        try {
            // requestLocationUpdates throws SecurityException when location permission is missing.
            LocationServices.FusedLocationApi.requestLocationUpdates(_googleApiClient, _locationRequest, this);
        } catch (SecurityException ex) {
            MsgInfo("DigiPare requer permissão de acesso aos serviços de localização do equipamento. Por favor, certifique-se que a aplicação tenha permissão.");
        }
    }

    protected void encerrarLocalizacao() {
        // Removes this activity as a location listener.
        LocationServices.FusedLocationApi.removeLocationUpdates(_googleApiClient, this);
    }

    private void atualizarMapa() {
        if (_localizacaoAtual != null && _mapa != null) {
            _mapa.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(_localizacaoAtual.getLatitude(), _localizacaoAtual.getLongitude())));
        }
    }

    /**
     * Needs _mapa to be non-null. Sends the camera target and the current receiver to the address
     * service, then stores the same target for the radar and local-rules threads.
     */
    private void obterEndereco() {
        Intent intent = new Intent(this, SvcObterEndereco.class);
        intent.putExtra("com.mitato.Digipare.obterEndereco.RECEPTOR", _receptorEndereco);
        intent.putExtra("com.mitato.Digipare.obterEndereco.LOCALIZACAO", _mapa.getCameraPosition().target);
        startService(intent);

        _localMapa = _mapa.getCameraPosition().target;
    }

    /**
     * Shows a plain information dialog whose OK button only closes it.
     */
    private void MsgInfo(String mensagem) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Informação");
        alertDialog.setMessage(mensagem);
        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Each call starts a new thread, so several queries can run at once.
     */
    private void atualizarRadar() {
        ThreadObterRadar thread = new ThreadObterRadar();
        thread.start();
    }

    /**
     * Fetches radar points around _localMapa off the main thread and posts map changes back to the
     * UI thread.
     */
    protected class ThreadObterRadar extends Thread {
        @Override
        public void run() {
            Parametro<String> mensagem = new Parametro<>();
            Parametro<JSONArray> dados = new Parametro<>();

            if (_localMapa == null)
                return;
            // This is a blocking web-service call. On success it fills dados; otherwise mensagem
            // carries the error text.
            boolean resultado = _controle.WS.ObterRadar(_localMapa.latitude, _localMapa.longitude, dados, mensagem);
            if (!resultado) {
                // A failure whose message contains "nesta cidade" starts another query from the UI
                // thread. This repeats until a call succeeds or the message changes.
                final boolean tentarNovamente = mensagem.getValor().contains("nesta cidade");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tentarNovamente) {
                            atualizarRadar();
                        }
                    }
                });
                return;
            }

            // The clear is posted before the marker posts, so the UI queue runs it first and old
            // markers go before new ones are added.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _mapa.clear();
                }
            });

            JSONArray radar = dados.getValor();
            for (int x = 0; x < radar.length(); x++) {
                JSONObject local = radar.optJSONObject(x);

                // TIPO "P" gives pin_azul, "M" gives monitor, and any other value gives the
                // default radar icon.
                int i = R.drawable.radardigipare;
                if (local.optString("TIPO").equals("P"))
                    i = R.drawable.pin_azul;
                else if (local.optString("TIPO").equals("M"))
                    i = R.drawable.monitor;

                final double latitude = Util.ToDouble(local.optString("LATITUDE"));
                final double longitude = Util.ToDouble(local.optString("LONGITUDE"));
                final String idMapa = local.optString("TITULO");
                // Copied into final locals so the posted Runnable can capture them.
                final int idImagem = i;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _mapa.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(idImagem)).title(idMapa));
                    }
                });
            }
        }
    }

    public void btRetornar_onClick(View v) {
        finish();
    }

    public void btAtualizarRadar_onClick(View v) {
        atualizarRadar();
    }

    public void btEndereco_onClick(View v) {
        // Opens the address screen with request code 1000, and onActivityResult handles its
        // answer.
        ViewRadarEndereco.Apresentar(this, 1000);
    }

    /**
     * Fetches parking rules for the current city and _localMapa and shows them in the detail
     * label.
     */
    protected class ThreadObterLocal extends Thread {
        private String _local;

        /**
         * The label can only change on the UI thread, so the text is posted there.
         */
        private void atualizarLocal() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _txtLocalDetalhe.setText(_local);
                }
            });
        }

        @Override
        public void run() {
            // A lookup already in progress makes this thread exit at once.
            if (_obtendoLocal)
                return;

            _obtendoLocal = true;
            try {
                // Default text, shown whenever a later step returns early or throws, because
                // finally always posts _local.
                _local = "Consulte a sinalização na via";

                Parametro<String> mensagem = new Parametro<>();

                // If the call fails, the default text is shown. A null _localMapa throws here and
                // is caught by the catch block.
                if (!_controle.WS.ObterLocalizacao(_cidadeAtual, _localMapa.latitude, _localMapa.longitude, mensagem))
                    return;

                // The reply holds records separated by pipes, and only the first is used. A reply
                // made only of pipes splits into an empty array.
                String[] locais = mensagem.getValor().split("\\|");
                if (locais.length == 0)
                    return;

                String[] dadosDoLocal = locais[0].split(";");
                // Each record is split on semicolons and needs at least 16 fields. The format uses
                // fields 13 and 14 as the opening and closing times and field 8 as the maximum
                // stay in minutes.
                if (dadosDoLocal.length < 16)
                    return;

                _local = String.format("Funcionamento: %s às %s.\nPermanência Máxima: %s minutos", dadosDoLocal[13], dadosDoLocal[14], dadosDoLocal[8]);
            } catch (Throwable ex) {
            } finally {
                // Runs on every path, so the label always updates and the busy flag is released.
                atualizarLocal();
                _obtendoLocal = false;
            }
        }
    }

    /**
     * Receives the address service's results on the handler given in onResume.
     */
    class EnderecoRecebido extends ResultReceiver {
        public EnderecoRecebido(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Code 1 means the address is still being resolved, so a waiting message is shown.
            if (resultCode == 1) {
                _txtLocal.setText("Estamos obtendo o endereço atual...");
                _txtLocalDetalhe.setText("");
            } else {
                String resposta = resultData.getString("com.mitato.Digipare.obterEndereco.RESPOSTA");
                if (resposta == null) {
                    _txtLocal.setText("Estamos obtendo o endereço atual...");
                    _txtLocalDetalhe.setText("");
                } else {
                    // A reply needs at least two lines, the street and then the city; shorter
                    // replies keep the waiting message.
                    String[] dados = resposta.split("\n");
                    if (dados.length < 2) {
                        _txtLocal.setText("Estamos obtendo o endereço atual...");
                        _txtLocalDetalhe.setText("");
                    } else {
                        String endereco;

                        // A blank first line falls back to the second line.
                        if (dados[0].trim().length() > 0)
                            endereco = dados[0].trim();
                        else
                            endereco = dados[1].trim();

                        _txtLocal.setText(endereco);

                        StringBuilder sb = new StringBuilder();

                        if (dados[0].trim().length() > 0)
                            sb.append(dados[0].trim());

                        // A blank second line leaves the previous _cidadeAtual untouched.
                        if (dados[1].trim().length() > 0) {
                            _cidadeAtual = dados[1].trim();
                            // The literal text "null" is treated as no city.
                            if (_cidadeAtual.equals("null"))
                                _cidadeAtual = "";

                            if (_cidadeAtual.length() > 0) {
                                if (sb.toString().length() > 0)
                                    sb.append("\n");

                                sb.append(_cidadeAtual);
                            }
                        }

                        // Replaces the text set above with street and city on separate lines. "Rua
                        // X\nCidade" shows both lines, and " \nCidade" shows only "Cidade".
                        _txtLocal.setText(sb.toString());
                        _txtLocalDetalhe.setText("");

                        // Starts the parking-rules lookup using the city just parsed.
                        new ThreadObterLocal().start();
                    }
                }
            }
        }
    }
}
