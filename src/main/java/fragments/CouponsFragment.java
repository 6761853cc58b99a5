/*
 * Lets the user type a coupon code and redeem it with the server. The validate button calls
 * checkCoupon, which marks an empty field with an error and otherwise passes the text to
 * execValidateCoupon. That call goes through WebService with a Retrofit Callback; on a successful
 * reply the coupon's points are added to the current user's session, a dialog reports them and the
 * HomeActivity action bar is refreshed. Error replies are read as JSON and the "error" code is
 * turned into a message. A network failure shows an indefinite Snackbar whose retry sends the same
 * code again.
 */
package fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import application.PlayFulBetApplication;

import com.google.android.material.snackbar.Snackbar;
import com.jalvafen.mob.HomeActivity;
import com.jalvafen.mob.R;

import model.ResultCoupon;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.MasterActivity;

import webservices.WebService;

import widgets.PlayFulBetEditText;
import widgets.PlayFulBetTextView;

public class CouponsFragment extends Fragment {


    public static CouponsFragment newInstance() {
        return new CouponsFragment();
    }


    /**
     * All three views come from configView and are only valid after onCreateView.
     */
    private PlayFulBetEditText edtCoupon;
    private PlayFulBetTextView txtValidateButton;
    private PlayFulBetTextView txtCouponInstagram;

    /**
     * Points to the field that failed validation, so checkCoupon can move focus there.
     */
    private View focusView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity is already attached here, so its profile header and coin counter are shown
        // if present; setHasOptionsMenu makes onPrepareOptionsMenu run.
        super.onCreate(savedInstanceState);

        RelativeLayout toperfil = getActivity().findViewById(R.id.toperfil);
        if (toperfil != null) {
            toperfil.setVisibility(View.VISIBLE);
        }
        PlayFulBetTextView userCoins = getActivity().findViewById(R.id.actionBarUserCoins);
        if (userCoins != null) {
            userCoins.setVisibility(View.VISIBLE);
        }
        setHasOptionsMenu(true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        RelativeLayout toperfil = getActivity().findViewById(R.id.toperfil);
        if (toperfil != null) {
            toperfil.setVisibility(View.VISIBLE);
        }
        PlayFulBetTextView userCoins = getActivity().findViewById(R.id.actionBarUserCoins);
        if (userCoins != null) {
            userCoins.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // findItem returns null when the menu has no search item, so the menu must contain
        // R.id.search for setVisible to work.
        MenuItem item = menu.findItem(R.id.search);

        item.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.coupons_fragment, container, false);
        configView(view);

        return view;
    }


