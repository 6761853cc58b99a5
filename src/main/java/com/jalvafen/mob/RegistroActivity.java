/*
 * Account sign-up screen. The register button is enabled only while both the terms box and the
 * privacy box are ticked. A tap runs checkFields and then shows a dialog about multiple accounts.
 * That dialog's create button unlocks only once its own checkbox is ticked, and both of its
 * buttons close it by cancelling. The cancel listener calls doRegister only if stateCheckbox is
 * still true, so that field carries the confirmation from the dialog to the web service call.
 */
package com.jalvafen.mob;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvedex.GalveDex;

import java.util.ArrayList;

import model.PlayFullBetError;

import utils.AlertUtils;
import utils.MasterActivity;

import webservices.WebService;

import widgets.PlayFulBetButton;
import widgets.PlayFulBetEditText;
import widgets.PlayFulBetTextView;

public class RegistroActivity extends MasterActivity {

    private static String TAG = RegistroActivity.class.getSimpleName();
    PlayFulBetEditText userName;
    PlayFulBetEditText email;
    PlayFulBetEditText password;
    PlayFulBetEditText confirmPassword;
    PlayFulBetButton registerButton;
    AlertDialog dialog;
    View promptsView;
    /**
     * Set from the dialog checkbox and read when the dialog is cancelled to decide whether to
     * register. The dialog's cancel button and both register error callbacks clear it.
     */
    Boolean stateCheckbox = false;
    CheckBox ckLegalTerms;
    CheckBox ckLegalPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.registro_layout);

        configView();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }

    /**
     * The cancel listener is attached after show, which still works because it only fires on a
     * later cancel. Any cancel runs it, including the back key, so if the box was ticked, backing
     * out of the dialog also registers.
     */
    private void checkvalidAccount() {

        if (checkFields()) {
            showAlertMultiaccounts();

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    if (stateCheckbox) {

                        doRegister();
                    }
                }
            });
        }
    }

    private void configView() {

        userName = findViewById(R.id.registerUsername);
        email = findViewById(R.id.registerEmail);
        password = findViewById(R.id.registerPassword);

        ckLegalTerms = findViewById(R.id.ckLegalTerms);

        String tex1 = getString(R.string.register_terms_and_conditions_1);
        String terms = getString(R.string.legalURL);
        String label = getString(R.string.register_terms_and_conditions_2);

        // Html.fromHtml renders tex1 followed by the label as link text. Taps anywhere on the view
        // go to the listener below, which opens the URL in a web view dialog.
        String tex2 = "<a href=\"" + terms + " \">" + label + "</a>";

        String text = tex1 + " " + tex2;
        // Display the Terms using HTML formatting.
        PlayFulBetTextView termsText = findViewById(R.id.textBoxTerms);
        termsText.setText(Html.fromHtml(text));
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertUtils.showWebViewDialog(RegistroActivity.this, getString(R.string.legalURL));
            }
        });

        // This listener reads ckLegalPrivacy and registerButton, which are assigned further down
        // in configView. It only runs on a check change after setup, when both are already set.
        ckLegalTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b && ckLegalPrivacy.isChecked()) {
                    registerButton.setEnabled(true);
                }
                else{
                    registerButton.setEnabled(false);
                }
            }
        });

        // Same pattern as the terms line, with the privacy URL and label.
        ckLegalPrivacy = findViewById(R.id.ckLegalPrivacy);
        String tex1P       = getString(R.string.register_terms_and_conditions_1);
        String termsP      = getString(R.string.privacyURL);
        String labelP      = getString(R.string.register_terms_and_conditions_3);

        String tex2P = "<a href=\"" + termsP + " \">" + labelP + "</a>";

        String textP = tex1P + " " + tex2P;
        // Display the privacy policy using HTML formatting.
        Log.d(TAG, "Text is: " + textP);
        PlayFulBetTextView termsPrivacy = findViewById(R.id.textBoxPrivacy);
        termsPrivacy.setText(Html.fromHtml(textP));
        termsPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertUtils.showWebViewDialog(RegistroActivity.this, getString(R.string.privacyURL));
            }
        });

        ckLegalPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b && ckLegalTerms.isChecked()) {
                    registerButton.setEnabled(true);
                }
                else{
                    registerButton.setEnabled(false);
                }
            }
        });

        confirmPassword = findViewById(R.id.registerConfirmPassword);
        // Done on the confirmation field only hides the keyboard and consumes the action; it does
        // not submit the form.
        confirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){

                    InputMethodManager in = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (in != null)
                        in.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        registerButton = findViewById(R.id.registerButton);
        // Stays disabled until the two checkbox listeners enable it.
        registerButton.setEnabled(false);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkvalidAccount();
            }
        });
    }

    /**
     * Each call inflates a fresh view and dialog and replaces promptsView and dialog. updateButton
     * runs right after show, so the create button matches stateCheckbox from the start.
     */
    private void showAlertMultiaccounts() {

        promptsView = getLayoutInflater().inflate(R.layout.dialog_checkbox, null);

        dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.users_no_multi_title))
                .setMessage(getString(R.string.users_no_multi_body_html))
                .setView(promptsView)
                .create();
        dialog.show();

        updateButton();

        promptsView.findViewById(R.id.customCheckbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the checkbox state after the click has toggled it and mirrors it onto the
                // create button.
                stateCheckbox = ((CheckBox)view).isChecked();
                updateButton();

            }
        });


        // This local registerButton is the dialog's create button; it shadows the form's register
        // button field.
        Button registerButton = promptsView.findViewById(R.id.createAccountButton) ;
        Button cancelButton = promptsView.findViewById(R.id.cancelButton);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create closes the dialog by cancelling and leaves stateCheckbox as it is, so the
                // cancel listener goes on to register.
                dialog.cancel();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before cancelling, so the cancel listener skips doRegister.
                stateCheckbox = false;
                dialog.cancel();
            }
        });
    }

    private void updateButton() {
        promptsView.findViewById(R.id.createAccountButton).setEnabled(stateCheckbox);
    }

    private void doRegister() {
        preparaDialog();

        // The confirmation password is sent too. On success, the first string of the body, if any,
        // is shown. Both error paths reset stateCheckbox, so a retry needs the box ticked again.
        // onFailure shows the connection error.
        WebService.getInstance().registerUser(this, userName.getText().toString(), email.getText().toString(), password.getText().toString(), confirmPassword.getText().toString(), new WebService.PlayFullBetCallBack<String>() {
            @Override
            public void onSuccess(ArrayList<String> body) {
                amagaDialog();
                if (body.size() > 0) {
                    GalveDex.showSimpleMessage(RegistroActivity.this, body.get(0), true);
                }
            }

            @Override
            public void onError(PlayFullBetError error) {
                amagaDialog();
                GalveDex.showSimpleMessage(RegistroActivity.this, error.getError());

                stateCheckbox = false;
            }

            @Override
            public void onFailure(Exception e) {
                amagaDialog();
                GalveDex.showSimpleMessage(RegistroActivity.this, getString(R.string.error_conexion));

                stateCheckbox = false;
            }
        });
    }


    /**
     * Checks run in order and stop at the first failure, which shows its message: empty username,
     * empty email, email rejected by GalveDex.checkEmail, empty password, then a confirmation that
     * differs. equals is exact, so "abc" against "abc " or "ABC" fails.
     */
    private boolean checkFields(){

        if(userName.getText().toString().length() == 0){
            GalveDex.showSimpleMessage(this, getString(R.string.error_userName_vacio));
            return false;
        }

        if(email.getText().toString().length() == 0){
            GalveDex.showSimpleMessage(this, getString(R.string.error_mailvacio));
            return false;
        }else{
            if(!GalveDex.checkEmail(email.getText().toString())){
                GalveDex.showSimpleMessage(this, getString(R.string.error_mail_malformado));
                return false;
            }
        }

        if(password.getText().toString().length() == 0) {
            GalveDex.showSimpleMessage(this, getString(R.string.error_passvacio));
            return false;
        }

        if(!confirmPassword.getText().toString().equals(password.getText().toString())){
            GalveDex.showSimpleMessage(this, getString(R.string.error_passwords_no_coinciden));
            return false;
        }

        return true;
    }
}
