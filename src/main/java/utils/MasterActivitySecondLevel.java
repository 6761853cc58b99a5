package utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import application.PlayFulBetApplication;

import com.galvedex.GalveDex;
import com.galvedex.images.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvafen.mob.R;
import com.jalvafen.mob.SyncController;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import widgets.PlayFulBetTextView;

public class MasterActivitySecondLevel extends MasterActivity {


    /**
     * Función que configura el action bar
     */
    protected void configuraActionBar() {
        // Requires a layout with toolbar, actionBarUserCoins, reload_text, actionBarUserImg and
        // toperfil, and a current user that has a session.
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Zero insets so the custom toolbar content starts at the edge.
        toolbar.setContentInsetsAbsolute(0,0);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_chevron_left_white_36dp);
        try {
            // A NullPointerException here is shown to the user as a message, and the arrow is
            // still used without the filter.
            upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        } catch (NullPointerException e) {
            GalveDex.showSimpleMessage(this, e.getMessage());
        }
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Se agregan los valores para el usuario en sesión
        PlayFulBetTextView userCoins = findViewById(R.id.actionBarUserCoins);
        //Se pone el valor del tiempo para la recarga
        PlayFulBetTextView userReload = findViewById(R.id.reload_text);
        SyncController.getInstance().setCreada(false);
        SyncController.getInstance().updateReloadText(userReload, this);
        //Se ajustan los valores con separadores de miles y local US
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        // US format with '.' as the grouping separator: 1234567 points shows as "1.234.567"
        // followed by the coins string.
        symbols.setGroupingSeparator('.');
        formatter.setDecimalFormatSymbols(symbols);
        userCoins.setText(formatter.format(PlayFulBetApplication.getCurrentUser().getSession().getPoints()) + " " + getString(R.string.coins));
        //Se obtienen las imagenes del usuario
        RoundedImageView userView = findViewById(R.id.actionBarUserImg);
        userView.setBackgroundColor(getResources().getColor(R.color.selectorblue));
        // The icon shows until ImageLoader replaces it with the avatar.
        userView.setImageResource(R.drawable.icon);
        ImageLoader.getInstance().displayImage(PlayFulBetApplication.getCurrentUser().getSession().getAvatar(), userView);
        findViewById(R.id.toperfil).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPerfil();
            }
        });
    }


    /**
     * Se habilita la navegación al home presionando en el logo
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }
        // Returns true for every item, including unhandled ones, so each one counts as consumed.
        return true;
    }

    private void goToPerfil() {
        //Se le indica al listener que ya abandonó esta actividad con la imagen de perfil
        setResult(3333);
        finish();
    }



}
