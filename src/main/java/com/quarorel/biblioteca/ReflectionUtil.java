package com.quarorel.biblioteca;

import java.lang.reflect.Field;

/**
 * Leitura por reflexão de um campo que a classe não expõe.
 */
public class ReflectionUtil {

    /**
     * O valor, como texto, do campo nomeDoCampo (declarado em classe) do objeto; null quando o campo
     * não existe ou não pode ser lido.
     */
    public static String ValorDoObjeto(Class<?> classe, Object objeto, String nomeDoCampo) {
        try {
            Field campo = classe.getDeclaredField(nomeDoCampo);
            campo.setAccessible(true);
            return String.valueOf(campo.get(objeto));
        } catch (Throwable e) {
            return null;
        }
    }
}
