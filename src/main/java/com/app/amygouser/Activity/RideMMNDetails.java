/*
 * Shows how one network total splits into a passenger part and a driver part, using four strings
 * from the launching intent's extras. onCreate reads the extras in processBundle before
 * initObjects binds the views. initObjects ends by calling setData, which picks one of three fixed
 * Portuguese titles by exact match on the title extra and fills the labels, icon and values. The
 * earnings branch parses both parts and shows them as currency with a comma decimal separator; the
 * other two branches show the strings unchanged.
 */
package com.app.amygouser.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.amygouser.R;

public class RideMMNDetails extends AppCompatActivity implements View.OnClickListener {
    private ImageView mImageback;
    private Context mContext;
    private TextView txt_title,txt_lbl_total,txt_total_members,txt_drivercount,txt_usercount,txt_drivercount_lbl,txt_usercount_lbl;
    private ImageView img_title;

    String title,total_members,total_usercount,total_driver_count;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_mmndetails);
        // Has to run before initObjects, because setData, which initObjects calls, reads the
        // fields set here.
        processBundle();
        initObjects();
        initCallbacks();

    }

    private void processBundle() {
        Bundle bundle = getIntent().getExtras();
        // Without extras every field stays null, and then title.equals in setData throws a
        // NullPointerException.
        if (bundle!=null){
            title = bundle.getString("title");
            total_members = bundle.getString("TotalMembers");
            total_usercount = bundle.getString("TotalUser");
            total_driver_count = bundle.getString("TotalDriver");
        }
    }

    private void setData(){

        // The title is compared with literal text, so only a title that equals one of the three
        // strings fills the screen. Any other title leaves the views as the layout defines them.
        if (title.equals("Total de membros na rede")) {
            txt_lbl_total.setText("Total de membros na rede");
            txt_title.setText("Total de membros na rede");
            img_title.setImageResource(R.drawable.ic_total_members_mmn);
            txt_total_members.setText(total_members);
            txt_usercount.setText(total_usercount);
            txt_drivercount.setText(total_driver_count);
            txt_usercount_lbl.setText("Total de passageiro");
            txt_drivercount_lbl.setText("Total de Motorista");
        }else if (title.equals("Total de Ganho da rede")){
            txt_lbl_total.setText("Total de Ganho da rede");
            txt_title.setText("Total de Ganho da rede");
            img_title.setImageResource(R.drawable.ic_ganho_mmn);
            txt_total_members.setText(total_members);

            // Both parts must be numeric text or parseDouble throws. Example: "7.5" is formatted
            // to "7.50" and becomes "7,50" after the replace, prefixed with money_symbols.
            double d_usercount = Double.parseDouble(total_usercount) ;
            double d_drivercount = Double.parseDouble(total_driver_count) ;

            String ee_usercount = String.format("%.02f",d_usercount);
            String ee_drivercount = String.format("%.02f",d_drivercount);

            String value_usercount = getResources().getString(R.string.money_symbols)+ee_usercount.replace('.',',');
            String value_drivercount = getResources().getString(R.string.money_symbols)+ee_drivercount.replace('.',',');

            txt_usercount.setText(value_usercount);
            txt_drivercount.setText(value_drivercount);

            txt_usercount_lbl.setText("Ganhos-rede passageiro");
            txt_drivercount_lbl.setText("Ganhos-rede motorista");
        }else if (title.equals("Total de viegem na rede")){
            txt_lbl_total.setText("Total de viegem na rede");
            txt_title.setText("Total de viegem na rede");
            img_title.setImageResource(R.drawable.ic_total_viega_mmn);
            // Trip counts, like member counts, are shown exactly as they were received.
            txt_usercount.setText(total_usercount);
            txt_total_members.setText(total_members);
            txt_drivercount.setText(total_driver_count);
            txt_usercount_lbl.setText("Viagens de passageiros");
            txt_drivercount_lbl.setText("Viagens de motorista");
        }
    }

    private void initCallbacks() {
        mImageback.setOnClickListener(this);

    }

    /*
     * I only call one time to onCreate().
     * Here I initialize the views recover of the resource XML.*/
    private void initObjects() {

        mContext = RideMMNDetails.this;
        mImageback = findViewById(R.id.navigation_icon);
        img_title = findViewById(R.id.img_title);
        txt_lbl_total = findViewById(R.id.txt_lbl_total);
        txt_drivercount = findViewById(R.id.txt_drivercount);
        txt_usercount = findViewById(R.id.txt_usercount);
        txt_drivercount_lbl = findViewById(R.id.txt_drivercount_lbl);
        txt_usercount_lbl = findViewById(R.id.txt_usercount_lbl);
        txt_total_members = findViewById(R.id.txt_total_members);
        txt_title = findViewById(R.id.txt_title);
        // setData runs here, after every view it touches has been found.
        setData();
    }


    @Override
    public void onClick(View v) {
        // The back icon is the only view with a listener on this screen.
        if (v == mImageback){
            onBackPressed();
        }
    }
}
