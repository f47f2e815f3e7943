/*
 * Base activity for dialogs drawn over a blurred background. onCreate paints the blur, calls
 * createDialog and shows what it returns, and subclasses override createDialog to supply their own
 * layout. The default createDialog fills a generic layout from intent extras keyed by the public
 * constants. It reports the chosen button to the caller through setResult. The dialog and view
 * fields are shared with subclasses, which fill them through initialize and dismiss dialog in
 * their handlers. finish adds a fade transition to every close path.
 */
package com.melnoren.android.UI.Activity.Blurred;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnoren.android.R;
import com.faradaj.blurbehind.BlurBehind;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BlurredDialogActivity extends Activity {

    public static final String POSITIVE = "positiveText";
    public static final String NEGATIVE = "negativeText";
    public static final String MESSAGE = "message";
    public static final String TITLE = "title";
    public static final String IMAGE_RES_ID = "image_res_id";
    public static final int BLURRED_ALERT_REQUEST_CODE = 13;
    public static final String CANCELABLE = "cancelable";
    public static final String OPTIONS = "options";
    public static final String LAYOUT_RES_ID = "res_id";
    static final String LOG_TAG = "BlurredDialogActivity";
    /**
     * Assigned in onCreate from createDialog's result. The click handlers created inside
     * createDialog read it only when clicked, by which time it is set.
     */
    AlertDialog dialog;
    ImageView image;
    TextView message;
    TextView negative;
    TextView title;
    TextView positive;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blurred_activity);
        // Resource id 0 means no window animation, so the blurred background appears at once.
        getWindow().setWindowAnimations(0);
        // The BlurBehind library paints this activity's background as a blur with a white filter
        // at alpha 80.
        BlurBehind.getInstance()
                .withAlpha(80)
                .withFilterColor(Color.WHITE)
                .setBackground(this);

        dialog = createDialog();
        // Without the default dim, the blurred background shows at its set brightness instead of
        // being darkened further.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();


    }

    /**
     * Binds the generic layout's views by id. A view missing from root leaves its field null.
     * Subclasses override this to bind their own views.
     */
    void initialize(View root) {
        positive = (TextView) root.findViewById(R.id.positive);
        negative = (TextView) root.findViewById(R.id.negative);
        title = (TextView) root.findViewById(R.id.title);
        image = (ImageView) root.findViewById(R.id.image);
        message = (TextView) root.findViewById(R.id.message);
        positive = (TextView) root.findViewById(R.id.positive);
        negative = (TextView) root.findViewById(R.id.negative);
    }

    /**
     * Each null text extra hides its view. Positive reports RESULT_OK, while negative and cancel
     * report RESULT_CANCELED, each with resultIntent, then dismiss and finish. Without extras the
     * dialog gets no view, but the cancel listener is still set.
     */
    protected AlertDialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        Bundle extras = getIntent().getExtras();

        // The result carries the launching action and, when extras exist, the OPTIONS bundle, so
        // onActivityResult gets them back for any button.
        final Intent resultIntent = new Intent();
        resultIntent.setAction(getIntent().getAction());
        if (extras != null) {
            resultIntent.putExtra(OPTIONS, extras.getBundle(OPTIONS));
            View root = View.inflate(this, R.layout.default_dialog_layout, null);

            initialize(root);

            if (extras.getString(TITLE) == null) title.setVisibility(View.GONE);
            else title.setText(extras.getString(TITLE));

            if (extras.getString(MESSAGE) == null) message.setVisibility(View.GONE);
            else message.setText(extras.getString(MESSAGE));

            // Defaults to true. When false, back and outside taps don't cancel, so only the
            // buttons close the dialog.
            builder.setCancelable(extras.getBoolean(CANCELABLE, true));
            builder.setView(root);

            if (extras.getString(POSITIVE) == null) positive.setVisibility(View.GONE);
            else {
                positive.setVisibility(View.VISIBLE);
                positive.setText(extras.getString(POSITIVE));
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setResult(Activity.RESULT_OK, resultIntent);
                        dialog.dismiss();
                        finish();
                    }
                });
            }

            if (extras.getString(NEGATIVE) == null) negative.setVisibility(View.GONE);
            else {
                negative.setText(extras.getString(NEGATIVE));
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setResult(Activity.RESULT_CANCELED, resultIntent);
                        dialog.dismiss();
                        finish();
                    }
                });
            }
            // -1 marks an absent image. For example, with no IMAGE_RES_ID getInt returns -1 and
            // the view is hidden.
            if (extras.getInt(IMAGE_RES_ID, -1) == -1) image.setVisibility(View.GONE);
            else {
                image.setVisibility(View.VISIBLE);
                image.setImageResource(extras.getInt(IMAGE_RES_ID));
            }
        }
        // The parameter named dialog shadows the field here. This runs on back or an outside tap
        // only while the dialog is cancellable.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setResult(Activity.RESULT_CANCELED, resultIntent);
                dialog.dismiss();
                finish();
            }
        });
        return builder.create();
    }

    /**
     * Every close path in these dialogs goes through here, so each one fades instead of using the
     * default transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }
}
