/*
 * Shows the splash screen while a worker thread prepares local storage and steps through
 * permission prompts, then opens the welcome or login screen. onCreate sets the country, language
 * and a default reminder, copies a bundled map image into internal storage, and starts a Start
 * thread. Start moves saved credentials out of an older database, opens the local one, then opens
 * at most one permission screen per run and returns. When that screen returns, onActivityResult
 * starts a fresh Start. Each permission has a "requested" flag that is set before its prompt, so a
 * rerun skips prompts already shown and the chain moves forward.
 */
package com.mitato.Digipare;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.permissions.AppPermission;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.onesignal.OneSignal;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * The back key is ignored here, so the user cannot leave while the worker thread is still choosing
 * the next screen.
 */
public class SplashActivity extends AppBaseActivity {

    // Tempo de demora da tela de splash
    private static final int SPLASH_TIME_OUT = 1000;

    /**
     * Does the startup work off the UI thread. A new instance is started for each pass, because a
     * Java Thread cannot be started twice.
     */
    protected class Start extends Thread {
        /**
         * Dialogs must be built on the UI thread, so the message is posted there. The dialog then
         * closes the activity when OK is pressed.
         */
        private void error(String mensagem) {
            runOnUiThread(new Runnable() {
                public void run() {
                    finishWithMessage(mensagem);
                }
            });
        }

        /**
         * Returns false on failure. A ProcessDictionary failure shows the database message; a
         * thrown error shows its own message.
         */
        private boolean openDatabase() {
            try {
                ApplicationController app = (ApplicationController)getApplication();

                // Creates the android_metadata table with a pt_BR locale row if the table is
                // missing. Doing this only when the table is absent means the row is never
                // inserted twice.
                SqliteDB db = new SqliteDB(app, "digipare_local.db", 1);
                if (!db.TableExists("android_metadata")) {
                    db.ExecuteSql("CREATE TABLE android_metadata (locale TEXT DEFAULT 'pt_BR')");

                    db.ExecuteSql("INSERT INTO android_metadata VALUES ('pt_BR')");
                }
                // When ProcessDictionary fails, the message comes from db.getMessage() rather than
                // from an exception.
                if (!db.ProcessDictionary("TAB_", true)) {
                    error(db.getMessage());

                    return false;
                }

                return true;
            } catch (Throwable t) {
                error(t.getMessage());
                return false;
            }
        }

        /**
         * Migration step that runs only while no document is stored yet. If the older database
         * file exists and its settings row has SalvarSenha equal to "S" (in any case), the user
         * and password are copied over. The file is deleted whether or not a row was found, so the
         * migration runs at most once per install. Any failure is swallowed so that startup can
         * continue.
         */
        private void processOldDatabase() {
            try {
                if (ApplicationController.getDocument().length() > 0) return;
                File dbFile = getDatabasePath("digipare.db");
                if (dbFile != null && dbFile.exists()) {
                    // Obtem os dados de configuração
                    ApplicationController app = (ApplicationController) getApplication();
                    final SqliteDB db = new SqliteDB(app, "digipare.db", 1);
                    Tab_Configuracao tab_config = new Tab_Configuracao(db, getApplicationContext());
                    if (tab_config.RecordExists()) {
                        if (tab_config.SalvarSenha.equalsIgnoreCase("S")) {
                            ApplicationController.setDocument(tab_config.Usuario);
                            ApplicationController.setPassword(tab_config.Senha);
                        }
                    }
                    dbFile.delete();
                }
            } catch (Throwable ignored) {
            }
        }

