package com.quarorel.biblioteca;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Chave derivada de uma senha e de um salt (PBKDF1 com SHA-1 e 100 iterações, estendido com um
 * contador antes do valor base quando se pedem mais bytes que um hash), como Util.EncryptStringAES
 * usa para tirar a chave e o IV em sequência.
 */
public class PasswordDeriveBytes {
    private final byte[] _valorBase;
    private int _prefixo;
    private byte[] _sobra = new byte[0];

    public PasswordDeriveBytes(String senha, byte[] salt) {
        byte[] valor = concatenar(senha.getBytes(), salt);
        for (int i = 0; i < 99; i++) {
            valor = sha1(valor);
        }
        _valorBase = valor;
    }

    public byte[] getBytes(int tamanho) {
        while (_sobra.length < tamanho) {
            byte[] prefixo = _prefixo == 0 ? new byte[0] : String.valueOf(_prefixo).getBytes();
            _prefixo++;
            _sobra = concatenar(_sobra, sha1(concatenar(prefixo, _valorBase)));
        }
        byte[] resultado = Arrays.copyOfRange(_sobra, 0, tamanho);
        _sobra = Arrays.copyOfRange(_sobra, tamanho, _sobra.length);
        return resultado;
    }

    private static byte[] concatenar(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static byte[] sha1(byte[] dados) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(dados);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
