/*
 * Holds the app's shared session state and the parking-ticket logic. The constructor builds the
 * connection, the web service client and database helpers over Digipare's database file, and
 * Inicializar then initializes the configuration table and fills the credit list. Active tickets
 * live in EstacionamentosAtivos as JSON objects keyed by URA and PLACA: NovoEstacionamento inserts
 * or updates them, DesativarEstacionamento removes them and VerificaEstacionamentoAtivo looks them
 * up. AtualizarNotificacoes turns that list into two alarms per ticket through
 * NotificarEstacionamento and incluirNotificacao, and each alarm later fires a
 * TempoAvisoNotificacao broadcast.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.quarorel.biblioteca.BancoSqlite;
import com.quarorel.biblioteca.Conexao;
import com.quarorel.biblioteca.Tab_SqliteMaster;
import com.quarorel.biblioteca.Util;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Controle {

    private Digipare _aplicacao;

    public static final String FONTE_NORMAL = "Roboto-Light.ttf";
    public static final String FONTE_BOLD = "Roboto-Bold.ttf";
    public static final String ENDERECO_SERVIDOR = "servicos.example";
        
    /**
     * Values compared against the ura argument: URASP selects single-period handling in
     * AtivarEstacionamento, and entries with URAXaxim get no alarms in AtualizarNotificacoes.
     */
    static final String URASP = "9999999972";
    static final String URACaxias = "9999999980";
    static final String URAPetropolis = "9999999985";
    static final String URAXaxim = "9999999968";
    static final String URAAguasDeLindoia = "9999999982";
    
    public DigipareWS WS;
    Conexao Conexao;
    Tab_Configuracao Configuracao;

    public Controle(Digipare aplicacao) {

        _aplicacao = aplicacao;
        Conexao = new Conexao(_aplicacao);
        WS = new DigipareWS(this);

        new Tab_SqliteMaster(new BancoSqlite(aplicacao, Digipare.NOME_DO_ARQUIVO_DO_BANCO, Digipare.VERSAO_DO_BANCO));
        Configuracao = new Tab_Configuracao(new SqliteDB(aplicacao, Digipare.NOME_DO_ARQUIVO_DO_BANCO, Digipare.VERSAO_DO_BANCO), aplicacao);

    }

    /**
     * Each call appends the five fixed credit amounts again, so a second call lists every amount
     * twice.
     */
    public void Inicializar(Activity contexto) {
        Resources recursos = _aplicacao.getResources();
        Configuracao.Inicializar();
        ValoresDeCredito.add(new ObjetoValorCredito("R$ 5,00", 5.0));
        ValoresDeCredito.add(new ObjetoValorCredito("R$ 10,00", 10.0));
        ValoresDeCredito.add(new ObjetoValorCredito("R$ 20,00", 20.0));
        ValoresDeCredito.add(new ObjetoValorCredito("R$ 50,00", 50.0));
        ValoresDeCredito.add(new ObjetoValorCredito("R$ 100,00", 100.0));
    }

    ArrayList<ObjetoUsuario> Perfis = new ArrayList<ObjetoUsuario>();

    String UsuarioToken = "";
    String UsuarioIMEI;
    double UsuarioSaldo;
    int UsuarioCads;
    String UsuarioCidade;
    String UsuarioAutorizador;
    String CartaoSelecionado;
    double Latitude;
    double Longitude;
    String DescricaoDaCompra;
    JSONArray Municipios = new JSONArray();
    JSONArray MunicipiosResgateBonus = new JSONArray();
    String MunicipioSelecionado;
    JSONArray Veiculos = new JSONArray();
    String PlacaSelecionada;
    String TipoVeiculoSelecionado;
    JSONArray Telefones = new JSONArray();
    JSONArray Cartoes = new JSONArray();

    JSONArray Setores = new JSONArray();
    JSONObject SetorSelecionado;

    /**
     * Each entry is a JSON object with string keys URA, INICIO, FIM, LIGACAO, INICIOSETOR,
     * FIMSETOR, IDSETOR, DESCSETOR and PLACA, as written by NovoEstacionamento, which keeps at
     * most one entry per URA and PLACA pair.
     */
    JSONArray EstacionamentosAtivos = new JSONArray();
    /**
     * Written by AtivarEstacionamento: the flag is true only when all four period dates parsed,
     * and EstacionamentoFim2 is non-null only for a split ticket.
     */
    boolean EstacionamentoAtivo;
    Date EstacionamentoAtivacao;
    Date EstacionamentoInicio1;
    Date EstacionamentoFim1;
    Date EstacionamentoFim2;

    ArrayList<ObjetoValorCredito> ValoresDeCredito = new ArrayList<ObjetoValorCredito>();
    ArrayList<ObjetoValorCredito> ValoresDeCad = new ArrayList<ObjetoValorCredito>();
    JSONArray ValoresCAD = new JSONArray();

    ArrayList<ObjetoCartao> CartoesDeCredito = new ArrayList<ObjetoCartao>();

    int CodigoBarrasOrigem;
    int NumeroDeCADs;

    /**
     * Returns the installed package's versionCode, or 0 when the package lookup throws.
     */
    public int NumeroDaVersaoDoAplicativo() {
        int versao = 0;

        try {
            PackageInfo pInfo = _aplicacao.getPackageManager().getPackageInfo(_aplicacao.getPackageName(), PackageManager.GET_META_DATA);
            versao = pInfo.versionCode;
        } catch (Exception e) {
        }

        return versao;
    }

    public String NomeDaVersaoDoAplicativo() {
        String versao = "";

        try {
            PackageInfo pInfo = _aplicacao.getPackageManager().getPackageInfo(_aplicacao.getPackageName(), PackageManager.GET_META_DATA);
            versao = pInfo.versionName;
        } catch (Exception e) {
        }

        return versao;
    }

    /**
     * Parses the ticket dates into the EstacionamentoInicio1, EstacionamentoFim1 and
     * EstacionamentoFim2 fields and raises EstacionamentoAtivo only on success. The flag is
     * cleared first, so a parse failure leaves it false and the three period fields keep their
     * previous values, while EstacionamentoAtivacao is overwritten either way.
     */
    void AtivarEstacionamento(String ura, String ativacao, String inicio, String fim, String inicioFuncionamento, String fimFuncionamento, String setor) {
        EstacionamentoAtivo = false;
        Date dataInicio1 = null;
        Date dataFim1 = null;
        Date dataInicioFuncionamento = null;
        Date dataFimFuncionamento = null;

        dataInicio1 = Util.ToDateTime(inicio);
        dataFim1 = Util.ToDateTime(fim);
        EstacionamentoAtivacao = Util.ToDateTime(ativacao);
        dataInicioFuncionamento = Util.ToDateTime(inicioFuncionamento);
        dataFimFuncionamento = Util.ToDateTime(fimFuncionamento);

        if (dataInicio1 == null || dataFim1 == null || dataInicioFuncionamento == null || dataFimFuncionamento == null) {
        } else {

            if (ura.equals(URASP)) {
                EstacionamentoInicio1 = dataInicio1;
                EstacionamentoFim1 = dataFim1;
                EstacionamentoFim2 = null;
            } else {
                // Outside URASP, a ticket whose start and end strings share their first ten
                // characters is one period; otherwise it is split at fimFuncionamento.
                if (inicio.substring(0, 10).equals(fim.substring(0, 10))) {
                    EstacionamentoInicio1 = dataInicio1;
                    EstacionamentoFim1 = dataFim1;
                    EstacionamentoFim2 = null;
                } else {
                    // Example: start day 1 at 17:00, end day 2 at 09:00 and fimFuncionamento day 1
                    // at 18:00 give Inicio1 17:00, Fim1 18:00 and Fim2 day 2 at 09:00; a start of
                    // 19:00 would be pulled back to 18:00 so the first period never runs
                    // backwards.
                    EstacionamentoInicio1 = dataInicio1;
                    EstacionamentoFim1 = dataFimFuncionamento;
                    EstacionamentoFim2 = dataFim1;
                    if (EstacionamentoInicio1.after(EstacionamentoFim1)) {
                        EstacionamentoInicio1 = EstacionamentoFim1;
                    }
                }
            }

            EstacionamentoAtivo = true;
        }
    }

    /**
     * Removes every entry whose URA and PLACA both match; with no match the list is left as it is.
     */
    void DesativarEstacionamento(String ura, String placa) {
        JSONObject estacionamento;
        JSONArray estacionamentosAtivos;
        int x = 0;

        try {

            // On the first match the whole list is rebuilt without any matching entry and the scan
            // restarts at 0, so the rescan only confirms that none is left. A JSON error stops the
            // loop, and a rebuild interrupted midway is discarded.
            while (EstacionamentosAtivos != null && EstacionamentosAtivos.length() != 0) {
                if (x >= EstacionamentosAtivos.length()) {
                    break;
                }
                estacionamento = EstacionamentosAtivos.getJSONObject(x);

                if (estacionamento.getString("URA").equals(ura) && estacionamento.getString("PLACA").equals(placa)) {
                    estacionamentosAtivos = new JSONArray();

                    for (int i = 0; i < EstacionamentosAtivos.length(); i++) {
                        estacionamento = EstacionamentosAtivos.getJSONObject(i);
                        if (estacionamento.getString("URA").equals(ura) && estacionamento.getString("PLACA").equals(placa)) {
                            continue;
                        }
                        estacionamentosAtivos.put(estacionamento);
                    }

                    EstacionamentosAtivos = estacionamentosAtivos;
                    x = 0;
                } else {
                    x++;
                }
            }

        } catch (Throwable e) {

        }
    }

    /**
     * Inserts or updates the entry for the URA and PLACA pair, updating the first match found;
     * every error, such as a null idSetor, is swallowed.
     */
    void NovoEstacionamento(String ura, String inicio, String fim, String ligacao, String inicioSetor, String fimSetor, String idSetor, String descSetor, String placa) {
        try {

            if (EstacionamentosAtivos == null) {
                EstacionamentosAtivos = new JSONArray();
            }

            JSONObject estacionamento = null;
            for (int x = 0; x < EstacionamentosAtivos.length(); x++) {
                JSONObject aux = EstacionamentosAtivos.getJSONObject(x);
                if (aux.getString("URA").equals(ura) && aux.getString("PLACA").equals(placa)) {
                    estacionamento = aux;
                    break;
                }
            }

            // An update whose ligacao orders before the stored LIGACAO is ignored. The comparison
            // is on the strings as text, so a stored "0005" keeps out an incoming "0003", and an
            // equal value overwrites.
            if (estacionamento != null && estacionamento.getString("LIGACAO").compareTo(ligacao) > 0) return;

            boolean novo = estacionamento == null;

            if (novo) {
                estacionamento = new JSONObject();
            }

            estacionamento.put("URA", ura);
            estacionamento.put("INICIO", inicio);
            estacionamento.put("FIM", fim);
            estacionamento.put("LIGACAO", ligacao);
            estacionamento.put("INICIOSETOR", inicioSetor);
            estacionamento.put("FIMSETOR", fimSetor);
            // An idSetor of "0" stores empty IDSETOR and DESCSETOR, whatever descSetor holds.
            estacionamento.put("IDSETOR", idSetor.equals("0") ? "" : idSetor);
            estacionamento.put("DESCSETOR", idSetor.equals("0") ? "" : descSetor);
            estacionamento.put("PLACA", placa);

            // An existing entry was edited in place inside the array, so only a new object needs
            // appending.
            if (novo) {
                EstacionamentosAtivos.put(estacionamento);
            }

        } catch (Throwable e) {

        }
    }

    /**
     * Cancels every notification the app is showing, then schedules the warning and expiry alarms
     * again for each listed ticket except those with URAXaxim.
     */
    void AtualizarNotificacoes() {
        NotificationManager notificationManager = (NotificationManager)_aplicacao.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // A TempoAviso of 0 turns warnings off, since nothing is rescheduled after the cancel.
        if (EstacionamentosAtivos == null || EstacionamentosAtivos.length() == 0 || Configuracao.TempoAviso == 0) return;

        for (int x=0;x < EstacionamentosAtivos.length();x++) {
            // Each entry has its own try block, so a malformed entry only skips that ticket.
            try {
                JSONObject estacionamento = EstacionamentosAtivos.getJSONObject(x);
                if (estacionamento.getString("URA").equals(URAXaxim)) {
                } else {
                    NotificarEstacionamento(estacionamento.getString("URA"), estacionamento.getString("PLACA"), Util.ToDateTime(estacionamento.getString("FIM")));
                }
            } catch (Throwable e) {

            }
        }
    }

    boolean VerificaEstacionamentoAtivo(String ura, String placa) {
        boolean ativo = false;

        if (EstacionamentosAtivos == null || EstacionamentosAtivos.length() == 0) return ativo;

        for (int x=0;x < EstacionamentosAtivos.length();x++) {
            try {
                JSONObject estacionamento = EstacionamentosAtivos.getJSONObject(x);
                if (estacionamento.getString("URA").equals(ura) && estacionamento.getString("PLACA").equals(placa)) {
                    return true;
                }
            } catch (Throwable e) {

            }
        }

        return ativo;
    }

    /**
     * Schedules a warning TempoAviso minutes before data and an expiry notice at data. Both ids
     * derive from ura and placa, so rescheduling the same ticket replaces its alarms instead of
     * adding new ones.
     */
    private void NotificarEstacionamento(String ura, String placa, Date data) {
        if (ura == null || ura.length() == 0) return;
        // The id reads the first three characters as letters and characters 3 to 6 as two numbers,
        // so plates shorter than seven characters are skipped.
        if (placa == null || placa.length() < 7) return;
        if (data == null) return;

        try {
            int numeros = 0;

            for (int x=0;x < ura.length();x++) {
                numeros += ura.charAt(x) - '0';
            }

            // Example: ura "123" and placa "ABC1234" give 6 + 1 + 2 + 3 = 12; if ToInt yields 12
            // and 34 for the two pairs, the id is (12 << 24) | (12 << 16) | (34 << 8) = 202121728,
            // whose low byte is always 0.
            int idTempoAviso = numeros + (placa.charAt(0)-'A'+1) + (placa.charAt(1)-'A'+1) + (placa.charAt(2)-'A'+1);

            idTempoAviso = (idTempoAviso << 24)
                    | (Util.ToInt(placa.substring(3,5)) << 16)
                    | (Util.ToInt(placa.substring(5,7)) << 8);

            // Minutes to milliseconds: a TempoAviso of 10 and a 14:30 end put the warning at
            // 14:20.
            long ms = Configuracao.TempoAviso * 60000L;
            Date dataDaNotificacao = new Date(data.getTime() - ms);
            String mensagem = String.format("Seu tíquete de estacionamento para a placa %s vence em %d minutos, às %s. Verifique as regras de estacionamento do local caso deseje estender o tempo.", placa, Configuracao.TempoAviso, Util.FormatarHoraHHMM(data));
            incluirNotificacao(idTempoAviso, dataDaNotificacao, mensagem);

            // Setting bit 0 of the zero low byte yields a distinct expiry id, 202121729 in the
            // example.
            int idFimEstacionamento = idTempoAviso | 0x00000001;
            mensagem = String.format("Seu tíquete de estacionamento para a placa %s venceu. Caso o veículo continue estacionado, ele estará sujeito a autuação conforme as regras de estacionamento do local.", placa);
            incluirNotificacao(idFimEstacionamento, data, mensagem);

        } catch (Throwable e) {

        }
    }

    private void incluirNotificacao(int id, Date data, String mensagem) {
        NotificationManager notificationManager = (NotificationManager)_aplicacao.getSystemService(Context.NOTIFICATION_SERVICE);
        // Any notification already shown under this id is removed first, even when the time has
        // passed and nothing new is scheduled.
        notificationManager.cancel(id);

        if (data.before(new Date())) return;

        Intent intent = new Intent(_aplicacao, TempoAvisoNotificacao.class);
        intent.putExtra("T", mensagem);
        intent.putExtra("I", id);
        // Using the id as request code gives each id its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes the message extra of an existing one.
        PendingIntent notificacao = PendingIntent.getBroadcast(_aplicacao, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)_aplicacao.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time and wakes the device; setting an alarm with an equal
        // PendingIntent replaces the earlier one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, data.getTime(), notificacao);
    }

    private static final String PACKAGE = "com.mitato.Digipare.obterEndereco";
    /**
     * Extra keys and result codes shared with SvcObterEndereco: the request carries the receiver
     * and coordinates, and the reply carries the message under ENDERECO_RESPOSTA with code 0 for
     * success or 1 for failure.
     */
    static final String ENDERECO_RECEPTOR = "com.mitato.Digipare.obterEndereco.RECEPTOR";
    static final String ENDERECO_COORDENADAS = "com.mitato.Digipare.obterEndereco.LOCALIZACAO";
    static final String ENDERECO_RESPOSTA = "com.mitato.Digipare.obterEndereco.RESPOSTA";
    static final int ENDERECO_SUCESSO = 0;
    static final int ENDERECO_FALHA = 1;

}
