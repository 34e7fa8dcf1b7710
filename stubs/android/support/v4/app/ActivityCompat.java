// Stand-in for the support library's ActivityCompat: the framework's runtime permissions.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permiso) {
        return context.checkSelfPermission(permiso);
    }

    public static void requestPermissions(Activity activity, String[] permisos, int codigo) {
        activity.requestPermissions(permisos, codigo);
    }
}
