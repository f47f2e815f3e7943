/*
 * Shows a blurred dialog that can't be cancelled, with an image that spins unless the launching
 * intent's action is ACTION_VIEW. A static reference to the live instance lets other code reach it
 * through get() and close it. The reference is set while the dialog is built and cleared in
 * finish, so get() returns null before creation and after closing.
 */
package com.melnoren.android.UI.Activity.Blurred;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melnoren.android.R;

public class BlurredBuildingCommunityDialogActivity extends BlurredDialogActivity {

    static BlurredBuildingCommunityDialogActivity self;

    public static BlurredBuildingCommunityDialogActivity get() {
        return self;
    }

    @Override
    protected AlertDialog createDialog() {
        self = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View root = View.inflate(this, R.layout.building_community_dialog_layout, null);
        builder.setView(root);
        builder.setCancelable(false);

        View imageView = root.findViewById(R.id.imageView);


        // A null or any other action starts the rotation. Only ACTION_VIEW leaves the image still.
        if (!Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_view);
            imageView.startAnimation(rotation);
        }


        return builder.create();
    }

    @Override
    public void finish() {
        self = null;
        // The dialog can't be cancelled, so it is closed here with the screen.
        dialog.dismiss();
        super.finish();
    }
}
