/*
 * Shows the social and email login choices plus links to the legal and privacy pages. onCreate
 * sets the layout, calls the inherited Twitter, Facebook and Google initializers, and then
 * configView binds icons, spinners and click handlers. That sequence reruns when permission
 * request 1000 is granted; a denial finishes the activity. Each social button calls an inherited
 * login method, and the updateLoading methods show or hide the matching spinner. goToHome opens
 * the home screen once and closes this activity, and results with code 101 go to the Google
 * provider.
 */
package com.jalvafen.mob;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import utils.AlertUtils;
import utils.FontsHelper;
import utils.MasterActivity;

import widgets.PlayFulBetTextView;

public class LoginButtonsActivity extends MasterActivity {

    /**
     * Guards goToHome so that it starts HomeActivity at most once per instance.
     */
    private boolean home = false;
    View facebookButton;
    View twitterButton;
    View googleButton;
    View btnTerms;
    TextView btnPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_buttons_layout);
        this.initTwitter(this);
        this.initFacebook(this);
        this.initGoogle(this);

        configView();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            // Only code 1000 is handled; other codes are ignored. A grant reruns the setup done in
            // onCreate, which sets the click listeners on the same views again. A denial, or an
            // empty result array, finishes the activity.
            case 1000: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.initTwitter(this);
                    this.initFacebook(this);
                    this.initGoogle(this);

                    configView();
                } else {
                    finish();
                }
                return;
            }
        }
    }

    @Override
    public void goToHome (){
        if (!home) {
            // The flag is set before startActivity, so any later call does nothing.
            home = true;
            //Redirige a Home
            Intent pIntent = new Intent(this, HomeActivity.class);
            startActivity(pIntent);
            finish();
        }
    }

    private void setTouchFacebookButton(View view){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginFacebook();
            }
        });
    }

    public void updateLoadingFacebook(Boolean isRunning){
        ImageView loading_facebook = findViewById(R.id.loading_facebook);
        // The Boolean is unboxed, so passing null throws. True shows the spinner; false removes it
        // from layout with GONE.
        if(isRunning){
            loading_facebook.setVisibility(View.VISIBLE);
        }else{
            loading_facebook.setVisibility(View.GONE);
        }
    }

    private void setTouchTwitterButton(View view){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginTwitter();
            }
        });
    }

    public void updateLoadingTwitter(Boolean isRunning){
        ImageView loading_twitter = findViewById(R.id.loading_twitter);
        if(isRunning){
            loading_twitter.setVisibility(View.VISIBLE);
        }else{
            loading_twitter.setVisibility(View.GONE);
        }
    }

    private void setTouchGoogleButton(View view){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginGoogle();
            }
        });
    }

    public void updateLoadingGoogle(Boolean isRunning){
        ImageView loading_google = findViewById(R.id.loading_google);
        if(isRunning){
            loading_google.setVisibility(View.VISIBLE);
        }else{
            loading_google.setVisibility(View.GONE);
        }
    }

    private void configView() {
        PlayFulBetTextView facebooksymbol = findViewById(R.id.facebooksymbol);
        facebooksymbol.setTypeface(FontsHelper.getInstance().getFontAwesome());
        PlayFulBetTextView twittersymbol = findViewById(R.id.twittersymbol);
        twittersymbol.setTypeface(FontsHelper.getInstance().getFontAwesome());
        PlayFulBetTextView googlesymbol = findViewById(R.id.googlesymbol);
        googlesymbol.setTypeface(FontsHelper.getInstance().getFontAwesome());
        PlayFulBetTextView emailsymbol = findViewById(R.id.emailsymbol);
        emailsymbol.setTypeface(FontsHelper.getInstance().getFontAwesome());

        //Boton de FB
        facebookButton = findViewById(R.id.facebookbutton);
        ImageView loading_facebook = findViewById(R.id.loading_facebook);
        // Ion loads the spin_fb drawable through an android.resource URI built from the package
        // name and resource id. The spinner is then hidden right away.
        Ion.with(loading_facebook).load("android.resource://"+"com.jalvafen.mob"+"/"+R.drawable.spin_fb);
        updateLoadingFacebook(false);
        setTouchFacebookButton(facebookButton);

        //Boton de Twitter
        twitterButton = findViewById(R.id.twitterbutton);
        ImageView loading_twitter = findViewById(R.id.loading_twitter);
        // The Twitter, Google and email spinners load the same spin_fb drawable.
        Ion.with(loading_twitter).load("android.resource://"+"com.jalvafen.mob"+"/"+R.drawable.spin_fb);
        updateLoadingTwitter(false);
        setTouchTwitterButton(twitterButton);

        //Boton de Google
        googleButton = findViewById(R.id.googleButton);
        ImageView loading_google = findViewById(R.id.loading_google);
        Ion.with(loading_google).load("android.resource://"+"com.jalvafen.mob"+"/"+R.drawable.spin_fb);
        updateLoadingGoogle(false);
        setTouchGoogleButton(googleButton);

        //Boton de Login
        ImageView loading_email = findViewById(R.id.loading_email);
        // Unlike the social spinners, this one gets no visibility call here, so it keeps the
        // visibility set in the layout.
        Ion.with(loading_email).load("android.resource://"+"com.jalvafen.mob"+"/"+R.drawable.spin_fb);
        View loginLinear = findViewById(R.id.loginLinear);
        // Opens LoginEmailActivity with a fade. This activity is not finished, so going back
        // returns here.
        loginLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pIntent = new Intent(LoginButtonsActivity.this, LoginEmailActivity.class);
                startActivity(pIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        //Aceptar terminos y condiciones
        btnTerms = findViewById(R.id.btnLoginTerms);
        btnTerms.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The terms page opens in a web view dialog with the legalURL string.
                AlertUtils.showWebViewDialog(LoginButtonsActivity.this, getString(R.string.legalURL));
            }
        });

        //Texto de boton de politicas de privacidad
        btnPrivacy = findViewById(R.id.btnLoginPrivacy);
        String words_part_1 = getString(R.string.register_terms_and_conditions_1);
        // HTML text made of part one, a space, then an anchor whose href is built from the
        // privacyURL string and whose label is part three.
        String words_part_3 = "<a href=\"" + getString(R.string.privacyURL) + " \">" + getString(R.string.register_terms_and_conditions_3) + "</a>";

        btnPrivacy.setText(Html.fromHtml(words_part_1 + " " + words_part_3));

        // A tap anywhere on the text view opens the privacy page in a web view dialog.
        btnPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertUtils.showWebViewDialog(LoginButtonsActivity.this, getString(R.string.privacyURL));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 101 results go to the inherited googleProvider along with this activity and the
        // result intent; every code first reaches the superclass handler.
        if(requestCode == 101) {
            googleProvider.handleSignInResult(this, data);
        }
    }

}
