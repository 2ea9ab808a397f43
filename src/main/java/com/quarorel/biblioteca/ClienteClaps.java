/*
 * Sends requests to one HTTP service as URL-encoded form posts and returns the text reply. The
 * public EnviarEReceber builds the form fields and can pass the payload through Des. It then calls
 * the private overload, which posts the fields to _url. The reply can be Base64-decoded,
 * URL-decoded and passed back through Des. Ping, DataEHora, Select, Sql and Txt each build a small
 * JSON request naming a "metodo" and read the JSON reply. Every call shares _parametros and
 * _mensagemDeErro, so calls overlapping on separate threads would mix their fields, and setUrl
 * must come before any request.
 */
package com.quarorel.biblioteca;

import android.text.TextUtils;
import android.util.Base64;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ClienteClaps {
    /**
     * Form fields kept as already-encoded "key=value" strings and joined with "&" when posted. The
     * list is cleared at the start of every public EnviarEReceber.
     */
    private List<String> _parametros = new ArrayList<>();
    private Des _des = new Des();
    private String _url;
    /**
     * Set only on failure paths and never cleared on success, so it describes the last call only
     * when that call returned false.
     */
    private String _mensagemDeErro;

    //Retorna a mensagem de erro
    public String getMensagemDeErro() {
        return _mensagemDeErro;
    }

    //Modifica a url de acesso ao serviço
    public void setUrl(String valor) {
        _url = valor;
    }

    //Limpa os parametros anteriormente inseridos
    public void ApagarParametros() {
        _parametros.clear();
    }

    //Atribui o valor de um parametro
    public void Parametro(String chave, String valor) {
        // Only the value is URL-encoded, using the platform default charset; the key is added as
        // given. Example: Parametro("a", "x y&z") adds "a=x+y%26z".
        _parametros.add(String.format("%s=%s", chave, URLEncoder.encode(valor)));
    }

    //Envia e recebe uma mensagem
    public boolean EnviarEReceber(String dadosAEnviar, boolean criptografar, boolean decriptografar, Parametro<String> resposta) {
        // hex first receives the Des output and is then reused to hold the raw HTTP reply body.
        Parametro<String> hex = new Parametro<>();
        // Clearing first discards any fields added through Parametro before this call.
        ApagarParametros();
        if (criptografar) {
            if (_des.Criptografar(dadosAEnviar, hex)) {
                // The encrypted payload travels in field "c"; a plain payload goes in field "a"
                // instead.
                Parametro("c",hex.getValor());
            } else {
                _mensagemDeErro = _des.getMensagemDeErro();
                return false;
            }
        } else {
            Parametro("a", dadosAEnviar);
        }
        // Every request ends with an empty CLAPSEND field, so an encrypted body looks like
        // "c=<hex>&CLAPSEND=".
        Parametro("CLAPSEND","");
        if (EnviarEReceber(hex)) {
            if (decriptografar) {
                String dados = hex.getValor();
                // The reply is decoded in this order: Base64 bytes into a String with the platform
                // charset, then URL-decoding, then Des decryption into resposta.
                dados = new String(Base64.decode(dados,Base64.DEFAULT));
                dados = URLDecoder.decode(dados);
                if (_des.Decriptografar(dados, resposta)) {
                    return true;
                } else {
                    _mensagemDeErro = _des.getMensagemDeErro();
                    return false;
                }
            } else {
                // Without decryption the raw body is returned as is; Ping relies on this to read a
                // plain reply.
                resposta.setValor(hex.getValor());
                return true;
            }
        } else {
            return false;
        }
    }

    //Verifica se a url configurada esta online
    public boolean Ping() {
        String mensagem = "{\n" +
                          "\t\"metodo\":\"ping\"\n" +
                          "}";
        Parametro<String> resposta = new Parametro<>();
        // The request is encrypted but the reply is compared undecrypted and ignoring case. A
        // failed exchange or any other text gives false.
        return EnviarEReceber(mensagem, true, false, resposta) ? resposta.getValor().equalsIgnoreCase("OK") : false;
    }

    //retorna o Date e Hora do servidor
    public boolean DataEHora(Parametro<Date> dataEHora) {
        String mensagem = "{\n" +
                "\t\"metodo\":\"hora\"\n" +
                "}";
        Parametro<String> resposta = new Parametro<>();
        if (EnviarEReceber(mensagem, true, true, resposta)) {
            try {
                // The reply must parse as JSON with a "hora" string, which Util.ToDateTime
                // converts. Parse and conversion errors reach the catch below with their message.
                JSONObject objeto = new JSONObject(resposta.getValor());
                if (objeto.has("hora")) {
                    dataEHora.setValor(Util.ToDateTime(objeto.getString("hora")));
                    return true;
                } else {
                    _mensagemDeErro = "Servidor não enviou resposta, contate o suporte técnico!";
                }
            } catch (Exception ex) {
                _mensagemDeErro = String.format("Erro ao obter hora do servidor: %s", ex.getMessage());
            }
        }
        return false;
    }

    //Executa um select no servidor e retorna os dados em JSON
    public boolean Select(String comandoSQL, int registroInicial, int numeroDeRegistros, Parametro<JSONObject> resposta) {
        // JSONObject.quote turns the SQL into a quoted, escaped JSON string, so select "x" becomes
        // "select \"x\"". Both paging numbers are sent as quoted strings, such as "10".
        String mensagem = String.format("{\n" +
                          "\t\"metodo\":\"select\",\n" +
                          "\t\"sql\":%s,\n" +
                          "\t\"registroinicial\":\"%d\",\n" +
                          "\t\"numeroderegistros\":\"%d\"\n" +
                          "}", JSONObject.quote(comandoSQL), registroInicial, numeroDeRegistros);
        Parametro<String> dados = new Parametro<>();
        if (EnviarEReceber(mensagem, true, true, dados)) {
            try {
                JSONObject objeto = new JSONObject(dados.getValor());
                // If "resposta" is missing, or is neither OK nor erro, false is returned and
                // _mensagemDeErro keeps whatever it held before.
                if (objeto.has("resposta")) {
                    String valor = objeto.getString("resposta");
                    if (valor.equalsIgnoreCase("OK")) {
                        // On success the whole reply object is handed back, including "resposta"
                        // itself, not only a data field.
                        resposta.setValor(objeto);
                        return true;
                    } else if (valor.equalsIgnoreCase("erro")) {
                        if (objeto.has("mensagem")) {
                            _mensagemDeErro = objeto.getString("mensagem");
                        } else {
                            _mensagemDeErro = "Erro ao obter dados do servidor.";
                        }
                    }
                }
                return false;
            } catch (Exception ex) {
                _mensagemDeErro = String.format("Erro ao obter dados do servidor: %s", ex.getMessage());
                return false;
            }
        } else {
            return false;
        }
    }

    //Executa um comando no servidor sem retornar os dados
    public boolean Sql(String comandoSQL) {
        String mensagem = String.format("{\n" +
                "\t\"metodo\":\"sql\",\n" +
                "\t\"sql\":%s\n" +
                "}", JSONObject.quote(comandoSQL));
        Parametro<String> resposta = new Parametro<>();
        if (EnviarEReceber(mensagem, true, true, resposta)) {
            try {
                JSONObject objeto = new JSONObject(resposta.getValor());
                // Follows the same reply rules as Select, but only the outcome is returned.
                if (objeto.has("resposta")) {
                    String valor = objeto.getString("resposta");
                    if (valor.equalsIgnoreCase("OK")) {
                        return true;
                    } else if (valor.equalsIgnoreCase("erro")) {
                        if (objeto.has("mensagem")) {
                            _mensagemDeErro = objeto.getString("mensagem");
                        } else {
                            _mensagemDeErro = "Erro ao executar comando SQL.";
                        }
                    }
                }
            } catch (Exception ex) {
                _mensagemDeErro = String.format("Erro ao executar comando SQL: %s", ex.getMessage());
            }
            // The path reaches here for any reply other than OK, including one without "resposta";
            // that case leaves the message unchanged.
            return false;
        } else {
            return false;
        }
    }

    //Executa um select no servidor e retorna os dados em txt
    public boolean Txt(String comandoSQL, int registroInicial, int numeroDeRegistros, Parametro<String> resposta) {
        String mensagem = String.format("{\n" +
                "\t\"metodo\":\"txt\",\n" +
                "\t\"sql\":%s,\n" +
                "\t\"registroinicial\":\"%d\",\n" +
                "\t\"numeroderegistros\":\"%d\"\n" +
                "}", JSONObject.quote(comandoSQL), registroInicial, numeroDeRegistros);
        Parametro<String> dados = new Parametro<>();
        if (EnviarEReceber(mensagem, true, true, dados)) {
            try {
                JSONObject objeto = new JSONObject(dados.getValor());
                if (objeto.has("resposta")) {
                    String valor = objeto.getString("resposta");
                    if (valor.equalsIgnoreCase("OK")) {
                        // A missing "registros" field still counts as success and yields an empty
                        // string.
                        if (objeto.has("registros")) {
                            resposta.setValor(objeto.getString("registros"));
                        } else {
                            resposta.setValor("");
                        }
                        return true;
                    } else if (objeto.has("mensagem")) {
                        _mensagemDeErro = objeto.getString("mensagem");
                    } else {
                        _mensagemDeErro = "Erro ao obter dados do servidor.";
                    }
                }
                return false;
            } catch (Exception ex) {
                _mensagemDeErro = String.format("Erro ao obter dados do servidor: %s", ex.getMessage());
                return false;
            }
        } else {
            return false;
        }
    }

    //Comunica com o servidor atraves de http
    private boolean EnviarEReceber(Parametro<String> resposta) {
        // A new client is created for each call and shut down in the finally block, whether the
        // post succeeds or throws.
        HttpClient httpclient = new DefaultHttpClient();
        try {
            // Joins the encoded fields, e.g. ["c=AB12", "CLAPSEND="] becomes "c=AB12&CLAPSEND=".
            String parametros = TextUtils.join("&", _parametros);
            StringEntity corpo = new StringEntity(parametros, "UTF-8");
            corpo.setContentType("application/x-www-form-urlencoded");
            HttpPost httppost = new HttpPost(_url);
            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            httppost.setEntity(corpo);

            HttpResponse respostaHTTP = httpclient.execute(httppost);
            int codigo = respostaHTTP.getStatusLine().getStatusCode();
            // Only 2xx statuses count as success. For example, a 500 sets "Erro de comunicação com
            // o servidor: HTTP 500" and returns false.
            if (codigo < 200 || codigo >= 300) {
                _mensagemDeErro = String.format("Erro de comunicação com o servidor: HTTP %d", codigo);
                return false;
            }
            HttpEntity entidadeResposta = respostaHTTP.getEntity();
            // The whole body is read as text and handed to the caller undecoded.
            resposta.setValor(EntityUtils.toString(entidadeResposta));
            return true;
        } catch (Exception ex) {
            // Network and protocol exceptions are turned into the error message rather than
            // propagated.
            _mensagemDeErro = String.format("Erro de comunicação com o servidor: %s", ex.getMessage());
            return false;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }
}
