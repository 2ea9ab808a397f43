package com.quarorel.biblioteca;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifra DES (ECB, PKCS5) das mensagens do ClienteClaps: o texto cifrado vai e volta em hexadecimal.
 * A chave do serviço original não está no projeto; esta é a chave fixa da biblioteca aqui.
 */
public class Des {
    private static final byte[] CHAVE = "quarorel".getBytes();
    private String _mensagemDeErro;

    public String getMensagemDeErro() {
        return _mensagemDeErro;
    }

    public boolean Criptografar(String texto, Parametro<String> hex) {
        try {
            Cipher cifra = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cifra.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CHAVE, "DES"));
            StringBuilder resultado = new StringBuilder();
            for (byte b : cifra.doFinal(texto.getBytes("UTF-8"))) {
                resultado.append(String.format("%02X", b));
            }
            hex.setValor(resultado.toString());
            return true;
        } catch (Exception e) {
            _mensagemDeErro = e.getMessage();
            return false;
        }
    }

    public boolean Decriptografar(String hex, Parametro<String> texto) {
        try {
            byte[] dados = new byte[hex.length() / 2];
            for (int i = 0; i < dados.length; i++) {
                dados[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cifra = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cifra.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CHAVE, "DES"));
            texto.setValor(new String(cifra.doFinal(dados), "UTF-8"));
            return true;
        } catch (Exception e) {
            _mensagemDeErro = e.getMessage();
            return false;
        }
    }
}
