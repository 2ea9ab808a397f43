/*
 * Receives the alarm broadcasts scheduled by Controle.incluirNotificacao and posts them as
 * notifications. The message comes from extra T and the id from extra I, so a later alarm with the
 * same id replaces the shown notification and Controle can cancel it by id. Tapping the
 * notification opens ViewNotificacao over the parent activities declared for it in the manifest,
 * with the message passed along.
 */
package com.mitato.Digipare;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

public class TempoAvisoNotificacao extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent activityIntent) {

        String mensagem = activityIntent.getStringExtra("T");
        // A missing id defaults to 0.
        int idNotificacao = activityIntent.getIntExtra("I", 0);

        Uri somAlarme = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap icone = BitmapFactory.decodeResource(context.getResources(), R.drawable.icone);

        // Priority 2 is the maximum level. The vibration pattern alternates one-second pauses and
        // pulses, starting with a pause, and the red light blinks three seconds on and three off.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setContentTitle("DigiPare")
                        .setLargeIcon(icone)
                        .setSmallIcon(R.drawable.icone)
                        .setSound(somAlarme)
                        .setVibrate(new long[] {1000, 1000, 1000, 1000, 1000})
                        .setLights(Color.RED, 3000, 3000)
                        .setPriority(2)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(mensagem)
                                .setBigContentTitle("DigiPare"));

        Intent resultIntent = new Intent(context, ViewNotificacao.class);
        resultIntent.putExtra("T", mensagem);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        stackBuilder.addParentStack(ViewNotificacao.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same PendingIntent,
        // so its T extra becomes the latest message even for older notifications still shown.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(idNotificacao, mBuilder.build());
    }
}
