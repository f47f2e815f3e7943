/*
 * Collects a passenger's morning and evening commute, each as a centre time plus a plus-or-minus
 * range in minutes, and stores them as start and end windows in the registration info from
 * getInfo(). onCreate builds the range labels and wires the views and pickers. setCurrentState
 * then rebuilds the centre and range from any stored window, and writeInputsIntoUserInfo writes
 * the shown values back; finish repeats that write. Next either submits a new commute and opens
 * card selection, or changes an existing one and opens the summary screen, depending on
 * isChangingCommute. An unchanged first submission shows a blurred confirmation, and its OK result
 * returns through onActivityResult.
 */
package com.melnoren.android.UI.Activity.Registration.Passenger;

import static com.melnoren.android.API.CPAAPIConstants.RANGES_MINUTES;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.Input.SkipCreditCardInputModel;
import com.melnoren.android.API.Utils.AlertDialogBuilder;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.API.Utils.DateTimeFormatter;
import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.UI.Activity.Blurred.BlurredDialogActivity;
import com.melnoren.android.UI.Activity.SelectCreditCardActivity;
import com.melnoren.android.UI.Model.RegistrationActivity;
import com.melnoren.android.UI.ProgressDialogShower;
import com.melnoren.android.UI.Widget.CPATimePickerDialog;
import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;

