/*
 * Static helpers for an Android app: they turn numbers and dates into display or database text,
 * parse text back into numbers and dates, pad strings, and check 14- and 11-digit identifiers with
 * two modulo-11 check digits. They also copy files, probe external storage, encrypt to Base64 with
 * AES, hash with MD5, fill annotated fields from JSON by reflection, and animate views open or
 * shut. Every Formatar* date method splits its Date through ComponentesDaDataFmt into zero-padded
 * fields keyed AA, MM, DD, HH, MI, SS and MS, then joins them. Many methods are synchronized
 * static, so they queue on the one Util class lock.
 */
package com.quarorel.biblioteca;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class Util {
    /**
     * Its bytes, in the platform default charset, are the salt given to PasswordDeriveBytes in
     * EncryptStringAES together with the password.
     */
    private static final String SALT = "SALT_PLACEHOLDER";

    // FORMATOS DE DATA
    public final static SimpleDateFormat FORMATO_DATA = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * In this class these shared formats are only used as parsers, in ToDateTime; the Formatar*
     * methods build their text from calendar fields instead.
     */
    public final static SimpleDateFormat FORMATO_DATA_HORA_HH_MM = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    public final static SimpleDateFormat FORMATO_HORA_HH_MM = new SimpleDateFormat("HH:mm");
    public final static SimpleDateFormat FORMATO_DATA_HORA = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    public final static SimpleDateFormat FORMATO_DATA_BANCO = new SimpleDateFormat("yyyy-MM-dd");
    public final static SimpleDateFormat FORMATO_DATA_HORA_BANCO = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public final static SimpleDateFormat FORMATO_HORA_BANCO = new SimpleDateFormat("HH:mm:ss");
    public final static SimpleDateFormat FORMATO_DATA_HORA_AMERICANO = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    /**
     * Always six decimals, with the default locale's decimal separator; ConverteCoordenada turns a
     * comma separator back into a dot.
     */
    public final static DecimalFormat FORMATO_COORDENADA = new DecimalFormat("#.000000");

    /**
     * For example, -23.5 gives "-23,500000" under a comma locale, which the replace turns into
     * "-23.500000".
     */
    public synchronized static String ConverteCoordenada(double coordenada) {
        return String.valueOf(FORMATO_COORDENADA.format(coordenada)).replace(",", ".");
    }

    /**
     * Fields come from a Calendar in the device's default time zone, and Calendar months start at
     * 0, hence the +1. Values are stored as integers under the same keys ComponentesDaDataFmt
     * uses.
     */
    public synchronized static void ComponentesDaData(Date data, ContentValues valores) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(data);

        valores.put("AA", cal.get(Calendar.YEAR));
        valores.put("MM", cal.get(Calendar.MONTH) + 1);
        valores.put("DD", cal.get(Calendar.DAY_OF_MONTH));
        valores.put("HH", cal.get(Calendar.HOUR_OF_DAY));
        valores.put("MI", cal.get(Calendar.MINUTE));
        valores.put("SS", cal.get(Calendar.SECOND));
        valores.put("MS", cal.get(Calendar.MILLISECOND));
    }

    /**
     * Same split as ComponentesDaData, but each value is a zero-padded string: month index 2
     * becomes "03", minute 7 becomes "07", millisecond 4 becomes "004". Every Formatar* date
     * method reads these strings back.
     */
    public synchronized static void ComponentesDaDataFmt(Date data, ContentValues valores) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(data);

        valores.put("AA", String.format("%04d", cal.get(Calendar.YEAR)));
        valores.put("MM", String.format("%02d", cal.get(Calendar.MONTH) + 1));
        valores.put("DD", String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)));
        valores.put("HH", String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
        valores.put("MI", String.format("%02d", cal.get(Calendar.MINUTE)));
        valores.put("SS", String.format("%02d", cal.get(Calendar.SECOND)));
        valores.put("MS", String.format("%03d", cal.get(Calendar.MILLISECOND)));
    }

    /**
     * Takes 32 bytes for the key (AES-256) and then 16 for the IV from one PasswordDeriveBytes
     * object, encrypts the default-charset bytes of plainText with AES in CBC mode with PKCS7
     * padding, and returns Base64 text. Any exception, including a null plainText, gives null.
     */
    public synchronized static String EncryptStringAES(String plainText, String password) {
        try {
            PasswordDeriveBytes key = new PasswordDeriveBytes(password, SALT.getBytes());

            byte[] aesKey = key.getBytes(32);
            byte[] aesIV = key.getBytes(16);

            SecretKey secretKey = new SecretKeySpec(aesKey, "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(aesIV);

            Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            aesCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);

            String resultado = Base64.encodeToString(aesCipher.doFinal(plainText.getBytes()), Base64.DEFAULT);
            // Base64.DEFAULT ends its output with a newline and breaks long output into lines;
            // only that final newline is cut, so longer results keep their inner line breaks.
            if (resultado.endsWith("\n"))
                return resultado.substring(0, resultado.length() - 1);
            return resultado;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Uses the password literal below with the same salt as the two-argument form.
     */
    public static String EncryptStringAES(String plainText) {
        return EncryptStringAES(plainText, "PASSWORD_PLACEHOLDER");
    }

    /**
     * DecimalFormat applies the default locale, so a comma decimal separator can appear; the
     * patterns passed here have no grouping, so the replace only turns that separator into a dot.
     * For example, 1234.5 with "#######0.00" gives "1234.50".
     */
    public synchronized static String FormatarValor(double valor, String padrao) {
        DecimalFormat myFormatter = new DecimalFormat(padrao);
        return myFormatter.format(valor).replace(',', '.').trim();
    }

    public static String FormatarValor(double valor) {
        return FormatarValor(valor, "#######0.00");
    }

    /**
     * Builds "#######0" plus a dot and one zero per decimal, so decimais 3 gives "#######0.000";
     * zero or a negative count gives a whole number. The # marks do not cap the integer digits, so
     * larger values still print in full.
     */
    public synchronized static String FormatarValor(double valor, int decimais) {
        StringBuilder formato = new StringBuilder();

        formato.append("#######0");

        if (decimais > 0) {
            formato.append(".");

            for (int x = 0; x < decimais; x++) {
                formato.append("0");
            }
        }

        return Util.FormatarValor(valor, formato.toString());
    }

    /**
     * For example, 2.5 with 2 decimals gives "2.50" and then "2,50".
     */
    public static String FormatarValorVirgula(double valor, int decimais) {
        return FormatarValor(valor, decimais).replace('.', ',');
    }

    /**
     * Rebuilds the dot-separated text from FormatarValor into display form, with a comma before
     * the decimals and a dot between each group of three integer digits, working from the right
     * with tamRestante as the count of characters still to place. For example, 1234567.891 with 2
     * decimals gives "1234567.89", then "89", ",89", "567,89", "234.567,89" and at last
     * "1.234.567,89".
     */
    public synchronized static String FormatarValorParaApresentacao(double valor, int decimais) {
        String valorStr = FormatarValor(valor, decimais);

        int tamRestante = valorStr.length();

        StringBuilder sb = new StringBuilder(valorStr.length() + 5);

        if (decimais > 0) {
            // Safe to slice by position because FormatarValor always prints exactly decimais
            // digits after the dot; the extra decrement below skips that dot.
            sb.append(valorStr.substring(tamRestante - decimais, tamRestante));
            tamRestante -= decimais;
            sb.insert(0, ",");
            tamRestante--;
        }

        boolean primeiroBloco = true;

        // O sinal de negativo não conta como dígito no agrupamento de milhares
        int inicio = valorStr.startsWith("-") ? 1 : 0;

        // For "-1234.50" inicio is 1, so only "234" is taken here and "-1" goes in whole below,
        // giving "-1.234,50" and never "-.1234".
        while (tamRestante - inicio > 3) {
            if (!primeiroBloco) {
                sb.insert(0, ".");
            }

            sb.insert(0, valorStr.substring(tamRestante - 3, tamRestante));

            tamRestante -= 3;

            primeiroBloco = false;
        }

        // The sign and the leftmost one to three digits go in front, with a dot only if a group
        // was already placed.
        if (tamRestante > 0) {
            if (!primeiroBloco) {
                sb.insert(0, ".");
            }

            sb.insert(0, valorStr.substring(0, tamRestante));
        }

        return sb.toString();
    }

    public static String FormatarValorParaApresentacao(double valor) {
        return FormatarValorParaApresentacao(valor, 2);
    }

    /**
     * The GregorianCalendar overloads pass getTime() to the Date versions below, so the same
     * fields and time zone apply.
     */
    public static String FormatarData(GregorianCalendar data) {
        return FormatarData(data.getTime());
    }

    public static String FormatarDataHora(GregorianCalendar data) {
        return FormatarDataHora(data.getTime());
    }

    public static String FormatarDataBanco(GregorianCalendar data) {
        return FormatarDataBanco(data.getTime());
    }

    public static String FormatarDataHoraBanco(GregorianCalendar data) {
        return FormatarDataHoraBanco(data.getTime());
    }

    /**
     * Day/month/year with zero padding, the same layout as FORMATO_DATA.
     */
    public synchronized static String FormatarData(Date data) {
        ContentValues valores = new ContentValues();
        ComponentesDaDataFmt(data, valores);

        return String.format("%s/%s/%s", valores.getAsString("DD"), valores.getAsString("MM"),
                valores.getAsString("AA"));
    }

    /**
     * Day/month/year plus hours, minutes and seconds in 24-hour form.
     */
    public synchronized static String FormatarDataHora(Date data) {
        ContentValues valores = new ContentValues();
        ComponentesDaDataFmt(data, valores);

        return String.format("%s/%s/%s %s:%s:%s", valores.getAsString("DD"), valores.getAsString("MM"),
                valores.getAsString("AA"), valores.getAsString("HH"), valores.getAsString("MI"),
                valores.getAsString("SS"));
    }

    /**
     * Year-month-day order for database text; the other Banco methods follow the same order.
     */
    public synchronized static String FormatarDataBanco(Date data) {
        ContentValues valores = new ContentValues();
        ComponentesDaDataFmt(data, valores);

        return String.format("%s-%s-%s", valores.getAsString("AA"), valores.getAsString("MM"),
                valores.getAsString("DD"));
    }

    public synchronized static String FormatarDataHoraBanco(Date data) {
        ContentValues valores = new ContentValues();
        ComponentesDaDataFmt(data, valores);

        return String.format("%s-%s-%s %s:%s:%s", valores.getAsString("AA"), valores.getAsString("MM"),
                valores.getAsString("DD"), valores.getAsString("HH"), valores.getAsString("MI"),
                valores.getAsString("SS"));
    }

    /**
     * Month comes before day here, the only such layout in this class.
     */
    public synchronized static String FormatarDataHoraAmericano(Date data) {
        ContentValues valores = new ContentValues();
        ComponentesDaDataFmt(data, valores);

        return String.format("%s/%s/%s %s:%s:%s", valores.getAsString("MM"), valores.getAsString("DD"),
                valores.getAsString("AA"), valores.getAsString("HH"), valores.getAsString("MI"),
                valores.getAsString("SS"));
    }

    public synchronized static String FormatarDataHoraHHMM(Date data) {
        ContentValues valores = new ContentValues();
        ComponentesDaDataFmt(data, valores);

        return String.format("%s/%s/%s %s:%s", valores.getAsString("DD"), valores.getAsString("MM"),
                valores.getAsString("AA"), valores.getAsString("HH"), valores.getAsString("MI"));
    }

    /**
     * Only the hour and minute fields are used; the date part is dropped.
     */
    public synchronized static String FormatarHoraHHMM(Date hora) {
        ContentValues valores = new ContentValues();
        ComponentesDaDataFmt(hora, valores);

        return String.format("%s:%s", valores.getAsString("HH"), valores.getAsString("MI"));
    }

    public synchronized static String FormatarHoraBanco(Date hora) {
        ContentValues valores = new ContentValues();
        ComponentesDaDataFmt(hora, valores);

        return String.format("%s:%s:%s", valores.getAsString("HH"), valores.getAsString("MI"),
                valores.getAsString("SS"));
    }

    /**
     * A comma is read as the decimal point, so "1,5" gives 1.5. Null or any unparsable text gives
     * 0, so a real 0 cannot be told apart from a failure; "1.234,5" becomes "1.234.5" and so gives
     * 0.
     */
    public synchronized static double ToDouble(String valor) {
        try {
            return valor == null ? 0 : Double.parseDouble(valor.replace(',', '.'));
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Null and empty text give 0, as does any text that parseInt rejects, such as " 5" with a
     * space.
     */
    public synchronized static int ToInt(String valor) {
        try {
            return valor == null ? 0 : valor.length() > 0 ? Integer.parseInt(valor) : 0;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Tries each pattern in turn and returns the first that parses, or null when all fail,
     * including for null input. SimpleDateFormat.parse ignores text after a match, so the longer
     * patterns must come first; with the date-only pattern first, a date-and-time string would
     * parse with its time dropped.
     */
    public synchronized static Date ToDateTime(String valor) {
        try {
            return FORMATO_DATA_HORA.parse(valor);
        } catch (Exception ex) {
            try {
                return FORMATO_DATA_HORA_HH_MM.parse(valor);
            } catch (Exception ex2) {
                try {
                    return FORMATO_DATA.parse(valor);
                } catch (Exception ex3) {
                    try {
                        return FORMATO_DATA_HORA_BANCO.parse(valor);
                    } catch (Exception ex4) {
                        try {
                            return FORMATO_DATA_BANCO.parse(valor);
                        } catch (Exception ex5) {
                            try {
                                return FORMATO_HORA_BANCO.parse(valor);
                            } catch (Exception ex6) {
                                return null;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Calendar.add carries into months and years, and a negative nDays moves back.
     */
    public synchronized static Date DateAddDays(Date date, int nDays) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        cal.add(Calendar.DAY_OF_MONTH, nDays);

        return cal.getTime();
    }

    /**
     * Counts whole 24-hour blocks between the two instants in either order, truncating: 36 hours
     * apart gives 1, equal dates give 0. A calendar day that is shorter than 24 hours counts as 0.
     */
    public synchronized static int DateDiff(Date date1, Date date2) {
        long dataMaior = date1.after(date2) ? date1.getTime() : date2.getTime();
        long dataMenor = date1.before(date2) ? date1.getTime() : date2.getTime();

        return (int) (Math.abs(dataMaior - dataMenor) / (24 * 60 * 60 * 1000));
    }

    /**
     * Pads to the left up to tamanho and never cuts longer text; Math.max keeps StringOfChar from
     * getting a negative count. For example, "7", 3, '0' gives "007".
     */
    public synchronized static String PadLeft(String texto, int tamanho, char caracter) {
        return StringOfChar(String.valueOf(caracter), Math.max(0, tamanho - String.valueOf(texto).length())) + texto;
    }

    /**
     * Puts half the missing width, rounded down, on the left and lets PadRight fill the rest: "ab"
     * at width 5 gives " ab  ". Text already as long as tamanho comes back unchanged.
     */
    public synchronized static String PadCenter(String texto, int tamanho) {

        return texto.length() < tamanho ? PadRight(StringOfChar(" ", (tamanho - texto.length()) / 2) + texto, tamanho, ' ')
                : texto;
    }

    public synchronized static String PadRight(String texto, int tamanho, char caracter) {
        return texto + StringOfChar(String.valueOf(caracter), Math.max(0, tamanho - String.valueOf(texto).length()));
    }

    /**
     * Clears the time fields in the default time zone, giving the start of that day.
     */
    public synchronized static Date DataSemHora(Date dataHora) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dataHora);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * Scales by 10 to the power decimais, rounds with Math.round (halves go up toward positive
     * infinity) and scales back: 3.14159 with 2 gives 314.159, then 314, then 3.14; -2.5 with 0
     * gives -2.
     */
    public synchronized static double Round(double valor, int decimais) {
        int multiplicador = 1;

        for (int x = 0; x < decimais; x++) {
            multiplicador *= 10;
        }

        long valorInteiro = Math.round(valor * multiplicador);

        return (double) valorInteiro / multiplicador;
    }

    /**
     * Two upper-case hex characters per byte; the masks work on the int-promoted byte, so byte -1
     * gives "FF". Null gives null and an empty array gives "".
     */
    public synchronized static String ByteArrayToHex(byte[] dados) {
        if (dados == null) {
            return null;
        }

        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        StringBuilder hex = new StringBuilder(dados.length * 2);

        for (byte b : dados) {
            hex.append(hexArray[(b & 0xF0) >> 4]).append(hexArray[b & 0x0F]);
        }

        return hex.toString();
    }

    public synchronized static boolean CartaoDeMemoriaPresente() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * The path is resolved under Environment.getExternalStorageDirectory(), as in
     * CriarDiretorioNoCartao.
     */
    public synchronized static boolean DiretorioExisteNoCartao(String caminho) {
        File file = new File(Environment.getExternalStorageDirectory(), caminho);

        return file.exists();
    }

    public synchronized static boolean CriarDiretorioNoCartao(String caminho) {
        File file = new File(Environment.getExternalStorageDirectory(), caminho);

        // An existing path counts as success; otherwise mkdirs also creates any missing parent
        // folders.
        return file.exists() ? true : file.mkdirs();
    }

    /**
     * Keeps the last run of characters after the final slash or backslash: "a/b\\c.txt" gives
     * "c.txt". A name ending in a separator does not match and gives "".
     */
    public synchronized static String RemoverCaminhoDoNomeDoArquivo(String nomeDoArquivo) {
        Pattern padrao = Pattern.compile(".*?([^\\\\/]+)$");
        Matcher m = padrao.matcher(nomeDoArquivo);

        return m.find() ? m.group(1) : "";
    }

    /**
     * Drops the last dot and what follows it only when at least one non-dot character follows:
     * "a.tar.gz" gives "a.tar" and "name." is left as it is.
     */
    public synchronized static String RemoverExtensaoDoNomeDoArquivo(String nomeDoArquivo) {
        return nomeDoArquivo.replaceFirst("[.][^.]+$", "");
    }

    /**
     * After trimming and removing dots, dashes and slashes the text must have 14 characters. Each
     * check digit is the weighted sum mod 11, with remainder below 2 giving 0 and otherwise 11
     * minus it; the second pass also weighs the first computed digit. For base "112223330001" the
     * sums are 102 (remainder 3, digit 8) and 120 (remainder 10, digit 1), so "11222333000181"
     * passes. A non-digit character is read by ToInt as 0.
     */
    public synchronized static boolean ValidarCnpj(String cnpj) {
        cnpj = cnpj.trim().replace(".", "").replace("-", "").replace("/", "");

        if (cnpj.length() != 14) {
            return false;
        }

        int soma = 0;
        int resto = 0;
        String digito = "";
        String tempCnpj = "";

        int peso1[] = new int[]{5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};
        int peso2[] = new int[]{6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};

        tempCnpj = cnpj.substring(0, 12);

        for (int nCount = 0; nCount < peso1.length; nCount++)
            soma += ToInt(String.valueOf(tempCnpj.charAt(nCount))) * peso1[nCount];

        resto = (soma % 11);
        if (resto < 2)
            resto = 0;
        else
            resto = 11 - resto;

        digito = String.valueOf(resto);
        tempCnpj += digito;
        soma = 0;

        for (int nCount = 0; nCount < peso2.length; nCount++)
            soma += ToInt(String.valueOf(tempCnpj.charAt(nCount))) * peso2[nCount];

        resto = (soma % 11);
        if (resto < 2)
            resto = 0;
        else
            resto = 11 - resto;

        digito += resto;

        return cnpj.endsWith(digito);
    }

    /**
     * Same scheme with 11 characters and weights 10 to 2, then 11 to 2. For base "123456789" the
     * sums are 210 (remainder 1, digit 0) and 255 (remainder 2, digit 9), so "12345678909" passes.
     */
    public synchronized static boolean ValidarCpf(String cpf) {
        cpf = cpf.trim().replace(".", "").replace("-", "");

        if (cpf.length() != 11) {
            return false;
        }

        int soma = 0;
        int resto = 0;
        String digito = "";
        String tempCnpj = "";

        int peso1[] = new int[]{10, 9, 8, 7, 6, 5, 4, 3, 2};
        int peso2[] = new int[]{11, 10, 9, 8, 7, 6, 5, 4, 3, 2};

        tempCnpj = cpf.substring(0, 9);

        for (int nCount = 0; nCount < peso1.length; nCount++)
            soma += ToInt(String.valueOf(tempCnpj.charAt(nCount))) * peso1[nCount];

        resto = (soma % 11);
        if (resto < 2)
            resto = 0;
        else
            resto = 11 - resto;

        digito = String.valueOf(resto);
        tempCnpj += digito;
        soma = 0;

        for (int nCount = 0; nCount < peso2.length; nCount++)
            soma += ToInt(String.valueOf(tempCnpj.charAt(nCount))) * peso2[nCount];

        resto = (soma % 11);
        if (resto < 2)
            resto = 0;
        else
            resto = 11 - resto;

        digito += resto;

        return cpf.endsWith(digito);
    }

    /**
     * Returns false if the source is missing or any step throws; FileOutputStream creates or
     * truncates the destination. The finally block closes the channels on the failure path too,
     * and closing an already closed channel has no effect.
     */
    public synchronized static boolean CopiarArquivo(File arquivoOrigem, File arquivoDestino) {
        if (!arquivoOrigem.exists()) {
            return false;
        }

        FileChannel origem = null;
        FileChannel destino = null;

        try {
            origem = new FileInputStream(arquivoOrigem).getChannel();
            destino = new FileOutputStream(arquivoDestino).getChannel();

            destino.transferFrom(origem, 0, origem.size());

            origem.close();
            destino.close();

            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            try {
                if (origem != null) origem.close();
            } catch (Exception ex) {
            }
            try {
                if (destino != null) destino.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Adds 1e-9 so values stored just below their decimal form are not cut one unit low, prints
     * ten decimals, cuts the text after decimais digits and parses it back. For example, 2.349
     * with 2 gives "2.3490000010", then "2.34", then 2.34; a negative value is cut toward zero.
     * Short text is returned unchanged.
     */
    public synchronized static double TruncarValor(double valor, int decimais) {
        double divisor = Math.pow(10, 9);
        double vlAjuste = 1.0 / divisor;

        String valorStr = String.format("%.10f", valor + vlAjuste).replace(",", ".");

        int p = valorStr.indexOf(".");

        if (p >= 0) {
            p++;

            if (valorStr.length() > p + decimais) {
                valor = 0.00 + ToDouble(valorStr.substring(0, p + decimais));
            }
        }

        return valor;
    }

    /**
     * Compares only up to hundredths, each value floored: 1.234 and 1.239 both become 123 and
     * compare equal, while -0.001 becomes -1 and is less than 0.
     */
    public synchronized static int CompararValores(double valor1, double valor2) {
        double multiplicador = Math.pow(10, 2);

        int valor1Int = (int) Math.floor(multiplicador * valor1);
        int valor2Int = (int) Math.floor(multiplicador * valor2);

        return valor1Int == valor2Int ? 0 : valor1Int < valor2Int ? -1 : 1;
    }

    /**
     * For each field declared in the object's own class that carries the annotation tipo, reads
     * the JSON key equal to the upper-cased field name and stores it for String, int,
     * GregorianCalendar, Date and double fields; other types are skipped. The annotation must be
     * kept at runtime to be seen. Date text goes through ToDateTime, so unreadable text stores
     * null. No setAccessible call is made, and the first exception, such as a missing key, returns
     * false with earlier fields already set.
     */
    public synchronized static boolean ObjetoParaClasse(JSONObject dados, Object objeto, Class tipo) {
        if (dados == null || objeto == null || tipo == null) {
            return false;
        }

        Class classe = objeto.getClass();
        Field[] propriedades = classe.getDeclaredFields();

        for (Field prop : propriedades) {
            Annotation annotation = prop.getAnnotation(tipo);

            if (annotation != null) {
                String nome = prop.getName().toUpperCase();

                try {
                    if (prop.getType() == String.class) {
                        prop.set(objeto, dados.getString(nome));
                    } else if (prop.getType() == int.class) {
                        prop.setInt(objeto, dados.getInt(nome));
                    } else if (prop.getType() == GregorianCalendar.class) {
                        Date dataCal = ToDateTime(dados.getString(nome));
                        GregorianCalendar calendario = null;
                        if (dataCal != null) {
                            calendario = new GregorianCalendar();
                            calendario.setTime(dataCal);
                        }
                        prop.set(objeto, calendario);
                    } else if (prop.getType() == Date.class) {
                        prop.set(objeto, ToDateTime(dados.getString(nome)));
                    } else if (prop.getType() == double.class) {
                        prop.setDouble(objeto, ToDouble(dados.getString(nome)));
                    }
                } catch (Exception ex) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Double.toString always uses a dot, so this counts the fraction digits after it once trailing
     * zeros are dropped: 12.5 gives 1 and 3.0 gives 0, since "0" reads as zero. The fraction
     * digits must fit in an int for ToInt to read them.
     */
    public synchronized static int NumeroDeDecimais(double valor) {
        int resultado = 0;

        String valorStr = String.valueOf(valor);

        int pos = valorStr.indexOf(".");

        if (pos < 0) {
            pos = valorStr.indexOf(",");
        }

        if (pos >= 0) {
            int decimais = ToInt(valorStr.substring(pos + 1));

            if (decimais != 0) {
                resultado = valorStr.substring(pos + 1).replaceAll("0+$", "").length();
            }
        }

        return resultado;
    }

    /**
     * Each instant is cut to whole minutes before subtracting, so this counts minute boundaries
     * crossed: one second across a minute change gives 1. The result is negative when fim comes
     * before inicio.
     */
    public synchronized static int MinutosEntreDatas(Date inicio, Date fim) {
        long resultado = (fim.getTime() / 60000) - (inicio.getTime() / 60000);

        return (int) resultado;
    }

    /**
     * A new char array holds only '\0' characters, each replaced by texto, so the result is texto
     * repeated numero times; 0 gives "" and a negative count throws.
     */
    public synchronized static String StringOfChar(String texto, int numero) {
        return (new String(new char[numero]).replace("\0", texto));
    }

    /**
     * The whole string must match Android's Patterns.EMAIL_ADDRESS, not just a part of it.
     */
    public synchronized static boolean ValidarEmail(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }

    /**
     * Returns 32 lower-case hex characters, padding each byte to two, from the default-charset
     * bytes of texto; "" if MD5 is unavailable. ByteArrayToHex gives upper case instead.
     */
    public synchronized static String MD5(String texto) {
        String resultado = "";

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(texto.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            resultado = hexString.toString();
        } catch (NoSuchAlgorithmException ex) {
        }

        return resultado;
    }

    /**
     * Measures the view's full height, shrinks it to 0 and makes it visible, then each frame sets
     * the height to that fraction of the target; the last frame sets WRAP_CONTENT so later content
     * changes can resize it. Duration is the height in dp as milliseconds: 300 px at density 2
     * gives 150 ms. The view must already have layout params.
     */
    public static void ExpandirView(final View v, Animation.AnimationListener eventos) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targtetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation animacao = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformacao) {
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (eventos != null) {
            animacao.setAnimationListener(eventos);
        }

        animacao.setDuration((int) (targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(animacao);
    }

    public static void ExpandirView(View v) {
        ExpandirView(v, null);
    }

    /**
     * Shrinks from the current measured height and, on the last frame, hides the view with GONE
     * instead of height 0. The height is left at its last value, which ExpandirView resets to 0
     * before it grows the view. Duration follows the same dp rule.
     */
    public static void RecolherView(final View v, Animation.AnimationListener eventos) {
        final int initialHeight = v.getMeasuredHeight();

        Animation animacao = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformacao) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (eventos != null) {
            animacao.setAnimationListener(eventos);
        }

        animacao.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(animacao);
    }

    public static void RecolherView(View v) {
        RecolherView(v, null);
    }

    /**
     * Walks all descendants depth-first; the viewGroup passed in keeps its own enabled state.
     */
    public static void HabilitarView(ViewGroup viewGroup, boolean habilitar) {
        int childCount = viewGroup.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(habilitar);

            if (view instanceof ViewGroup) {
                HabilitarView((ViewGroup) view, habilitar);
            }
        }
    }

    /**
     * applyDimension multiplies dp by the display density and the cast truncates: 3 dp at density
     * 1.75 gives 5.25, stored as 5.
     */
    public synchronized static int DpParaPx(Context contexto, int dp) {
        Resources r = contexto.getResources();

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
}
