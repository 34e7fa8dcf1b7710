// Stand-in for the support library's TaskStackBuilder, over the framework's.
package android.support.v4.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class TaskStackBuilder {
    private final android.app.TaskStackBuilder pila;

    private TaskStackBuilder(android.app.TaskStackBuilder pila) {
        this.pila = pila;
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(android.app.TaskStackBuilder.create(context));
    }

    public TaskStackBuilder addParentStack(Class<?> actividad) {
        pila.addParentStack(actividad);
        return this;
    }

    public TaskStackBuilder addNextIntent(Intent intent) {
        pila.addNextIntent(intent);
        return this;
    }

    public PendingIntent getPendingIntent(int codigo, int flags) {
        return pila.getPendingIntent(codigo, flags);
    }
}