    private void configView(View view)
    {
        edtCoupon = view.findViewById(R.id.coupons_fragment_coupon_edit);

        txtValidateButton = view.findViewById(R.id.coupons_fragment_validate_button);
        txtCouponInstagram = view.findViewById(R.id.coupons_fragment_instagram);


        txtValidateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                checkCoupon();
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Slides a view along the x axis over 250 ms, slowing toward the end; for example from 0 to
     * 100 pixels.
     */
    private void createAnimationTranslation(View view, float positionInicial, float positionFinal) {
        ObjectAnimator imageViewObjectAnimator = ObjectAnimator.ofFloat(view,
                "translationX", positionInicial, positionFinal);
        imageViewObjectAnimator.setDuration(250);
        imageViewObjectAnimator.setInterpolator(new DecelerateInterpolator());
        imageViewObjectAnimator.start();
    }

    private HomeActivity getHomeActivity(){
        Activity activity = getActivity();

        if (activity != null && activity instanceof HomeActivity){
            return (HomeActivity)getActivity();
        }else{
            return null;
        }
    }


    private void checkCoupon()
    {
        // Reset errors.
        edtCoupon.setError(null);

        // TextUtils.isEmpty is true only for null or zero length, so a code of spaces is not
        // trimmed and is sent as typed.
        String strCoupon = edtCoupon.getText().toString();

        boolean cancel = false;
        focusView = null;

        // Check for a non-empty coupon.

        if (TextUtils.isEmpty(strCoupon))
        {
            edtCoupon.setError(getString(R.string.error_field_required));
            focusView = edtCoupon;
            cancel = true;
        }

        if (cancel)
        {
            focusView.requestFocus();
        }
        else
        {
            // The text is read again here; it has the same value as strCoupon.
            execValidateCoupon(edtCoupon.getText().toString());
        }
    }

    /**
     * coupon is final so that the Snackbar retry can resend the same code.
     */
    protected void execValidateCoupon(final String coupon)
    {
        ((MasterActivity)getActivity()).preparaDialog();

        WebService.getInstance().validateCoupon(coupon, new Callback<ResultCoupon>() {
            @Override
            public void onResponse(Call<ResultCoupon> call, Response<ResultCoupon> response) {

                try
                {
                    ((MasterActivity) getActivity()).amagaDialog();

                    // isSuccessful means an HTTP 2xx status; the body's own success flag is
                    // checked after it.
                    if (response.isSuccessful())
                    {
                        // Sumamos las monedas ganadas a la sesión del usuario
                        if (response.body().isSuccess()){

                            Log.v("PlayFulbet", "ResultCoupon POINTS: " + response.body().getPoints());

                            // The session total grows by the coupon's points, for example 500 plus
                            // 50 gives 550, before the action bar is redrawn.
                            PlayFulBetApplication.getCurrentUser().getSession().setPoints(PlayFulBetApplication.getCurrentUser().getSession().getPoints() + response.body().getPoints());

                            showResults(getString(R.string.congratulations), String.format(getString(R.string.coins_win),response.body().getPoints()));

                            ((HomeActivity) getActivity()).configuraActionBar();
                        } else {
                            // On a 2xx reply Retrofit leaves errorBody null, so showCouponError
                            // ends in its catch branch and shows the coupon_fail message.
                            showCouponError(response);
                        }
                    }
                    else
                    {
                        // Any non-null errorBody is a ResponseBody, so this amounts to a null
                        // check; without an error body nothing is shown.
                        if (response.errorBody() != null && response.errorBody() instanceof ResponseBody) {
                            showCouponError(response);
                        }
                    }

                }
                    catch (Exception ex){
                        // Exceptions from the reply handling are only printed; amagaDialog has
                        // already been called if the first line ran.
                        ex.printStackTrace();
                    }


            }

            private void showCouponError(Response<ResultCoupon> response) {

                try
                {
                    String result = response.errorBody().string();
                    JSONObject jObj = new JSONObject(result);

                    // An error body without an "error" key shows no dialog.
                    if (jObj.has("error"))
                    {
                        String code = jObj.getString("error");

                        // The code goes through two steps, from string to index and from index to
                        // message. For example, already_used gives 1 and then
                        // error_code_already_used; an unknown code stays -1 and gets the same text
                        // as unsuccessful.
                        int i = -1;

                        switch (code) {
                            case "invalid": i = 0; break;
                            case "already_used": i = 1; break;
                            case "welcome_only": i = 2; break;
                            case "cannot_use_event_coupon": i = 3; break;
                            case "unsuccessful": i = 4; break;
                        }
                        String strError;

                        switch (i)
                        {
                            case 0: strError = getString(R.string.error_code_invalid); break;
                            case 1: strError = getString(R.string.error_code_already_used); break;
                            case 2: strError = getString(R.string.error_code_welcome_only); break;
                            case 3: strError = getString(R.string.error_code_cannot_use_event_coupon); break;
                            case 4: strError = getString(R.string.error_code_unsuccessful); break;
                            default: strError = getString(R.string.error_code_unsuccessful); break;
                        }

                        showResults(getString(android.R.string.dialog_alert_title), strError);
                    }

                }
                catch (Exception e)
                {
                    // A body that cannot be read or is not JSON falls back to the generic
                    // coupon_fail message.
                    e.printStackTrace();

                    showResults(getString(android.R.string.dialog_alert_title), getString(R.string.coupon_fail));
                }

            }

            @Override
            public void onFailure(Call<ResultCoupon> call, Throwable t) {

                // The failure may come after the fragment has left its activity; then there is
                // nothing to show it on.
                if (getActivity() == null) return;
                ((MasterActivity) getActivity()).amagaDialog();
                // Android muestra el Snackbar en un Coordinador para animar la entrada y salida del
                // SnackBar.
                Snackbar retrySnackbar = Snackbar.make(getActivity().findViewById(R.id.coordinatorLayout), getString(R.string.error_conexion), Snackbar.LENGTH_INDEFINITE);

                // Al pulsar reintentar se vuelve a validar el cupón.
                retrySnackbar.setAction(R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        execValidateCoupon(coupon);
                    }
                });

                retrySnackbar.show();
            }
        });

    }

    private void showResults(String strTitle, String strText)
    {
        // The dialog has a title and a message and no buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(strTitle);
        builder.setMessage(strText);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
