/*
 * Help screen with a back icon and a contact view that places a phone call. callNumber builds an
 * ACTION_CALL intent and starts it only when CALL_PHONE is already granted. Otherwise it requests
 * that permission with code 10 and returns, so the user must tap again after granting it.
 * attachBaseContext wraps the context with ViewPump.
 */
package com.app.amygouser.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.app.amygouser.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class HelpDeskActivity extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;
    private ImageView navigation_icon;
    TextView contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_desk);
        mContext = HelpDeskActivity.this;
        // initViews must run before initListners, because it assigns the views that receive
        // listeners. The anonymous listeners set below then replace those, since a view keeps only
        // one click listener.
        initViews();
        initListners();

        navigation_icon = (ImageView) findViewById(R.id.navigation_icon);

        navigation_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNumber();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes view inflation in this activity go through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void initListners() {
        navigation_icon.setOnClickListener(this);
        contact.setOnClickListener(this);
    }

    private void initViews() {
        navigation_icon = (ImageView) findViewById(R.id.navigation_icon);
        contact = findViewById(R.id.contact);
    }

    /**
     * Left empty; the anonymous listeners set last in onCreate handle the actual clicks.
     */
    @Override
    public void onClick(View v) {
    }

    private void callNumber() {
        String phone = "+5500000000000";
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        // ACTION_CALL needs the CALL_PHONE runtime permission, and starting it without that
        // permission throws a SecurityException.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            //request permission from user if the app hasn't got the required permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},   //request specific permission from user
                    10);
            return;
        } else {     //have got permission
            // Reached only when the permission is already granted, so the call starts immediately.
            HelpDeskActivity.this.startActivity(intent);
        }
    }
}
