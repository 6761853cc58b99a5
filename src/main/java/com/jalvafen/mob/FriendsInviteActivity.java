/*
 * Shows the current user's name, avatar and referral link, and loads how many friends they invited
 * and the coins earned from that. onCreate sets the layout and fills it only when a user is logged
 * in. configAll then starts the referral-info request, shows the link, and wires a share button
 * and tap-to-copy on the link text. The link is rebuilt from the session id each time it is
 * needed.
 */
package com.jalvafen.mob;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import application.PlayFulBetApplication;

import com.galvedex.images.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import model.PlayFullBetError;
import model.ReferalInfo;
import model.User;

import utils.MasterActivity;
import utils.MasterActivitySecondLevel;

import webservices.WebService;

import widgets.PlayFulBetTextView;

public class FriendsInviteActivity extends MasterActivitySecondLevel {

    private User user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.friends_invite_layout);
        configuraActionBar();

        // Without a current user the layout stays unfilled and no request is made; configAll and
        // getShareUrl need a user.
        if (PlayFulBetApplication.getCurrentUser() != null) {
            this.user = PlayFulBetApplication.getCurrentUser();
            configAll();
        }
    }

    private void configAll() {

        PlayFulBetTextView name_user = findViewById(R.id.nameuser);
        name_user.setText(user.getSession().getUsername());

        RoundedImageView image_perfil = findViewById(R.id.imageuser);
        ImageLoader.getInstance().displayImage(user.getSession().getAvatar(),
                image_perfil);

        getReferals();

        final PlayFulBetTextView tvCodeReferido = findViewById(R.id.profileLinkReferido);
        tvCodeReferido.setText(getShareUrl());

        final ImageButton shareButton = findViewById(R.id.shareButton);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared message is the localized intro text directly followed by the link,
                // with no separator added here.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_info_text) + getShareUrl());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
            }
        });

        tvCodeReferido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the link is copied, not the intro text used for sharing.
                ClipData clip = ClipData.newPlainText("simple text",getShareUrl());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(MasterActivity.getActivity(), "Text copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Reads the user from the application again instead of the field and puts the session id in
     * the invite parameter.
     */
    private String getShareUrl() {
        User user = PlayFulBetApplication.getCurrentUser();
        return "http://referrals.example/?invited_by=" + user.getSession().getId();
    }

    private void getReferals(){
        // Results are applied to the views only in onSuccess; failures and errors leave both
        // counters as the layout shows them.
        WebService.getInstance().getReferralInfo(this, String.valueOf(user.getSession().getId()), new WebService.PlayFullBetCallBack<ReferalInfo>() {

            @Override
            public void onSuccess(ArrayList<ReferalInfo> list) {

                TextView invitadosNumber = findViewById(R.id.invitadosNumber);
                // Only the first entry of the response is read, so the list must hold at least
                // one.
                invitadosNumber.setText(list.get(0).getCount());

                TextView coinsEarnedNumber = findViewById(R.id.coinsEarnedNumber);
                coinsEarnedNumber.setText(list.get(0).getPoints());

            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onError(PlayFullBetError playFullBetError) {

            }
        });
    }

}