        public void run() {
            try {
                // Gives this worker thread its own Looper, which calls that need one on the
                // current thread require.
                Looper.prepare();
                processOldDatabase();
                // openDatabase has already shown its message on failure, so this only stops the
                // run.
                if (!openDatabase()) return;
                ApplicationController app = (ApplicationController) getApplication();
                app.InitializeData();
                // On Android 13 and later, asks for notification permission once. The flag is set
                // before the screen opens, so the run that follows the result skips this block.
                // Request code 1 is the one onActivityResult maps to the notification message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !ApplicationController.getNotificationRequested() && !AppPermission.getInstance().getNotificationGranted(SplashActivity.this)) {
                    ApplicationController.setNotificationRequested(true);
                    // chama proxima tela
                    RequestPermissionActivity.Show(SplashActivity.this, 1, AppPermission.PERMISSION_NOTIFICATION, R.string.request_permission_notification_title,
                            R.drawable.permission_notification, R.string.request_permission_notification_text, false);
                    // fim
                    return;
                }
                // The channel is created and the push prompt is made only when the permission is
                // granted. A denied user reaches this point on the next run and skips it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&  AppPermission.getInstance().getNotificationGranted(SplashActivity.this)) {
                    ((ApplicationController)getApplication()).createNotificationChannel();
                    OneSignal.promptForPushNotifications();
                }
                // Location is asked once on every API level, with request code 2.
                if (!ApplicationController.getLocationRequested() && !AppPermission.getInstance().getLocationGranted(SplashActivity.this)) {
                    ApplicationController.setLocationRequested(true);
                    // chama proxima tela
                    RequestPermissionActivity.Show(SplashActivity.this, 2, AppPermission.PERMISSION_LOCATION, R.string.request_permission_location_title,
                            R.drawable.permission_location, R.string.request_permission_location_text, false);
                    // fim
                    return;
                }
                // Exact-alarm access exists only from Android 12 onwards, so older devices skip
                // this step. Request code 3 falls into the default branch of onActivityResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    AlarmManager am = (AlarmManager) SplashActivity.this.getSystemService(Context.ALARM_SERVICE);
                    if (!ApplicationController.getAlarmRequested() && !am.canScheduleExactAlarms()) {
                        ApplicationController.setAlarmRequested(true);
                        // chama proxima tela
                        RequestPermissionActivity.Show(SplashActivity.this, 3, AppPermission.PERMISSION_ALARM, R.string.request_permission_alarm_title,
                                R.drawable.permission_notification, R.string.request_permission_alarm_text, false);
                        // fim
                        return;
                    }
                }
                // If the advertising ID cannot be read (I/O error, or Play services missing or
                // needing repair), the ID is stored as null and startup continues.
                try {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());

