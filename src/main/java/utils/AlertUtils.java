/*
 * Shows a web page inside a modal dialog built from an inflated layout. The dialog has a close
 * button that dismisses it, and it is shown as soon as the single static method is called.
 */
package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.jalvafen.mob.R;

/**
 * Esta clase controla la funcionalidad de las alertas de la aplicación
 */

public class AlertUtils {

    public static void showWebViewDialog(final Activity activity, String url) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        LayoutInflater li = activity.getLayoutInflater();
        View dialogView = li.inflate(R.layout.legal_view, null);
        WebView webView = dialogView.findViewById(R.id.legal_webview);
        // JavaScript is enabled, and overview mode plus a wide viewport are turned on, so the
        // loaded page is scaled down to fit the dialog's width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        View btnClose = dialogView.findViewById(R.id.legal_close);

        webView.loadUrl(url);

        alertDialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        // The window background is made transparent, so only the inflated layout's own background
        // shows around the content.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The listener captures the final alertDialog, so the dialog has to be created before the
        // button's listener is attached.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

}
