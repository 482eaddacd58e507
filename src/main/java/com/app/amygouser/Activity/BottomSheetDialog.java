/*
 * Activity whose only job is to show the dialog_newcard layout; it has no logic or listeners.
 */
package com.app.amygouser.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.amygouser.R;

public class BottomSheetDialog extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_newcard);
    }
}
