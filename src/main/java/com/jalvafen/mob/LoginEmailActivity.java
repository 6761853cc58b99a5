/*
 * Email sign-in screen: it checks the entered address and password, then hands them to a
 * MailProvider that logs in through the web service. A spinner and the reset-password button are
 * kept in step by updateLoading: while a login runs, the spinner shows and the button stops taking
 * taps, and onResume puts both back. Tapping the reset button shows a short-lived hint tooltip, a
 * long press opens ResetPassActivity, and the create label opens RegistroActivity.
 */
package com.jalvafen.mob;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvedex.GalveDex;
import com.galvedex.LogBZ;
import com.koushikdutta.ion.Ion;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltipUtils;

import model.MailProvider;

import utils.MasterActivity;

import widgets.PlayFulBetEditText;

public class LoginEmailActivity extends MasterActivity {

    private ImageView loadImage;
    private boolean signInButtons = false;
    private View register;
    private View loginButtonContainer;
    ImageButton resetPass;


    PlayFulBetEditText username;
    PlayFulBetEditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_email_layout);
        initComponents();
        initListeners();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }

    /**
     * Only request code 1000 is handled. If the first permission is granted, view lookup and
     * listener setup run again; an empty or denied result finishes the activity. Other codes fall
     * through with no action.
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        if (permsRequestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initComponents();
                initListeners();
            } else {
                finish();
            }
            return;
        }


    }




    /**
     * The Boolean is unboxed, so passing null throws a NullPointerException. true shows the
     * spinner and makes resetPass neither clickable nor focusable; false hides the spinner with
     * GONE, so it takes no layout space, and restores both.
     */
    public void updateLoading(Boolean value){
        if(value){
            loadImage.setVisibility(View.VISIBLE);
            resetPass.setClickable(false);
            resetPass.setFocusable(false);
        }else{
            loadImage.setVisibility(View.GONE);
            resetPass.setClickable(true);
            resetPass.setFocusable(true);
        }

    }

    private void  initComponents(){

        loadImage = findViewById(R.id.login_email_loading);
        Ion.with(loadImage)
                .load("android.resource://" + "com.jalvafen.mob" + "/" + R.drawable.spin_fb);

        username = findViewById(R.id.login_email_username);
        password = findViewById(R.id.login_email_password);
        loginButtonContainer = findViewById(R.id.login_email_button_container);
        register = findViewById(R.id.login_email_create_label);
        resetPass = findViewById(R.id.login_email_reset_password);
        resetPass.setColorFilter(getResources().getColor(R.color.info_detalle_event_text));

    }

    private void  initListeners(){
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginEmailActivity.this, RegistroActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
            }
        });

        // Login runs only after checkFields passes. The spinner is turned on before doLogin, so
        // the reset button stays locked for the whole request. An exception from either call is
        // logged with LogBZ instead of escaping the click handler.
        loginButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkFields()) {
                    try {
                        updateLoading(true);
                        doLogin();
                    } catch (Exception e) {
                        LogBZ.printStackTrace(e);
                    }
                }



            }
        });

        // The keyboard's Done action on the password field goes through performClick on the button
        // container, so it takes the same validation and login path. Other actions return false
        // and get default handling.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    loginButtonContainer.performClick();
                    return true;
                }
                return false;
            }
        });

        resetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPassTooltip();
            }
        });
        resetPass.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActivity(new Intent(LoginEmailActivity.this,ResetPassActivity.class));
                // Consumed, so no click (and its tooltip) follows on release.
                return true;
            }
        });

    }

    /**
     * Builds a modal tooltip under resetPass from reset_pass_tooltip_layout, with the text set
     * into R.id.textTooltip. Touches inside or outside don't close it, so the delayed task below
     * is what dismisses it here.
     */
    public void createPassTooltip(){

        View contentView = getLayoutInflater().inflate(R.layout.reset_pass_tooltip_layout, null);
        contentView.setTranslationY(-SimpleTooltipUtils.pxFromDp(10));
        final SimpleTooltip tooltip = new SimpleTooltip.Builder(this)
                .anchorView(resetPass)
                .gravity(Gravity.BOTTOM)
                .animated(false)
                .arrowHeight(14.0f) //ALTO DE LA PUNTA
                .arrowWidth(17.0f) //ANCHO DE LA PUNTA
                .maxWidth(SimpleTooltipUtils.pxFromDp(256))
                .padding(SimpleTooltipUtils.pxFromDp(24))
                .modal(true)
                .dismissOnOutsideTouch(false)
                .dismissOnInsideTouch(false)
                .contentView(contentView, R.id.textTooltip)
                .arrowColor(getResources().getColor(R.color.bottombar))
                .transparentOverlay(true)
                .text(R.string.reset_password_tooltip)
                .build();
        tooltip.show();

        // Handler() with no looper binds to the current thread's looper, the main thread here, so
        // the dismissal runs on the UI thread 3000 ms later. The check skips it when getActivity()
        // is null or finishing.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    tooltip.dismiss();
                }
            }
        }, 3000);
    }

    /**
     * Checks run in order and stop at the first problem, which shows its message: empty email,
     * then an email rejected by GalveDex.checkEmail, then an empty password. A whitespace-only
     * address passes the empty test and is left to checkEmail. The password is not trimmed, so a
     * single space counts as entered.
     */
    private boolean checkFields(){

        if(username.getText().toString().equalsIgnoreCase("")){
            GalveDex.showSimpleMessage(this, getString(R.string.error_mailvacio));
            return false;
        }else{
            if(!GalveDex.checkEmail(username.getText().toString())){
                GalveDex.showSimpleMessage(this, getString(R.string.error_mail_malformado));
                return false;
            }
        }

        if(password.getText().toString().length() == 0) {
            GalveDex.showSimpleMessage(this, getString(R.string.error_passvacio));
            return false;
        }
            return true;
    }

    /**
     * onResume also runs right after onCreate and each time the user comes back, such as from
     * RegistroActivity. The spinner therefore starts hidden, and one left on from an earlier login
     * is cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateLoading(false);
    }

    /**
     * Both fields are read at call time. This method does not handle the login result, so the
     * spinner stays on until updateLoading(false) or the next onResume.
     */
    private void doLogin(){
        MailProvider mProvider = new MailProvider(username.getText().toString(),password.getText().toString());

        mProvider.loginWithWebService(LoginEmailActivity.this);
    }


}
