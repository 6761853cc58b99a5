/*
 * Lets the user edit a profile passed in as the serialized "user" extra: avatar, background image,
 * country, time zone, birthday and a local notifications flag, plus a logout action. Country and
 * time zone lists load asynchronously and fill their rows when they arrive, and picks are held in
 * fields (chosen list positions, picked image URIs, new birthday string) rather than applied at
 * once. Leaving the screen through the home button or back runs UpdateUser, which decodes any
 * picked images to Base64 on a background thread and then sends all pending values in one update
 * call. The activity finishes with RESULT_OK or RESULT_CANCELED when that call answers.
 */
package com.jalvafen.mob;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import application.PlayFulBetApplication;
import application.TrackingContext;

import com.batch.android.Batch;
import com.galvedex.LogBZ;
import com.galvedex.images.RoundedImageView;
import com.facebook.login.LoginManager;
import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import model.Country;
import model.PlayFullBetError;
import model.Timezone;
import model.User;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.MasterActivity;
import utils.MasterActivitySecondLevel;

import webservices.WebService;

import widgets.PlayFulBetTextView;

public class EditProfileActivity extends MasterActivitySecondLevel {

    //VARIABLES
    private User user;
    /**
     * Remembers whether the avatar or the background was being picked, so that after a permission
     * grant the picker can be reopened for the same target.
     */
    private int currentRequest;

    /**
     * Request codes: the two image codes are passed to startActivityForResult and matched in
     * onActivityResult, and the permission code is matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS = 3333;
    private static final int REQUEST_AVATAR = 1111;
    private static final int REQUEST_BACKGROUND = 2222;
    /**
     * Set only by a successful pick in onActivityResult; a null URI means that image is left out
     * of the update.
     */
    private Uri newAvatarUri;
    private Uri newBackgroundUri;
    private ArrayList<Timezone> timezones;
    /**
     * Index into timezones, or -1 when nothing matched or was chosen; only a value above -1 sends
     * a time zone code on save.
     */
    private int currentTimezonePosition=-1;
    private SharedPreferences settings;
    private SwitchCompat disableNotifications;

