/*
 * Tests the fleet list opened with Lat and long extras, the keys the home screen sends, and waits
 * in setUp until the backend's four fleets are listed. search types a filter and waits for an
 * exact row count, so each check runs on a settled list. Picking a fleet must stay checked when
 * the filter is cleared, and submitting must save it on the user's profile.
 */
package com.app.amygouser.more;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Activity.FleetsListingActivity;
import com.app.amygouser.R;
import com.app.amygouser.Stub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FleetsTest {
    private FleetsListingActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        Stub.signIn();
        // MASP: the backend lists the fleets nearest first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FleetsListingActivity.class)
                .putExtra("Lat", -23.5614).putExtra("long", -46.6559);
        activity = Robolectric.buildActivity(FleetsListingActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.recyclerview_fleets);
        // The four fleets come from the backend, so setUp waits for them before any test filters.
        Stub.await(() -> list.getAdapter().getItemCount() == 4);
    }

    private void search(String text, int expectedRows) {
        ((EditText) activity.findViewById(R.id.edit_search)).setText(text);
        // Waiting for an exact count also covers zero, since the adapter exists once setUp has
        // run.
        Stub.await(() -> list.getAdapter().getItemCount() == expectedRows);
    }

    @Test
    public void aFleetFoundByNameIsSavedInTheProfile() throws Exception {
        search("frota pin", 1);
        assertEquals(Arrays.asList("Pinheiros Transportes"), Api.rows(list, R.id.txt_fleetsname));
        // Api.rows has just laid row 0 out, so its view holder can be found and clicked.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        search("", 4); // the choice stays on its fleet once the filter is cleared
        // After clearing, the list is back in backend order, so the chosen fleet's row is found by
        // name. That row must be the only one with its tick checked.
        int checked = Api.rows(list, R.id.txt_fleetsname).indexOf("Pinheiros Transportes");
        for (int i = 0; i < 4; i++) {
            assertEquals(i == checked, ((RadioButton) Stub.row(list, i).findViewById(R.id.ic_tickIcon)).isChecked());
        }
        activity.findViewById(R.id.btn_submit).performClick();
        Stub.await(activity::isFinishing);
        // Reading user details through the stub (no request body) shows the fleet saved on the
        // profile, expected to be "3".
        assertEquals("3", Stub.call("api/user/details", null).getJSONObject("data").getString("fleet"));
    }

    @Test
    public void theFilterKeepsFleetsWhoseNameStartsWithTheText() {
        // Upper case still matches. The two names are expected in list order.
        search("FROTA P", 2);
        assertEquals(Arrays.asList("Paulista Mobilidade", "Pinheiros Transportes"), Api.rows(list, R.id.txt_fleetsname));
        search("Centro", 0); // the company shown, not the name
        search("Paulista", 0); // inside the name, not its start
        // Clearing the text brings back all four fleets.
        search("", 4);
    }
}
