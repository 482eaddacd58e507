/*
 * Holds the name, number and image views of one emergency-contact row. It forwards a tap on the
 * whole row to onItemDeleteClick with the row's adapter position.
 */
package com.app.amygouser.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.R;

public class SoSContactHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView mTextName;
    public TextView mTextMobile;
    public ImageView mImageProfile;
    public SosConatctCallback mCallback;

    public SoSContactHolder(View itemView, SosConatctCallback mCallback) {
        super(itemView);

        mTextName=itemView.findViewById(R.id.Contact_name);
        mTextMobile=itemView.findViewById(R.id.Contact_number);
        mImageProfile=itemView.findViewById(R.id.user_image);
        this.mCallback=mCallback;
        itemView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        if(v==itemView)
        {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed or rebound, so the callback must check for it before indexing.
            mCallback.onItemDeleteClick(getAdapterPosition());
        }
    }
}
