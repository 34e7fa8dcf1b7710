// Stand-in for the support library's NotificationCompat: its Builder over the framework's
// Notification.Builder, with the setters the app calls.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icono) { builder.setSmallIcon(icono); return this; }
        public Builder setContentTitle(CharSequence titulo) { builder.setContentTitle(titulo); return this; }
        public Builder setContentText(CharSequence texto) { builder.setContentText(texto); return this; }
        public Builder setAutoCancel(boolean cancelar) { builder.setAutoCancel(cancelar); return this; }
        /**
         * The framework setter needs API 21 here; the support library ignores the color on older
         * levels.
         */
        public Builder setColor(int color) { builder.setColor(color); return this; }
        public Builder setSound(Uri sonido) { builder.setSound(sonido); return this; }
        public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }

        public Notification build() {
            return builder.build();
        }
    }
}
