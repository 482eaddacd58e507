/*
 * Shows emergency contacts as rows with a first name, a phone number and a picture. Each row is
 * built by SoSContactHolder with the shared SosConatctCallback. The adapter reads the list it is
 * given and never changes it, so whoever owns the list must notify the adapter after changing it.
 * A private helper reformats date strings from one pattern to another.
 */
package com.app.amygouser.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Models.SOSEmergencyContactResponse;
import com.app.amygouser.R;
import com.app.amygouser.callbacks.SoSContactHolder;
import com.app.amygouser.callbacks.SosConatctCallback;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SOSContactAdapter extends RecyclerView.Adapter<SoSContactHolder> {


    private final ArrayList<SOSEmergencyContactResponse.Contacts> mContactList;
    private final Context mContext;
    private final SosConatctCallback mCallback;

    public SOSContactAdapter(Context mContext, ArrayList<SOSEmergencyContactResponse.Contacts> mContactList, SosConatctCallback callback) {
        this.mContext = mContext;
        this.mContactList = mContactList;
        this.mCallback = callback;
    }

    @NonNull
    @Override
    public SoSContactHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new SoSContactHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sos_contact, viewGroup, false), mCallback);
    }

    @Override
    public void onBindViewHolder(@NonNull SoSContactHolder soSContactholder, int i) {

        SOSEmergencyContactResponse.Contacts contacts = mContactList.get(i);

        // A null field clears its view, so a recycled row shows nothing of the previous contact.
        soSContactholder.mTextName.setText(contacts.getFirst_name());

        if (contacts.getMobile() != null) {
            // The number shows as a plus sign, the country code, a space and the mobile number:
            // code 1 with mobile 5550100 gives "+1 5550100".
            soSContactholder.mTextMobile.setText("+" + contacts.getCountry_code() + " " + contacts.getMobile());
        } else {
            soSContactholder.mTextMobile.setText(null);
        }

        // The placeholder drawable shows while the picture loads, and Glide bound to mContext
        // replaces any pending load when a row is recycled.
        Glide.with(mContext).load(contacts.getPicture()).placeholder(R.drawable.ic_profile_user_grey)
                .into(soSContactholder.mImageProfile);

    }

    @Override
    public int getItemCount() {
        return mContactList.size();
    }

    /**
     * Parses the string with formatFrom and formats it with formatTo, both in the default locale,
     * and returns "" when parsing fails. With "HH:mm" to "hh:mm a", "14:30" becomes "02:30 PM" in
     * an English locale. Both formatters are made per call, so calls share no state.
     */
    private String changeDateFormat(String formatFrom, String formatTo, String dateToConvert) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatFrom, Locale.getDefault());
        SimpleDateFormat stf = new SimpleDateFormat(formatTo, Locale.getDefault());
        Date d = null;
        try {
            d = sdf.parse(dateToConvert);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (d != null) {
            return stf.format(d);
        } else {
            return "";
        }
    }

}
