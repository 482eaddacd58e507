package com.app.amygouser.more;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Stub;

import java.util.ArrayList;
import java.util.List;

/** Test helper: reads RecyclerView rows. */
final class Api {
    /** The text of the view with this id in each row the list lays out. */
    static List<String> rows(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) Stub.row(list, i).findViewById(id)).getText().toString());
        }
        return out;
    }
}