                    ApplicationController.AdvertisingID = idInfo != null ? idInfo.getId() : null;
                } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException exception) {
                    ApplicationController.AdvertisingID = null;
                }
                // Keeps the splash visible for SPLASH_TIME_OUT ms (1 s) on this worker thread
                // before moving on.
                BaseActivity.Sleep(SPLASH_TIME_OUT);
                // _firstExecution was set by onCreate before this thread started, so it is already
                // settled when it is read here.
                if (_firstExecution) {
                    WelcomeActivity.Show(SplashActivity.this);
                } else {
                    Intent mainIntent = new Intent(SplashActivity.this, LoginActivity.class);

                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                    // LoginActivity instead of stacking a new one.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    SplashActivity.this.startActivity(mainIntent);
                }

                // Not reached when a permission screen was opened, so the splash stays alive to
                // receive that screen's result.
                finish();
            } catch(Throwable t) {
                error(t.getMessage());
            }
        }
    }

    /**
     * True only when no country had been stored before this launch, which sends the user to the
     * welcome screen instead of the login screen.
     */
    private boolean _firstExecution;

    /// Execução inicial do app
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _firstExecution = false;

        try {
            ApplicationController app = (ApplicationController) getApplication();

            app.checkReferral();

            // An empty stored country marks a first run. An exception in this block is swallowed
            // and leaves the flag false.
            if (ApplicationController.getCountry().length() == 0) {
                _firstExecution = true;
                ApplicationController.setCountry("BR");
            }
        } catch(Throwable ignored) {
        }
        setContentView(R.layout.activity_splash);
        ApplicationController.setCountry("BR");
        // The country is forced to "BR" just above, so setLanguage's country fallback always
        // resolves to Portuguese here.
        setLanguage();
        // A stored value of 0 is treated as unset and replaced with 10.
        if (ApplicationController.getReminder1() == 0) ApplicationController.setReminder1(10);
        File fileFolder = getApplicationContext().getFilesDir();
        File f = new File(fileFolder, "mapaguaruja.png");
        // The image is decoded and written only when the file is missing, so later launches skip
        // it. A null decode writes nothing.
        if (!f.exists()) {
            Bitmap bmp = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.mapaguaruja);
            if (bmp != null) ApplicationController.saveImageToFile(fileFolder, "mapaguaruja.png", bmp, Bitmap.CompressFormat.PNG, 100);
        }
        new Start().start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 0 is the value of Activity.RESULT_CANCELED, which is treated as "not granted".
        if (resultCode == 0) { // 0 -> nao concedida
            int msgId;

            // Any request code other than 1 or 2 shows the alarm text.
            if (requestCode == 1)  // código da requisição de permissão de notificação
                msgId = R.string.request_permission_notification_not_granted;
            else if (requestCode == 2) // código da requisição de permissão de localizacao
                msgId = R.string.request_permission_location_not_granted;
            else msgId = R.string.request_permission_alarm_not_granted;
            final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom).create();
            // Setting Dialog Title
            alertDialog.setTitle(getString(R.string.info_title));
            // Setting Dialog Message
            alertDialog.setMessage(getString(msgId));
            // Setting Icon to Dialog
            alertDialog.setIcon(android.R.drawable.ic_dialog_info);

            // After a refusal, Start runs again only once OK is pressed. A granted result restarts
            // it right away.
            alertDialog.setButton(getString(R.string.info_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    new Start().start();
                }
            });

            // Touching outside the dialog does not close it, so the OK button is the way to
            // continue.
            alertDialog.setCanceledOnTouchOutside(false);

            // Showing Alert Message
            alertDialog.show();

            Util.VibrateShort(this);
        } else new Start().start();
    }

    private void finishWithMessage(String s) {
        AlertDialog.Builder message = new AlertDialog.Builder(this,R.style.AlertDialogCustom);
        message.setTitle(getString(R.string.info_title));
        message.setIcon(android.R.drawable.ic_dialog_info);
        message.setMessage(s);
        message.setPositiveButton(getString(R.string.info_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SplashActivity.this.finish();
            }
        });
        message.show();
    }

    /// Configura o idioma
    private void setLanguage() {
        Locale locale;
        Resources res = getBaseContext().getResources();
        Configuration config = res.getConfiguration();
        String language = config.locale.getLanguage();
        // A device language of PT, ES or EN is kept exactly as the locale reports it. For example,
        // "en" is stored as "en" and the configuration is left unchanged.
        if (!language.equalsIgnoreCase("PT")) {
            // Any other language is replaced using the country: CR and GT give "ES", BR gives
            // "PT", and anything else gives "EN". For example, a German device with country BR
            // ends up stored as "PT".
            if (!language.equalsIgnoreCase("ES") && !language.equalsIgnoreCase("EN")) {
                if (ApplicationController.getCountry().equalsIgnoreCase("CR")) {
                    language = "ES";
                    locale = new Locale("es");
                } else if (ApplicationController.getCountry().equalsIgnoreCase("GT")) {
                    language = "ES";
                    locale = new Locale("es");
                } else if (ApplicationController.getCountry().equalsIgnoreCase("BR")) {
                    language = "PT";
                    locale = new Locale("pt");
                } else {
                    language = "EN";
                    locale = new Locale("en");
                }
                Locale.setDefault(locale);
                config.locale = locale;
                // The new locale is written into the base context's resources, so strings loaded
                // afterwards use it.
                res.updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            }
        }
        ApplicationController.setLanguage(language);
    }

    @Override
    public void onBackPressed() {
    }

}
