// Stand-in for the support library's ActionBar: hands each called setter on to the
// framework action bar of the activity.
package android.support.v7.app;

import android.view.View;

public class ActionBar {
    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

    private final android.app.ActionBar barra;

    ActionBar(android.app.ActionBar barra) {
        this.barra = barra;
    }

    public void setTitle(CharSequence titulo) { barra.setTitle(titulo); }
    public void setDisplayHomeAsUpEnabled(boolean activo) { barra.setDisplayHomeAsUpEnabled(activo); }
    public void setHomeButtonEnabled(boolean activo) { barra.setHomeButtonEnabled(activo); }
    public void setCustomView(View vista) { barra.setCustomView(vista); }
    public void setDisplayOptions(int opciones) { barra.setDisplayOptions(opciones); }
    public void setDisplayUseLogoEnabled(boolean activo) { barra.setDisplayUseLogoEnabled(activo); }
    public void setDisplayShowTitleEnabled(boolean activo) { barra.setDisplayShowTitleEnabled(activo); }
    public void setDisplayShowHomeEnabled(boolean activo) { barra.setDisplayShowHomeEnabled(activo); }
}
