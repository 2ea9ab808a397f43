/*
 * Runs the logcat command as a child process, either to clear the log or to capture the lines
 * already buffered at a given priority, returned with progress markers.
 */
package com.quarorel.biblioteca;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Logcat {
    //Limpa o logcat
    public void Clear() {
        try {
            Runtime.getRuntime().exec("logcat -c");
        } catch(IOException e) { }
    }

    //Retorna os Logs
    public ArrayList<String> Logs(String tipo) {
        ArrayList<String> resultado = new ArrayList<>();
        java.lang.Process logcatProc = null;
        BufferedReader reader = null;
        try
        {
            List<String> progs = new ArrayList<>();
            progs.add("logcat");
            progs.add("-v"); progs.add("time");
            // The filter "*:tipo" applies one priority to every tag; for example, tipo "E" keeps
            // errors and higher.
            progs.add(String.format("*:%s", tipo));
            logcatProc = Runtime.getRuntime().exec(progs.toArray(new String[0]));
            reader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
            String line;
            resultado.add("Início de verificação");
            int cnt = 0;

            //aguarda até 3 segundos para receber alguma linha
            while (cnt++ <= 5 && !reader.ready()) {
                resultado.add(String.format("Verificando: %d", cnt));
                try {
                    Thread.sleep(500);
                } catch (Exception e) { }
            }

            if (reader.ready()) {
                resultado.add("Lendo as linhas");
                //le as linhas até encontrar uma vazia
                while (reader.ready() && (line = reader.readLine()) != null && line.length() != 0) {
                    final String linha = line;
                    resultado.add(linha);
                }
                resultado.add("Fim de Leitura");
            } else {
                // null means nothing arrived within the wait or an IOException occurred, so
                // callers must check for it.
                resultado = null;
            }
        }
        catch (IOException e) {
            resultado = null;
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e2) { }
            }
            if (logcatProc != null) {
                try {
                    // Ends the child process, which keeps streaming without the -d option.
                    logcatProc.destroy();
                } catch (Exception e) { }
            }
        }
        return resultado;
    }
}
