package com.app.amygouser.account;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Activity.AddCard;
import com.app.amygouser.R;
import com.braintreepayments.cardform.view.CardForm;

/** Test helper for the account screens: list rows, texts and the card form. */
final class Ui {
    /** Lays the list out at the row, as scrolling to it would, and returns the bound row. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static void fillCard(AddCard screen, String name, String number, String expiry, String cvv) {
        CardForm form = screen.findViewById(R.id.card_form);
        form.getCardholderNameEditText().setText(name);
        form.getCardEditText().setText(number);
        form.getExpirationDateEditText().setText(expiry);
        form.getCvvEditText().setText(cvv);
    }
}
