package com.bratevio.castrourdiales.firebasepush;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.bratevio.castrourdiales.Principal;
import com.bratevio.castrourdiales.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Each push is shown by sendNotification; because it always uses notification id 0, a new message
 * replaces the one already shown instead of stacking.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService  {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Objeto que representa el mensaje recibido de Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());




        // Obtener aquí los datos personalizados del mensaje.
        String myCustomKey = remoteMessage.getData().get("keyname");
        final SharedPreferences sharedpreferences = getSharedPreferences("MOVENTIS",
                Context.MODE_PRIVATE);
        // Empty string when no language has been saved yet.
        String idioma = sharedpreferences.getString("idioma","");
        //Creamos la notificacion
        sendNotification(this,myCustomKey,idioma);
    }


    public static void sendNotification(Context context,String mensaje,String idioma) {


        // Creamos un Intent del Activity al que le haremos la llamada
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // The parent stack is added first so that Back from Principal follows the parent chain
        // declared for it.
        stackBuilder.addParentStack(Principal.class); //Atamos el intent a la activity Padre
        //Creamos el intent con los datos de la actividad a llamar
        Intent intent = new Intent(context , Principal.class);


        stackBuilder.addNextIntent(intent);//lo asignamos al stack
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, updating it rather
        // than creating a new one per message.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        //Creamos codigo para obtener el sonido de la notificacion
        Uri sound_pick= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        //Creamos la notificacion
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher_notif)
                .setContentTitle("Castro Urdiales")
                .setContentText(mensaje)
                .setAutoCancel(true) //Cancelamos la barra al salir
                .setColor(Color.parseColor("#142444"))
                .setSound(sound_pick)
                .setContentIntent(resultPendingIntent);


        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 means only one notification from this class is visible at a time.
        nm.notify(0, builder.build());
    }

}
