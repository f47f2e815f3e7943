/*
 * Collects a driver's weekly commute days and morning and evening times, during registration or a
 * commute change, and sends them to the server. Two checkbox groups keep the seven day boxes and
 * the preset boxes in step, and a separate all-week box is toggled through onClick. Every change
 * and every finish copies the inputs into getInfo(): times become H*100+M integers and days become
 * a seven-character 0/1 string from Sunday to Saturday. setCurrentState reads these values back on
 * create. The next button validates, then calls setUpCommute for a new commute, which asks for
 * confirmation while timesChanged is false, or changeCommute when isChangingCommute is set.
 */
package com.melnoren.android.UI.Activity.Registration.Driver;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Utils.AlertDialogBuilder;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.UI.Activity.Blurred.BlurredDialogActivity;
import com.melnoren.android.UI.Model.RegistrationActivity;
import com.melnoren.android.UI.ProgressDialogShower;
import com.melnoren.android.UI.Widget.CPATimePickerDialog;
import com.melnoren.android.UI.Widget.CheckBoxGroup;

public class DriverCommuteTimesActivity extends RegistrationActivity implements View.OnClickListener {

    DataStorage ds;

    /**
     * Day boxes in Sunday-first order, which is the same order parseCheckedWeek and
     * setCurrentState use for the days string.
     */
    CheckBox sunday, monday, tuesday, wednesday, thusday, friday, saturday;
    /**
     * The first two boxes belong to baseCheckBoxGroup, while allWeekRadioButton is outside both
     * groups and is driven by onClick and the week group's listener.
     */
    CheckBox sunThurRadioButton, satThurRadioButton, allWeekRadioButton;
    TextView  morningEditText, eveningEditText;
    CheckBoxGroup weekCheckBoxGroup, baseCheckBoxGroup;

    /**
     * Built once in initialize and reused; each picker's callback sets timesChanged and writes its
     * time into the matching text view.
     */
    CPATimePickerDialog morningPicker, eveningPicker;

