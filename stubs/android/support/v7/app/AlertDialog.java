// Stand-in for the support library's AlertDialog: a framework AlertDialog (the app's
// OnShowListeners cast the DialogInterface they get to this class) and a Builder with
// the setters the app calls.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class AlertDialog extends android.app.AlertDialog {

    private ListView lista;

    protected AlertDialog(Context context) {
        super(context);
    }

    @Override
    public ListView getListView() {
        return lista;
    }

    public static class Builder {
        private final AlertDialog dialogo;

        public Builder(Context context) {
            dialogo = new AlertDialog(context);
        }

        public Builder setTitle(CharSequence titulo) {
            dialogo.setTitle(titulo);
            return this;
        }

        public Builder setMessage(CharSequence mensaje) {
            dialogo.setMessage(mensaje);
            return this;
        }

        public Builder setIcon(int icono) {
            dialogo.setIcon(icono);
            return this;
        }

        public Builder setPositiveButton(CharSequence texto, DialogInterface.OnClickListener listener) {
            dialogo.setButton(BUTTON_POSITIVE, texto, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence texto, DialogInterface.OnClickListener listener) {
            dialogo.setButton(BUTTON_NEGATIVE, texto, listener);
            return this;
        }

        /** A list of items; a tap hands the item's position to the listener and closes the dialog. */
        public Builder setItems(CharSequence[] items, final DialogInterface.OnClickListener listener) {
            dialogo.lista = new ListView(dialogo.getContext());
            dialogo.lista.setAdapter(new ArrayAdapter<CharSequence>(dialogo.getContext(), android.R.layout.simple_list_item_1, items));
            dialogo.lista.setOnItemClickListener((padre, vista, posicion, id) -> {
                listener.onClick(dialogo, posicion);
                dialogo.dismiss();
            });
            dialogo.setView(dialogo.lista);
            return this;
        }

        public AlertDialog create() {
            return dialogo;
        }
    }
}
