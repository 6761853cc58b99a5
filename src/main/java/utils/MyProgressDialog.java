package utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.jalvafen.mob.R;

/**
 * Clase equivalente a {@link android.app.ProgressDialog} que no necesita los procesos de
 * show y hide sincronizados, ya que en Android los procesos asíncronos pueden causar discordancias
 * entre las acciones show/dismiss y el estado de cada dialog subsecuente.
 */

public class MyProgressDialog extends ProgressDialog {

    /**
     * Only show and dismiss through this class update the flag. A repeated show or dismiss does
     * nothing.
     */
    private boolean showing = false;

    public MyProgressDialog(Context context) {
        super(context, R.style.ThemeDialogTransparent);
    }

    public MyProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        if (showing) {
            super.dismiss();
            showing = false;
        }
    }

    @Override
    public void show() {
        if (!showing) {
            try {
                super.show();
                // Set after super.show(), which builds the default progress layout, so
                // customprogress replaces it.
                this.setCanceledOnTouchOutside(false);
                this.setContentView(R.layout.customprogress);
                // If show throws, showing stays false and a later show tries again.
                showing = true;
            } catch (Exception e) {

            }
        }
    }
}
