/*
 * Lets a user request a password reset by email. A custom touch listener on the reset button swaps
 * its pressed background. When a tap ends inside the button, it validates the email field, shows
 * the spinner and sends the request through WebService. Errors and failures show a toast and
 * re-enable the button through updateLoading(false), while success shows the server's message and
 * moves on with goSignInButtons.
 */
package com.jalvafen.mob;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvedex.GalveDex;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import model.PlayFullBetError;

import utils.MasterActivity;

import webservices.WebService;

import widgets.PlayFulBetEditText;

public class ResetPassActivity extends MasterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.reset_pass_layout);

		LinearLayout resetLinear = findViewById(R.id.resetLinear);

		ImageView loading = findViewById(R.id.loading_reset);
		// Ion loads the spinner image from an android.resource URI built from the package name and
		// the drawable's resource id.
		Ion.with(loading).load("android.resource://" + "com.jalvafen.mob" + "/" + R.drawable.spin_fb);

		setTouchResetButton(resetLinear);

	}

	/**
	 * While a request runs, true shows the spinner and makes the button disabled, unclickable and
	 * unfocusable, so its touch listener gets no taps; false restores all three.
	 */
	public void updateLoading(Boolean visible) {
		LinearLayout resetLinear = findViewById(R.id.resetLinear);

		ImageView loading = findViewById(R.id.loading_reset);

		if (visible) {
			loading.setVisibility(View.VISIBLE);
			resetLinear.setClickable(false);
			resetLinear.setEnabled(false);
			resetLinear.setFocusable(false);
		} else {
			loading.setVisibility(View.GONE);
			resetLinear.setClickable(true);
			resetLinear.setEnabled(true);
			resetLinear.setFocusable(true);
		}
	}

	private void setTouchResetButton(final LinearLayout resetLinear) {

		resetLinear.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				
				// These are the view's bounds in its parent's coordinates; on ACTION_UP they tell
				// whether the finger was lifted over the button.
				Rect outRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
				
				//watch motion
				if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
					resetLinear.setBackgroundDrawable(MasterActivity.getActivity().getResources().getDrawable(R.drawable.btn_cta_tap));
				} else if (motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
					resetLinear.setBackgroundDrawable(MasterActivity.getActivity().getResources().getDrawable(R.drawable.btn_cta));
				} else if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {

					// Touch coordinates are relative to the view, so adding its left and top puts
					// them in the parent's coordinates; with left 10, right 110 and x 50, the
					// point 60 lies inside and the tap counts.
					if(!outRect.contains(view.getLeft() + (int)motionEvent.getX(), view.getTop() + (int)motionEvent.getY()))
					{
						resetLinear.setBackgroundDrawable(MasterActivity.getActivity().getResources().getDrawable(R.drawable.btn_cta));
					}
					else
					{
						resetLinear.setBackgroundDrawable(MasterActivity.getActivity().getResources().getDrawable(R.drawable.btn_cta_tap));

						PlayFulBetEditText email = findViewById(R.id.registerEmail);
						
						if(checkField(email))
						{
							updateLoading(true);
							doReset(email);
						}
						else
						{
							// checkField has already shown the validation message, so only the
							// normal background is restored here.
							resetLinear.setBackgroundDrawable(MasterActivity.getActivity().getResources().getDrawable(R.drawable.btn_cta));
						}
					}
				}
				
				// Returning true consumes every event, so this listener keeps receiving the rest
				// of the gesture up to ACTION_UP.
				return true;
			}
		});
	}

	private void doReset(PlayFulBetEditText email)
	{
		WebService.getInstance().resetPass(getActivity(), email.getText().toString(), new WebService.PlayFullBetCallBack<String>() {

			@Override
			public void onSuccess(ArrayList<String> data) {
				// The first string in the response is shown as the message; the spinner is not
				// hidden on this path.
				Toast.makeText(MasterActivity.getActivity(), data.get(0),
						Toast.LENGTH_SHORT).show();
				
				goSignInButtons();
			}

			@Override
			public void onError(PlayFullBetError error) {
				Toast.makeText(MasterActivity.getActivity(), "Error",
						Toast.LENGTH_SHORT).show();
				// Restoring the button lets the user retry after a server-reported error.
				updateLoading(false);
			}

			@Override
			public void onFailure(Exception e) {
				Toast.makeText(MasterActivity.getActivity(), "Error",
						Toast.LENGTH_SHORT).show();
				updateLoading(false);
			}
		});
	}
	
	/**
	 * Shows a message and returns false when the field is empty or GalveDex.checkEmail rejects it.
	 */
	private boolean checkField(PlayFulBetEditText email) {
		if (email.getText().toString().equalsIgnoreCase("")) {
			GalveDex.showSimpleMessage(this, getString(R.string.error_mailvacio));
			return false;
		} else {
			if (!GalveDex.checkEmail(email.getText().toString())) {
				GalveDex.showSimpleMessage(this, getString(R.string.error_mail_malformado));
				return false;
			} else {
				if (email.getText().toString().length() == 0) {
					GalveDex.showSimpleMessage(this, getString(R.string.error_passvacio));
					return false;
				} else {
					
					return true;
				}
			}
		}
	}
}