    private ArrayList<Country> countries;
    /**
     * Stays -1 until the user picks from the country dialog, so an unchanged country is sent as
     * null even though the row shows the user's current country.
     */
    private int currentCountryPosition =-1;
    /**
     * Null unless the date picker was confirmed; holds "year-month-day" with a 1-based month and
     * no zero padding, for example "1990-5-7".
     */
    private String newBirthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);

        configuraActionBar();

        // getExtras() must be non-null here; without a "user" extra no rows or images are set up,
        // and the callbacks that read user are never installed.
        if (getIntent().getExtras().getSerializable("user") != null) {
            this.user = (User) getIntent().getExtras().getSerializable("user");
            loadOptionSettings();
            loadAvatarFondo();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home saves and closes via the update task; every item returns true, so no item falls
        // through to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                executeUpdateUserTask();
                break;

        }
        return true;
    }

    /**
     * Shows the current avatar and background from the user's URLs and wires each edit view to the
     * picker with its own request code.
     */
    private void loadAvatarFondo() {


        RoundedImageView avatar = findViewById(R.id.avatar);
        ImageLoader.getInstance().displayImage(user.getAvatar(), avatar);

        final View editAvatar = findViewById(R.id.editViewAvatar);

        editAvatar.setOnClickListener(view -> selectPhotoGallery(REQUEST_AVATAR));

        final View editWallpaper = findViewById(R.id.editViewWallpaper);

        editWallpaper.setOnClickListener(view -> selectPhotoGallery(REQUEST_BACKGROUND));

        ImageView wallpaper = findViewById(R.id.wallpaper);
        ImageLoader.getInstance().displayImage(user.getProfile_background(), wallpaper);
    }

    /**
     * Builds the rows in the order country, time zone, birthday, each followed by a gray line.
     * Rows are added straight away while their lists load in the background.
     */
    private void loadOptionSettings() {


        LinearLayout settingsContainer = findViewById(R.id.settings_container);

        final LinearLayout optionEditCountry = (LinearLayout) getLayoutInflater().inflate(R.layout.settings_info_cell, settingsContainer, false);
        // The row is filled only by the success callback, so it stays empty and unclickable if the
        // request fails.
        getCountries(optionEditCountry);
        settingsContainer.addView(optionEditCountry);

        View optionLine = getLayoutInflater().inflate(R.layout.gray_line_without_margin, settingsContainer, false);
        settingsContainer.addView(optionLine);

        final LinearLayout optionEditTimeZone = (LinearLayout) getLayoutInflater().inflate(R.layout.settings_info_cell, settingsContainer, false);
        getTimeZones(optionEditTimeZone);
        settingsContainer.addView(optionEditTimeZone);



        optionLine = getLayoutInflater().inflate(R.layout.gray_line_without_margin, settingsContainer, false);
        settingsContainer.addView(optionLine);

        final LinearLayout optionEditBirthday = (LinearLayout) getLayoutInflater().inflate(R.layout.settings_info_cell, settingsContainer, false);
        loadBirthday(optionEditBirthday);
        settingsContainer.addView(optionEditBirthday);


        optionLine = getLayoutInflater().inflate(R.layout.gray_line_without_margin, settingsContainer, false);
        settingsContainer.addView(optionLine);


        // The preferences are read before the switch state is set, since the listener below writes
        // into them.
        settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);

        disableNotifications = findViewById(R.id.editNotifications);
        // The listener is set before setChecked below, so the initial setChecked also writes the
        // stored value back; the key defaults to true when absent.
        disableNotifications.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("Notifications", isChecked);
                    editor.apply();
                });



        // disable notifications
        if (settings.getBoolean("Notifications", true))
            disableNotifications.setChecked(true);
        else
            disableNotifications.setChecked(false);


        final View logout = findViewById(R.id.settings_logout_text);

        // Logout signs out of Facebook, clears the Batch user identifier, stops sync, logs out the
        // current user and reports it, then routes to sign-in and tells other screens through the
        // local "broadcast_logout" broadcast.
        logout.setOnClickListener(view -> {
            LoginManager.getInstance().logOut();
            Batch.User.editor().setIdentifier(null).save();
            SyncController.getInstance().stopSync();
            PlayFulBetApplication.getCurrentUser().logout(MasterActivity.getActivity());
            TrackingContext.reportLogout();

            goSignInButtons();

            final Intent intent = new Intent("broadcast_logout");
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(EditProfileActivity.this);
            broadcastManager.sendBroadcast(intent);

        });

    }

    /**
     * Failure and error are ignored, leaving the country row untouched and with no click listener.
     */
    private void getCountries(final LinearLayout optionEditCountry) {
        WebService.getInstance().getCountries(getActivity(), new WebService.PlayFullBetCallBack<Country>() {
            @Override
            public void onSuccess(ArrayList<Country> result) {
                countries = result;
                loadCountries(optionEditCountry);

            }

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onError(PlayFullBetError playFullBetError) {
            }
        });
    }

    /**
     * The shown name comes from the user's ISO code through Locale, not from the fetched list; the
     * list feeds only the pick dialog.
     */
    private void loadCountries(final LinearLayout optionEditCountry) {
        PlayFulBetTextView camp = optionEditCountry.findViewById(R.id.option_title);
        camp.setText(getActivity().getString(R.string.editUserCountry));

        String country_code = user.getCountry_code();
        final PlayFulBetTextView info = optionEditCountry.findViewById(R.id.option_info);
        if (country_code != null) {
            info.setText(new Locale("", country_code).getDisplayCountry());
        }
        else {
            info.setText("-");
        }

        optionEditCountry.setOnClickListener(view -> openCountriesDialog(info));

    }

    /**
     * Shows the stored birthdate string as is, or "-" when it is null.
     */
    private void loadBirthday(final LinearLayout optionEditBirthday) {
        PlayFulBetTextView camp = optionEditBirthday.findViewById(R.id.option_title);
        camp.setText(getString(R.string.detallePremioFecha));

        final PlayFulBetTextView info = optionEditBirthday.findViewById(R.id.option_info);
        if (user.getUserInfo().getBirthdate() != null ) {
            info.setText(user.getUserInfo().getBirthdate());
        }
        else {
            info.setText("-");
        }

        optionEditBirthday.setOnClickListener(view -> {
            Calendar now = Calendar.getInstance();
            // The stored birthdate must be "year-month-day" with numeric parts; "1990-05-07"
            // splits into 1990, 5-1=4 (DatePicker months are 0-based) and 7. The dialog always
            // starts from the stored value, not from an earlier pick.
            if (user.getUserInfo().getBirthdate() != null ) {
                String[] birthdate = user.getUserInfo().getBirthdate().split("-");
                new DatePickerDialog(MasterActivity.getActivity(), (datePicker, callbackYear, callbackMonth, callbackDay) -> {
                    // The month is shifted back to 1-based, so picking 7 May 1990 gives
                    // "1990-5-7".
                    newBirthday = callbackYear + "-" + (callbackMonth+1) + "-" + callbackDay;
                    info.setText(newBirthday);
                },Integer.valueOf(birthdate[0]), Integer.valueOf(birthdate[1])-1, Integer.valueOf(birthdate[2])).show();
            }
            else {

                new DatePickerDialog(MasterActivity.getActivity(), (datePicker, callbackYear, callbackMonth, callbackDay) -> {
                    newBirthday = callbackYear + "-" + (callbackMonth + 1 ) + "-" + callbackDay;
                    info.setText(newBirthday);
                }, now.get(Calendar.YEAR) - 14, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


    }




    /**
     * Runs only after the time zone list has arrived. It selects the first entry whose name
     * contains the user's zone, which also sets currentTimezonePosition, so a matched zone is sent
     * on save even when unchanged.
     */
    private void loadTimeZones(final LinearLayout optionEditTimeZone) {
        PlayFulBetTextView camp = optionEditTimeZone.findViewById(R.id.option_title);
        camp.setText(getActivity().getString(R.string.editUserTimeZone));

        final PlayFulBetTextView info = optionEditTimeZone.findViewById(R.id.option_info);
        if (timezones != null)
        {
            String userTimeZone = user.getTime_zone();
            if (userTimeZone == null) {
                // IDs such as "UTC" have no region part
                String[] idParts = TimeZone.getDefault().getID().split("/");
                // For "Europe/Madrid" the search text becomes "Madrid"; for "UTC" it stays "UTC".
                userTimeZone = idParts.length > 1 ? idParts[1] : idParts[0];
            }

            for (int i = 0; i < timezones.size(); i++)
            {
                try
                {
                    Timezone z = timezones.get(i);
                    if (z.getName().contains(userTimeZone))
                    {
                        this.currentTimezonePosition=i;
                        info.setText(timezones.get(i).getName());
                        break;
                    }
                } catch (Exception ex ){
                    // Any exception ends the search, leaving the position at its previous value
                    // and the row text unset.
                    LogBZ.printStackTrace(ex);
                    break;
                }
            }
        }

        optionEditTimeZone.setOnClickListener(view -> openTimezoneDialog(info));

    }

    private void getTimeZones(final LinearLayout optionEditTimeZone) {
        WebService.getInstance().getTimezones(this, new WebService.PlayFullBetCallBack<Timezone>() {
            @Override
            public void onSuccess(final ArrayList<Timezone> result) {
                // amagaDialog is called on every outcome, success, failure and error alike.
                amagaDialog();
                timezones = result;
                loadTimeZones(optionEditTimeZone);

            }

            @Override
            public void onFailure(Exception e) {
                amagaDialog();
            }

            @Override
            public void onError(PlayFullBetError playFullBetError) {
                amagaDialog();
            }
        });
    }

    /**
     * Does nothing until the list has loaded. The checked item is currentTimezonePosition, so -1
     * shows no selection, and a tap stores the new index for the save step.
     */
    private void openTimezoneDialog(final PlayFulBetTextView info)
    {
        if (timezones != null) {
            AlertDialog.Builder alertadd = new AlertDialog.Builder(this);
            final String[] zones = new String[timezones.size()];
            for (int i = 0; i < timezones.size(); i++)
                zones[i] = timezones.get(i).getName();

            alertadd.setSingleChoiceItems(zones, currentTimezonePosition, (dialog, which) -> {
                currentTimezonePosition =which;
                info.setText(zones[which]);
                dialog.dismiss();
            });
            alertadd.create().show();
        }
    }

    /**
     * Same scheme as the time zone dialog, with the chosen index kept in currentCountryPosition
     * for the save step.
     */
    private void openCountriesDialog(final PlayFulBetTextView info)
    {
        if (countries != null) {
            AlertDialog.Builder alertadd = new AlertDialog.Builder(this);
            final String[] names = new String[countries.size()];
            for (int i = 0; i < countries.size(); i++)
                names[i] = countries.get(i).getName();

            alertadd.setSingleChoiceItems(names, currentCountryPosition, (dialog, which) -> {
                currentCountryPosition =which;
                info.setText(names[which]);
                dialog.dismiss();
            });
            alertadd.create().show();
        }
    }


    /**
     * Back does not close the screen directly; the update task finishes the activity once the
     * server answers.
     */
    @Override
    public void onBackPressed() {
        executeUpdateUserTask();
    }

    private void executeUpdateUserTask() {
        new UpdateUser().execute();
    }

    private void selectPhotoGallery(int request) {
        currentRequest = request;
        // Needs READ_EXTERNAL_STORAGE from API 23 upward. When the system advises a rationale, the
        // user is sent to the app's settings screen instead of being asked again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Snackbar.make(findViewById(R.id.settings_layout), getString(R.string.error_permission), Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.action_settings, view ->{
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                        }).show();
            }
            else
            {
                // The answer arrives in onRequestPermissionsResult, which reopens the picker for
                // currentRequest if granted.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
            }
        }
        else
        {


            Intent getContentIntent;

            // ACTION_OPEN_DOCUMENT exists from KitKat on; older versions fall back to
            // ACTION_GET_CONTENT.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            {
                getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getContentIntent.setType("image/*");
            }
            else
            {
                getContentIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
                getContentIntent.setType("image/*");
            }

            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");


            // The chooser lists the document or content picker and adds the gallery's ACTION_PICK
            // as an extra option; the request code tells onActivityResult which image was picked.
            Intent chooserIntent = Intent.createChooser(getContentIntent, this.getString(R.string.select_image));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});


            startActivityForResult(chooserIntent, request);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode)
        {
            case REQUEST_PERMISSIONS:
                // An empty result array, which can happen when the request is interrupted, is
                // treated like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    selectPhotoGallery(currentRequest);
                else
                {

                    Snackbar.make(findViewById(R.id.settings_layout), getString(R.string.error_permission), Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.action_settings, view ->{

                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);

                            }).show();
                }
                break;
            default:super.onRequestPermissionsResult(requestCode, permissions, grantResults);break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick keeps the earlier selection. Only the URI is kept here; the image is
        // decoded when saving.
        if (requestCode == REQUEST_BACKGROUND && resultCode == Activity.RESULT_OK)
        {
            ImageView background = findViewById(R.id.wallpaper);
            background.setImageURI(data.getData());

            newBackgroundUri = data.getData();
        }
        else if (requestCode == REQUEST_AVATAR && resultCode == Activity.RESULT_OK)
        {
            RoundedImageView avatar = findViewById(R.id.avatar);
            avatar.setImageURI(data.getData());

            newAvatarUri = data.getData();
        }
    }

    /**
     * Opens the URI read-only, decodes the whole image at full size and closes the descriptor. It
     * may return null if the data cannot be decoded, and it throws IOException, for example when
     * the URI cannot be opened.
     */
    private Bitmap getBitmapFromUri(Uri uri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor =
                getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }


    /**
     * Runs the image decoding off the UI thread, then sends the update from onPostExecute on the
     * UI thread. Each execute needs a new instance, as executeUpdateUserTask creates.
     */
    private class UpdateUser extends AsyncTask<Void, Void, Void> {

        /**
         * Stay null when no image was picked or decoding threw, which leaves that image out of the
         * update.
         */
        String avatarString = null;
        String backgroundString = null;

        protected void onPreExecute() {
            super.onPreExecute();

            //CREAR DIALOG
            preparaDialog();


        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each image is handled on its own, so a failure with one still lets the other be
            // sent.
            if (newAvatarUri != null)
            {
                try {
                    Bitmap image = getBitmapFromUri(newAvatarUri);
                    avatarString = WebService.getInstance().bitmapToBase64(image);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (newBackgroundUri != null)
            {
                try {
                    Bitmap image = getBitmapFromUri(newBackgroundUri);
                    backgroundString = WebService.getInstance().bitmapToBase64(image);
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            // Unchosen fields go as null; for example, with currentCountryPosition at -1 the
            // country code is null.
            String timezone = null;
            if (currentTimezonePosition > -1 && timezones!=null)
                timezone = timezones.get(currentTimezonePosition).getCode();

            String country_code = null;
            if (currentCountryPosition > -1 && countries!=null)
                country_code = countries.get(currentCountryPosition).getCode();

            WebService.getInstance().updateUserNew(avatarString, backgroundString, timezone, country_code,newBirthday, new Callback<JSONObject>() {
                @Override
                public void onResponse(final Call<JSONObject> call, final Response<JSONObject> response) {
                    try {
                        amagaDialog();
                        // Success and failure both finish the activity, with RESULT_OK or
                        // RESULT_CANCELED for the caller.
                        if (response.isSuccessful()) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            // If reading the error body throws, the catch below runs and the
                            // toast, setResult and finish calls after it are skipped.
                            Log.v("PlayFulbet", response.errorBody().string());
                            createToast();
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    amagaDialog();
                    createToast();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        }
    }

    /**
     * Shows the generic save-error message used by both failure paths of the update.
     */
    private void createToast()
    {
        Toast.makeText(this, R.string.error_save_data, Toast.LENGTH_SHORT).show();
    }
}
