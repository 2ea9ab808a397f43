package com.mitato.Digipare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.calnotro.MainApplication;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.uiutils.AbstractFragment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Normalizer;
import java.util.Date;

/**
 * The helpers of com.quarorel.biblioteca.Util (FormatarValor, ToDateTime, …), plus those the
 * current screens call under English names.
 */
public class Util extends com.quarorel.biblioteca.Util {

    public static boolean ValidateCpf(String cpf) {
        return ValidarCpf(cpf);
    }

    public static boolean ValidateCnpj(String cnpj) {
        return ValidarCnpj(cnpj);
    }

    public static void VibrateShort(Context context) {
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(100);
            }
        } catch (Throwable e) {
        }
    }

    public static void CloseKeyboard(Context context) {
        if (context instanceof Activity) {
            AbstractFragment.forceHideKeyboard((Activity) context);
        }
    }

    /**
     * The device id sent with every activation: the IMEI up to Android 9, the Android id after.
     */
    @SuppressWarnings("deprecation")
    public static String GetIMEI(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = telMgr.getDeviceId();
                if (imei != null) {
                    return imei;
                }
            } catch (Throwable e) {
            }
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The currency symbol of the country, with the space that goes before the amount.
     */
    public static String getCurrencySymbol(Context context) {
        String country = MainApplication.getCountry();
        if (country.equalsIgnoreCase("CR"))
            return context.getString(R.string.symbol_cr) + " ";
        else if (country.equalsIgnoreCase("GT"))
            return context.getString(R.string.symbol_gt) + " ";
        return context.getString(R.string.symbol_br) + " ";
    }

    public static String OnlyDigits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    public static String OnlyLetters(String text) {
        return text == null ? "" : text.replaceAll("[^\\p{L}]", "");
    }

    public static String OnlyLettersAndDigits(String text) {
        return text == null ? "" : text.replaceAll("[^\\p{L}0-9 ]", "");
    }

    public static String RemoveDiacritics(String text) {
        if (text == null) return "";
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static long SecondsBetween(Date start, Date end) {
        return (end.getTime() - start.getTime()) / 1000;
    }

    /**
     * The server's time moved by the city's difference in hours.
     */
    public static Date toLocalTime(Date date, int timeZone) {
        if (date == null) return null;
        return new Date(date.getTime() + timeZone * 3600000L);
    }

    public static String FormatarDataHoraHHMMSemAno(Date data) {
        return String.format("%1$td/%1$tm %1$tH:%1$tM", data);
    }

    public static int countWords(String text) {
        if (text == null || text.trim().length() == 0) return 0;
        return text.trim().split("\\s+").length;
    }

    /**
     * The digits of a card number in the groups of its brand: 4-6-5 for Amex, 4-6-4 for Diners,
     * blocks of 4 for the others.
     */
    public static String formatCreditCardNumber(String number, String cardType) {
        String digits = OnlyDigits(number);
        int[] groups;
        if ("Amex".equalsIgnoreCase(cardType))
            groups = new int[] {4, 6, 5};
        else if ("Diners".equalsIgnoreCase(cardType))
            groups = new int[] {4, 6, 4};
        else
            groups = new int[] {4, 4, 4, 4, 3};
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        for (int g = 0; g < groups.length && pos < digits.length(); g++) {
            if (sb.length() > 0) sb.append(' ');
            int end = Math.min(digits.length(), pos + groups[g]);
            sb.append(digits, pos, end);
            pos = end;
        }
        return sb.toString();
    }

    /**
     * Downloads an image; null when it can't be had. Not for the main thread.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap loadImageProfile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static boolean saveImageProfile(Context context, String fileName, Bitmap bitmap) {
        return ApplicationController.saveImageToFile(context.getFilesDir(), fileName, bitmap, Bitmap.CompressFormat.PNG, 100);
    }
}