    String TAG_LOG = "DriverCommuteTimesActivity";
    /**
     * Set only by a time picker or by the alert's OK result. While it is false, setUpCommute shows
     * an alert instead of sending.
     */
    boolean timesChanged = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commute_times_driver_activity);
        ds = DataStorage.getInstance();
        initialize();
        setHomeButtonVisibility(true);
        setCurrentState();
    }

    /**
     * Must run after setContentView, because every findViewById and both CheckBoxGroup
     * constructors look up views in the inflated layout.
     */
    void initialize() {
        baseCheckBoxGroup = new CheckBoxGroup(this, R.id.sun_ther_radioButton, R.id.sat_thur_radioButton);
        weekCheckBoxGroup = new CheckBoxGroup(this, false, R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thusday, R.id.friday, R.id.saturday);

        sunday = (CheckBox) findViewById(R.id.sunday);
        monday = (CheckBox) findViewById(R.id.monday);
        tuesday = (CheckBox) findViewById(R.id.tuesday);
        wednesday = (CheckBox) findViewById(R.id.wednesday);
        thusday = (CheckBox) findViewById(R.id.thusday);
        friday = (CheckBox) findViewById(R.id.friday);
        saturday = (CheckBox) findViewById(R.id.saturday);

        sunThurRadioButton = (CheckBox) findViewById(R.id.sun_ther_radioButton);
        satThurRadioButton = (CheckBox) findViewById(R.id.sat_thur_radioButton);
        allWeekRadioButton = (CheckBox) findViewById(R.id.allWeekRadioButton);
        allWeekRadioButton.setOnClickListener(this);

        baseCheckBoxGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the current inputs into getInfo() before the presets below rewrite the day
                // boxes.
                writeInputsIntoUserInfo();
                // Choosing a preset always clears the all-week choice.
                allWeekRadioButton.setChecked(false);
                // The Sunday-through-Thursday preset gives the days string 1111100.
                if (sunThurRadioButton.isChecked()) {
                    sunday.setChecked(true);
                    monday.setChecked(true);
                    tuesday.setChecked(true);
                    wednesday.setChecked(true);
                    thusday.setChecked(true);
                    friday.setChecked(false);
                    saturday.setChecked(false);


                }
                // The Saturday-through-Thursday preset checks Sunday to Thursday plus Saturday and
                // leaves Friday off, giving 1111101.
                if (satThurRadioButton.isChecked()) {
                    sunday.setChecked(true);
                    monday.setChecked(true);
                    tuesday.setChecked(true);
                    wednesday.setChecked(true);
                    thusday.setChecked(true);
                    friday.setChecked(false);
                    saturday.setChecked(true);
                }
            }
        });

        weekCheckBoxGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                writeInputsIntoUserInfo();
                // The all-week box mirrors whatever checked state the week group reports.
                allWeekRadioButton.setChecked(weekCheckBoxGroup.isChecked());
                // A preset stays checked only while Monday to Thursday are on and Friday is off;
                // Sunday then decides whether any preset applies and Saturday picks which one.
                // Example: Sunday to Thursday on and Saturday off checks sunThur and clears
                // satThur, while Sunday off clears both.
                if (
                        monday.isChecked() &&
                        tuesday.isChecked() &&
                        wednesday.isChecked() &&
                        thusday.isChecked() &&
                        !friday.isChecked()) {
                    satThurRadioButton.setChecked(saturday.isChecked() && sunday.isChecked());
                    sunThurRadioButton.setChecked(!saturday.isChecked() && sunday.isChecked());
                } else {
                    baseCheckBoxGroup.setChecked(false);
                }
            }
        });

        morningEditText = (TextView) findViewById(R.id.morningEditText);
        morningEditText.setOnClickListener(this);
        eveningEditText = (TextView) findViewById(R.id.eveningEditText);
        eveningEditText.setOnClickListener(this);
        findViewById(R.id.nextButton).setOnClickListener(this);

        //Time picking
        morningPicker = new CPATimePickerDialog(this, 8, 30, 11, 0, 5, 0,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hoursOfDay, int minuteOfHour) {
                        timesChanged = true;
                        morningPicker.dismiss();
                        // Formats hours with two-digit minutes, so 8 and 5 become "8:05", the form
                        // writeInputsIntoUserInfo parses by removing the colon.
                        morningEditText.setText(CPAUtils.format("%d:%02d", hoursOfDay, minuteOfHour));
                    }
                }
        );

        // Same pattern as the morning picker, but it fills the evening text view.
        eveningPicker = new CPATimePickerDialog(this, 18, 0, 24, 0, 13, 0,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hoursOfDay, int minuteOfHour) {
                        timesChanged = true;
                        eveningPicker.dismiss();
                        eveningEditText.setText(CPAUtils.format("%d:%02d", hoursOfDay, minuteOfHour));
                    }
                }
        );

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The blurred alert's RESULT_OK counts as confirming the times, so setUpCommute sends
        // instead of alerting again.
        if (requestCode == BlurredDialogActivity.BLURRED_ALERT_REQUEST_CODE && resultCode == RESULT_OK) {
            timesChanged = true;
            setUpCommute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextButton:
                // Times are checked before days, so when both are missing only the times message
                // appears.
                if (!checkTimes()) {
                    Toast.makeText(this, "Please, select times of your commute", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!checkDays()) {
                    Toast.makeText(this, "Please, select days of your commute", Toast.LENGTH_LONG).show();
                    return;
                }
                // Copies the latest inputs into getInfo() so the request below sends what is on
                // screen.
                writeInputsIntoUserInfo();

                // isChangingCommute is inherited; only the new-commute path goes through the
                // timesChanged confirmation.
                if (!isChangingCommute) {
                    setUpCommute();
                } else {
                    changeCommute();
                }
                break;
            case R.id.morningEditText:
                morningPicker.show();
                break;
            case R.id.eveningEditText:
                eveningPicker.show();
                break;
            case R.id.allWeekRadioButton:
                // Clears the presets first so they cannot stay checked alongside all-week.
                baseCheckBoxGroup.setChecked(false);
                // Inverts the week group's checked state and copies the result to the all-week box
                // so the two agree.
                weekCheckBoxGroup.setChecked(!weekCheckBoxGroup.isChecked());
                allWeekRadioButton.setChecked(weekCheckBoxGroup.isChecked());
                break;
        }
    }


    /**
     * Sends the first-time commute setup. Until timesChanged is true it only shows the blurred
     * confirmation alert; a RESULT_OK from that alert returns through onActivityResult, which sets
     * the flag and calls this method again to send. The progress dialog is dismissed in the
     * callback before either outcome is handled.
     */
    void setUpCommute() {

        if (!timesChanged) {
            AlertDialogBuilder.blurredAlert(
                    this,
                    null,
                    getString(R.string.times_not_changed_alert_message),
                    getString(R.string.button_text_yes),
                    getString(R.string.button_text_change)
            );
        } else {

            ProgressDialogShower.show(this);
            ApiHelper.userDriverCommuteSetUpRequest(this, getInfo(), new TypedCallback<BaseInputModel>() {
                @Override
                public void onRequestComplete(boolean success, BaseInputModel result, String message) {
                    ProgressDialogShower.dismiss();
                    if (success) {
                        MixpanelHelper.trackEvent("driver_timings");

                        Intent intent = new Intent(DriverCommuteTimesActivity.this, SelectionCarPictureActivity.class);
                        // CLEAR_TASK together with NEW_TASK clears the current task, so pressing
                        // back on the car-picture screen does not return to these registration
                        // screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        // On failure the user stays on this screen with the server message and can
                        // press next again.
                        Toast.makeText(DriverCommuteTimesActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Sends the edited commute without the timesChanged confirmation; on success a new session is
     * started from the active session info.
     */
    void changeCommute() {
        ProgressDialogShower.show(this);
        ApiHelper.userDriverChangeCommuteRequest(getInfo(), new TypedCallback<BaseInputModel>() {
            @Override
            public void onRequestComplete(boolean success, BaseInputModel result, String message) {
                ProgressDialogShower.dismiss();
                if (success) {
                    MixpanelHelper.trackEvent("change_my_commute");

                    SessionManager.startNewSession(DriverCommuteTimesActivity.this, SessionManager.getActiveSessionInfo());
                } else {
                    Toast.makeText(DriverCommuteTimesActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Both text views start empty and are filled only by a picker or by setCurrentState, so
     * non-empty text means a time is present.
     */
    boolean checkTimes() {
        return !morningEditText.getText().toString().isEmpty() && !eveningEditText.getText().toString().isEmpty();
    }

    boolean checkDays() {
        return sunday.isChecked() || monday.isChecked() || tuesday.isChecked() || wednesday.isChecked() ||
                thusday.isChecked() || friday.isChecked() || saturday.isChecked();
    }

    void writeInputsIntoUserInfo() {
        // times not picked yet, nothing to parse
        if (!checkTimes()) {
            // In that case the days are not saved either.
            return;
        }
        // Turns "H:MM" text into an integer by dropping the colon, so "18:30" becomes 1830 and
        // "8:05" becomes 805; setCurrentState reverses this with /100 and %100.
        int timeMorning = Integer.parseInt(morningEditText.getText().toString().replace(":", ""));
        int timeEvening = Integer.parseInt(eveningEditText.getText().toString().replace(":", ""));

        String daysOfWeek = parseCheckedWeek();

        getInfo().setTimeMorning(timeMorning).setTimeEvening(timeEvening).setDaysOfWeek(daysOfWeek);
    }

    /**
     * Builds seven characters, Sunday first, with '1' for each checked box: Monday to Friday gives
     * "0111110".
     */
    String parseCheckedWeek() {
        return getIntChar(sunday.isChecked()) + getIntChar(monday.isChecked()) + getIntChar(tuesday.isChecked()) +
                getIntChar(wednesday.isChecked()) + getIntChar(thusday.isChecked()) + getIntChar(friday.isChecked()) +
                getIntChar(saturday.isChecked());
    }

    String getIntChar(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * Saves the inputs on every exit, including back navigation, so setCurrentState can restore
     * them when the screen is opened again.
     */
    @Override
    public void finish() {
        writeInputsIntoUserInfo();
        super.finish();
    }

    /**
     * Restores the screen from getInfo(). Nothing is restored unless the days are set and both
     * times are non-zero, and the days string needs at least seven characters. Example: a stored
     * 830 is shown as "8:30" through 830/100 and 830%100.
     */
    void setCurrentState()
    {
        if(getInfo().getDaysOfWeek() == null || getInfo().getTimeMorning() == 0 || getInfo().getTimeEvening() == 0)
        {
            Log.i(TAG_LOG, "texfild not filled, before");
            return;
        }
        Log.i(TAG_LOG, "getInfo().getDaysOfWeek() not null");
        getInfo().getDaysOfWeek().length();
        Log.i(TAG_LOG, "!!!!!!!!!!!!!!");
        sunday.setChecked(getInfo().getDaysOfWeek().charAt(0) == '1');
        monday.setChecked(getInfo().getDaysOfWeek().charAt(1) == '1');
        tuesday.setChecked(getInfo().getDaysOfWeek().charAt(2) == '1');
        wednesday.setChecked(getInfo().getDaysOfWeek().charAt(3) == '1');
        thusday.setChecked(getInfo().getDaysOfWeek().charAt(4) == '1');
        friday.setChecked(getInfo().getDaysOfWeek().charAt(5) == '1');
        saturday.setChecked(getInfo().getDaysOfWeek().charAt(6) == '1');

        morningEditText.setText(String.format("%d:%02d", getInfo().getTimeMorning()/100,getInfo().getTimeMorning()%100));
        eveningEditText.setText(String.format("%d:%02d", getInfo().getTimeEvening()/100,getInfo().getTimeEvening()%100));
        // Only these three exact strings check a preset box; any other mix of days leaves all
        // presets unchecked.
        if(getInfo().getDaysOfWeek().equals("1111111"))
        {
            allWeekRadioButton.setChecked(true);
        }
        else if(getInfo().getDaysOfWeek().equals("1111101"))
        {
            satThurRadioButton.setChecked(true);
        }

        else if(getInfo().getDaysOfWeek().equals("1111100"))
        {
            sunThurRadioButton.setChecked(true);
        }
    }
}