public class PassengerCommuteTimesActivity extends RegistrationActivity implements View.OnClickListener {
    /**
     * -1 means no range has been chosen yet; the range dialogs clamp it with Math.max, so the
     * first option is preselected in that case.
     */
    int morningRangeIndex = -1;
    int eveningRangeIndex = -1;
    /**
     * Only used to record whether the later credit-card step may be skipped.
     */
    DataStorage ds;
    TextView morningTextView;
    TextView morningRangeTextView;
    TextView eveningTextView;
    TextView eveningRangeTextView;
    CPATimePickerDialog morningPicker;
    CPATimePickerDialog eveningPicker;
    /**
     * The half-width in minutes of the window around the centre time; it is set from
     * RANGES_MINUTES or falls back to 10.
     */
    int morningRange;
    int eveningRange;
    /**
     * Centre times as HHMM integers, such as 830 for 8:30 or 1800 for 18:00, matching the defaults
     * in setCurrentState.
     */
    int timeMorning;
    int timeEvening;
    /**
     * Stays false until a picker sets a time or the alert returns OK. While it is false,
     * commuteTimes prompts instead of submitting.
     */
    boolean timesChanged = false;
    /**
     * Index i holds the label for RANGES_MINUTES[i], so the index a range dialog returns maps
     * straight back to a minute value.
     */
    String[] stringRanges;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commute_times_passenger_activity);
        ds = DataStorage.getInstance();
        stringRanges = new String[RANGES_MINUTES.length];
        for (int i = 0; i < RANGES_MINUTES.length; i++) {
            stringRanges[i] = String.format(getString(R.string.cpa_range_time_text_format), RANGES_MINUTES[i]);
        }
        // initialize must run before setCurrentState, which writes into the views it looks up.
        // writeInputsIntoUserInfo reads those views back, so it comes last and pushes the defaults
        // or rebuilt values into the info at once.
        initialize();
        setCurrentState();
        setHomeButtonVisibility(true);
        writeInputsIntoUserInfo();
    }

    void initialize() {
        morningTextView = (TextView)findViewById(R.id.morningEditText);
        morningTextView.setOnClickListener(this);
        morningRangeTextView = (TextView)findViewById(R.id.morningRange);
        morningRangeTextView.setOnClickListener(this);
        eveningTextView = (TextView)findViewById(R.id.eveningEditText);
        eveningTextView.setOnClickListener(this);
        eveningRangeTextView = (TextView)findViewById(R.id.eveningRange);
        eveningRangeTextView.setOnClickListener(this);

        findViewById(R.id.nextButton).setOnClickListener(this);

        // The listener only changes the label, as H:MM with zero-padded minutes (7:05, for
        // example); timeMorning is parsed from that text later in writeInputsIntoUserInfo. Setting
        // timesChanged means commuteTimes will submit without asking again.
        morningPicker = new CPATimePickerDialog(this,
                8,30,
                11,59,
                5,0,
                new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                timesChanged = true;
                morningPicker.dismiss();
                morningTextView.setText(CPAUtils.format("%d:%02d", hourOfDay, minute));
            }
        });

        eveningPicker = new CPATimePickerDialog(this,
                18,0,
                23,0,
                13,0,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        timesChanged = true;
                        eveningPicker.dismiss();
                        eveningTextView.setText(CPAUtils.format("%d:%02d", hourOfDay, minute));
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns from the blurred alert opened by commuteTimes. OK counts as confirming the
        // unchanged times, so the flag is set before retrying, and the retry submits instead of
        // prompting again.
        if (requestCode == BlurredDialogActivity.BLURRED_ALERT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            timesChanged = true;
            commuteTimes();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextButton:
                // Copies the labels into the info first, so both request paths send what the
                // screen currently shows.
                writeInputsIntoUserInfo();
                if (!isChangingCommute)
                    commuteTimes();
                else
                    changeCommute();
                break;
            case R.id.morningEditText:
                morningPicker.show();
                break;
            case R.id.eveningEditText:
                eveningPicker.show();
                break;
            case R.id.morningRange:
                // Picking an item stores both the index and its minute value and refreshes the
                // label. Cancelling the dialog leaves the earlier range in place.
                new AlertDialog.Builder(this).setSingleChoiceItems(stringRanges, Math.max(0, morningRangeIndex), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        morningRangeIndex = which;
                        morningRange = RANGES_MINUTES[which];
                        morningRangeTextView.setText(String.format(getString(R.string.cpa_range_time_text_format), morningRange));
                        dialog.dismiss();
                    }
                }).create().show();
                break;
            case R.id.eveningRange:
                new AlertDialog.Builder(this).setSingleChoiceItems(stringRanges, Math.max(0, eveningRangeIndex), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eveningRangeIndex = which;
                        eveningRange = RANGES_MINUTES[which];
                        eveningRangeTextView.setText(String.format(getString(R.string.cpa_range_time_text_format), eveningRange));
                        dialog.dismiss();
                    }
                }).create().show();
                break;
        }
    }


    void commuteTimes() {
        // With nothing edited, the user is asked to confirm; the answer comes back through
        // onActivityResult, not through this method.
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
            // The progress dialog is closed before the second request. A failed skip check is
            // treated as "cannot skip", and either way the user moves on to card selection.
            ApiHelper.userPassengerCommuteSetUpRequest(this, getInfo(), new TypedCallback<BaseInputModel>() {
                @Override
                public void onRequestComplete(boolean success, BaseInputModel result, String message) {
                    ProgressDialogShower.dismiss();
                    if (success) {
                        MixpanelHelper.trackEvent("pax_timings");
                        ApiHelper.checkCanSkipCreditCard(new TypedCallback<SkipCreditCardInputModel>() {
                            @Override
                            public void onRequestComplete(boolean success, SkipCreditCardInputModel result, String message) {
                                if (success)
                                    ds.setCanSkipCreditCard(result.isSkip());
                                else
                                    ds.setCanSkipCreditCard(false);
                                startActivity(new Intent(PassengerCommuteTimesActivity.this, SelectCreditCardActivity.class));
                            }
                        });
                    } else {
                        Toast.makeText(PassengerCommuteTimesActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Sends the edited commute for an existing user. On success it blurs this screen, and then
     * YallahActivity uses that blur as its background.
     */
    void changeCommute() {
        ProgressDialogShower.show(this);
        ApiHelper.userPassengerChangeCommuteRequest(getInfo(), new TypedCallback<BaseInputModel>() {
            @Override
            public void onRequestComplete(boolean success, BaseInputModel result, String message) {
                ProgressDialogShower.dismiss();
                if (success) {
                    MixpanelHelper.trackEvent("change_my_commute");
                    BlurBehind.getInstance().execute(PassengerCommuteTimesActivity.this, new OnBlurCompleteListener() {
                        @Override
                        public void onBlurComplete() {
                            Intent intent = new Intent(PassengerCommuteTimesActivity.this, YallahActivity.class);
                            // Turns off the default transition so the fade set by
                            // overridePendingTransition is the only animation.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                        }
                    });
                } else {
                    Toast.makeText(PassengerCommuteTimesActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Each window is the centre plus or minus the range, done in minutes and turned back into
     * HHMM. For example, centre 830 is 510 minutes; with a range of 10 that gives 500 and 520
     * minutes, which is 820 to 840. The % 2400 folds any HHMM value of 2400 or more back below
     * 2400.
     */
    void writeInputsIntoUserInfo() {
        timeMorning = DateTimeFormatter.getIntTime(morningTextView.getText().toString());
        timeEvening = DateTimeFormatter.getIntTime(eveningTextView.getText().toString());
        getInfo()
                .setTimeMorningStart(DateTimeFormatter.getIntTime(DateTimeFormatter.intTimeInMinutes(timeMorning) - morningRange) % 2400)
                .setTimeMorningEnd(DateTimeFormatter.getIntTime(DateTimeFormatter.intTimeInMinutes(timeMorning) + morningRange) % 2400)
                .setTimeEveningStart(DateTimeFormatter.getIntTime(DateTimeFormatter.intTimeInMinutes(timeEvening) - eveningRange) % 2400)
                .setTimeEveningEnd(DateTimeFormatter.getIntTime(DateTimeFormatter.intTimeInMinutes(timeEvening) + eveningRange) % 2400);
    }

    @Override
    public void finish() {
        // Saves the shown values on any exit, such as going back, so they stay in the shared info.
        writeInputsIntoUserInfo();
        super.finish();
    }

    /**
     * Restores the screen from the stored windows. If the info is missing or any bound is 0, it
     * uses 10-minute ranges and centres of 8:30 and 18:00. A bound of 0:00 is therefore read as
     * unset.
     */
    void setCurrentState() {
        UserInfo info = getInfo();
        if (info == null ||
                info.getTimeMorningStart() == 0 ||
                info.getTimeMorningEnd() == 0 ||
                info.getTimeEveningStart() == 0 ||
                info.getTimeEveningEnd() == 0) {
            morningRange = 10;
            morningRangeIndex = CPAUtils.getIndexInArray(RANGES_MINUTES, morningRange);
            eveningRange = 10;
            eveningRangeIndex = CPAUtils.getIndexInArray(RANGES_MINUTES, morningRange);
            timeMorning = 830;
            timeEvening = 1800;
        } else {
            // The centre is the midpoint of start and end in minutes, and the range is the
            // distance from end to centre. For 820 to 840 that is (520 + 500) / 2 = 510, so the
            // centre is 830 and the range is 10. Integer division rounds an odd sum down.
            int morningMinutes = (DateTimeFormatter.intTimeInMinutes(info.getTimeMorningEnd()) + DateTimeFormatter.intTimeInMinutes(info.getTimeMorningStart())) / 2;
            morningRange = Math.abs(DateTimeFormatter.intTimeInMinutes(info.getTimeMorningEnd()) - morningMinutes);
            morningRangeIndex = CPAUtils.getIndexInArray(RANGES_MINUTES, morningRange);
            // A width not found in RANGES_MINUTES gives -1 and falls back to the 10-minute range.
            if (morningRangeIndex == -1) {
                morningRange = 10;
                morningRangeIndex = CPAUtils.getIndexInArray(RANGES_MINUTES, morningRange);
            }
            timeMorning = DateTimeFormatter.getIntTime(morningMinutes);
            int eveningMinutes = (DateTimeFormatter.intTimeInMinutes(info.getTimeEveningStart()) + DateTimeFormatter.intTimeInMinutes(info.getTimeEveningEnd())) / 2;
            eveningRange = Math.abs(DateTimeFormatter.intTimeInMinutes(info.getTimeEveningEnd()) - eveningMinutes);
            eveningRangeIndex = CPAUtils.getIndexInArray(RANGES_MINUTES, eveningRange);
            if (eveningRangeIndex == -1) {
                eveningRange = 10;
                eveningRangeIndex = CPAUtils.getIndexInArray(RANGES_MINUTES, eveningRange);
            }
            timeEvening = DateTimeFormatter.getIntTime(eveningMinutes);
        }
        // These labels are the source that writeInputsIntoUserInfo parses, so the text format has
        // to round-trip through DateTimeFormatter.getIntTime.
        morningTextView.setText(DateTimeFormatter.getTime(timeMorning));
        morningRangeTextView.setText(String.format(getString(R.string.cpa_range_time_text_format), morningRange));
        eveningTextView.setText(DateTimeFormatter.getTime(timeEvening));
        eveningRangeTextView.setText(String.format(getString(R.string.cpa_range_time_text_format), eveningRange));
    }
}
