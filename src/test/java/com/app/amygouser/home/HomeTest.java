/*
 * Drives the home screen (MainActivity) and the screens it opens against the backend stub. The
 * tests cover the menu buttons, choosing pickup and drop in the place search, suggestions for a
 * stale query, picking a service and a payment type, adding a card, pushed ride status, SOS,
 * changing a ride under way and coupon pages. The class does not extend Ui, so setUp does its own
 * stub start and sign-in. A test is ready to go once home() has seen three payment rows and three
 * service rows. Changes a test makes through the backend are checked by reading the stub's private
 * request list, via reflection in trip().
 */
package com.app.amygouser.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.app.amygouser.Activity.AddCardEstimation;
import com.app.amygouser.Activity.BottomSheetDialog;
import com.app.amygouser.Activity.CardListActivity;
import com.app.amygouser.Activity.FleetsListingActivity;
import com.app.amygouser.Activity.HelpDeskActivity;
import com.app.amygouser.Activity.HistoryActivity;
import com.app.amygouser.Activity.MainActivity;
import com.app.amygouser.Activity.PaymentActivity;
import com.app.amygouser.Activity.PriceEstimationActivity;
import com.app.amygouser.Activity.ProfileActivity;
import com.app.amygouser.Activity.RideMMN;
import com.app.amygouser.Activity.ShareActivity;
import com.app.amygouser.Activity.SosActivity;
import com.app.amygouser.Activity.SosAlertActivity;
import com.app.amygouser.Activity.SourceDestinationNewActivity;
import com.app.amygouser.Activity.WalletActivity;
import com.app.amygouser.Activity.YourTripActivity;
import com.app.amygouser.Adapters.TabAdapter;
import com.app.amygouser.FireBase.FcmMessageService;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.R;
import com.app.amygouser.Volley.ApiCall;
import com.app.amygouser.Stub;
import com.braintreepayments.cardform.view.CardForm;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import backendstub.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private SharedHelper prefs;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        Stub.signIn();
        // Sticky events stay on the process-wide default EventBus. Clearing them keeps a previous
        // test's sticky event from reaching subscribers registered in this one.
        EventBus.getDefault().removeAllStickyEvents();
        prefs = new SharedHelper(RuntimeEnvironment.getApplication());
    }

    private MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen counts as loaded once both lists bound by backend answers show three
        // rows.
        Stub.await(() -> rows(main, R.id.paymentsRecycler) == 3 && rows(main, R.id.servicesRecycler) == 3);
        return main;
    }

    private static int rows(Activity activity, int id) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(id)).getAdapter();
        // 0 for an unbound list, unlike Ui.count, which gives -1.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Lays the list out and clicks the row's view with the given id (the whole row when 0). */
    private static void clickRow(RecyclerView list, int position, int id) {
        View row = Stub.row(list, position);
        (id == 0 ? row : row.findViewById(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        Stub.texts(view, out);
        return out;
    }

    /** Starts the activity the screen asked for, with the intent it sent. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // The started intent is consumed and its target checked before the activity is built from
        // it, so a wrong screen fails here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static JsonObject trip(int id) throws Exception {
        // BackendStub keeps its data in a private field named db, read here by reflection. db is a
        // Gson object holding a requests array, which is searched by numeric id.
        Field db = BackendStub.class.getDeclaredField("db");
        db.setAccessible(true);
        for (JsonElement e : ((JsonObject) db.get(Stub.backend)).getAsJsonArray("requests")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        // A missing id fails the test instead of returning null.
        throw new AssertionError("no trip " + id);
    }

    @Test
    public void everyButtonOpensItsScreenAndTheSosNumberIsKept() {
        // The saved pickup differs from the device location set just below. The fleets intent must
        // carry the saved pickup, -23.5614 and -46.6559.
        prefs.setS_lat("-23.5614");
        prefs.setS_lng("-46.6559");
        Stub.lastKnownLocation(-23.5505, -46.6333); // elsewhere: the pickup the user chose stays
        MainActivity main = home();
        Stub.await(() -> "190".equals(prefs.getSOSNumber()));
        // No current request id is set in this test, and the change-payment button is expected
        // hidden.
        assertEquals(View.GONE, main.findViewById(R.id.btnChangePayment).getVisibility());
        Stub.await(() -> main.getString(R.string.home_drivers_near, 4).equals(((TextView) main.findViewById(R.id.driversNearText)).getText().toString()));
        // buttons and screens are parallel arrays of 13 entries each: buttons[i] must open
        // screens[i], so a new button needs its class at the same index.
        int[] buttons = {R.id.btnProfile, R.id.btnPayment, R.id.btnWallet, R.id.btnCards, R.id.btnYourTrips, R.id.btnHistory,
                R.id.btnFleets, R.id.btnShare, R.id.btnRideMMN, R.id.btnSos, R.id.btnHelpDesk, R.id.btnPriceEstimation, R.id.btnBottomSheet};
        Class<?>[] screens = {ProfileActivity.class, PaymentActivity.class, WalletActivity.class, CardListActivity.class,
                YourTripActivity.class, HistoryActivity.class, FleetsListingActivity.class, ShareActivity.class, RideMMN.class,
                SosActivity.class, HelpDeskActivity.class, PriceEstimationActivity.class, BottomSheetDialog.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Taken from the queue each time, so every click is checked against only its own
            // intent.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (screens[i] == FleetsListingActivity.class) {
                // getDoubleExtra gives 0 when the extra is missing, and the comparison allows an
                // error of 1e-9.
                assertEquals(-23.5614, started.getDoubleExtra("Lat", 0), 1e-9);
                assertEquals(-46.6559, started.getDoubleExtra("long", 0), 1e-9);
            }
        }
    }

    @Test
    public void pickupFromASuggestionDropFromASavedPlaceAndASavedPlaceDeleted() {
        MainActivity main = home();
        main.findViewById(R.id.pickupText).performClick();
        // peek leaves the intent queued so open() can still take it. The same intent is kept to
        // match the result later.
        Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
        SourceDestinationNewActivity search = open(main, SourceDestinationNewActivity.class);
        // The search screen shows a dialog while saved places load, and the test waits for it to
        // close before typing.
        Stub.await(() -> !ShadowDialog.getLatestDialog().isShowing()); // the saved places answered
        ((EditText) search.findViewById(R.id.searchField)).setText("paulista");
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the next letter can be typed
        ListView suggestions = search.findViewById(R.id.suggestionsList);
        Stub.await(() -> suggestions.getAdapter().getCount() > 0);
        // Only the part before the first comma of the first suggestion is compared.
        assertEquals("MASP", ((com.app.amygouser.Models.PlaceAutoComplete) suggestions.getAdapter().getItem(0)).getPlaceDesc().split(",")[0]);
        suggestions.performItemClick(null, 0, 0);
        Stub.await(search::isFinishing);
        assertEquals("-23.5614", prefs.getS_lat());
        assertEquals("-46.6559", prefs.getS_lng());
        assertTrue(prefs.getS_address().startsWith("MASP, Av. Paulista"));
        // The search result has to be passed back by hand for the home screen to show the new
        // pickup text.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals(prefs.getS_address(), ((TextView) main.findViewById(R.id.pickupText)).getText().toString());

        main.findViewById(R.id.dropText).performClick();
        SourceDestinationNewActivity drop = open(main, SourceDestinationNewActivity.class);
        RecyclerView saved = drop.findViewById(R.id.savedList);
        Stub.await(() -> saved.getAdapter() != null);
        assertEquals(3, saved.getAdapter().getItemCount());
        // clickRow idles the looper, so picking saved place 1 as drop has already finished the
        // search screen here.
        clickRow(saved, 1, R.id.rootView);
        assertTrue(drop.isFinishing());
        assertEquals("Av. Paulista, 1578 - Bela Vista, São Paulo - SP", prefs.getD_address());
        assertEquals("-23.5614", prefs.getD_lat());

        // Built with no intent, as a separate screen for the deletion check.
        SourceDestinationNewActivity again = Robolectric.buildActivity(SourceDestinationNewActivity.class).setup().get();
        RecyclerView list = again.findViewById(R.id.savedList);
        Stub.await(() -> list.getAdapter() != null);
        // The close icon on row 0 deletes the saved place named Casa.
        clickRow(list, 0, R.id.closeIcon);
        assertFalse(texts(list).contains("Casa"));
        // A new screen must load 2 places instead of 3, which shows the deletion reached the
        // backend and not only the list on screen.
        SourceDestinationNewActivity reopened = Robolectric.buildActivity(SourceDestinationNewActivity.class).setup().get();
        RecyclerView fresh = reopened.findViewById(R.id.savedList);
        Stub.await(() -> fresh.getAdapter() != null);
        assertEquals(2, fresh.getAdapter().getItemCount());
    }

    @Test
    public void anAnswerForAnEarlierTextLeavesTheSuggestionsAlone() throws Exception {
        SourceDestinationNewActivity search = Robolectric.buildActivity(SourceDestinationNewActivity.class).setup().get();
        Stub.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // requestQueue is a private static field of ApiCall, hence get(null). The listener counts
        // each request the queue finishes.
        Field queue = ApiCall.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        AtomicInteger answered = new AtomicInteger();
        ((RequestQueue) queue.get(null)).addRequestFinishedListener(request -> answered.incrementAndGet());
        // Four texts are typed back to back, ending with an empty one.
        for (String text : new String[]{"r", "ru", "rua", ""}) {
            ((EditText) search.findViewById(R.id.searchField)).setText(text);
        }
        // Three answers are expected, one for each non-empty text. The list must still be empty
        // afterwards, so answers for earlier texts do not fill it.
        Stub.await(() -> answered.get() == 3);
        assertEquals(0, ((ListView) search.findViewById(R.id.suggestionsList)).getAdapter().getCount());
    }

    /**
     * At this fixed screen size, Stub.assertRoom is run on every row of the payments and last
     * trips lists, with the row as both arguments.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // 1080x1920
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    public void aServiceTypeAndAPaymentTypePicked() throws Exception {
        // The call is made before home() loads, so the home screen sees the trip already
        // cancelled.
        Stub.call("api/user/cancel/request", new JSONObject().put("id", 106)); // cancelled before a driver was assigned
        // Pickup and drop are both set, so the service rows can be priced.
        prefs.setS_lat("-23.5614");
        prefs.setS_lng("-46.6559");
        prefs.setD_lat("-23.5347");
        prefs.setD_lng("-46.6354");
        MainActivity main = home();
        Stub.await(() -> rows(main, R.id.lastTripsRecycler) > 0);
        for (int list : new int[]{R.id.paymentsRecycler, R.id.lastTripsRecycler}) {
            for (int i = 0; i < rows(main, list); i++) {
                ViewGroup row = (ViewGroup) Stub.row(main.findViewById(list), i);
                Stub.assertRoom(row, row);
            }
        }
        clickRow(main.findViewById(R.id.servicesRecycler), 1, 0);
        // The choice lands in static fields on MainActivity: service row 1 is type "2".
        assertEquals("2", MainActivity.serviceTypeValue);
        assertEquals("Amygo Conforto", MainActivity.serviceTypeName);
        // The price on the chosen service row arrives later, so the test waits for R$18,91 and
        // then checks the row is shown.
        Stub.await(() -> "R$18,91".equals(((TextView) Stub.row(main.findViewById(R.id.servicesRecycler), 1).findViewById(R.id.serviceprice)).getText().toString()));
        assertTrue(Stub.row(main.findViewById(R.id.servicesRecycler), 1).findViewById(R.id.serviceprice).isShown());

        // Payment row 2 selects WALLET, and row 1 then switches the mode to CARD.
        clickRow(main.findViewById(R.id.paymentsRecycler), 2, 0);
        assertEquals("WALLET", MainActivity.paymentMode);
        clickRow(main.findViewById(R.id.paymentsRecycler), 1, 0);
        assertEquals("CARD", MainActivity.paymentMode);
        ((CheckBox) Stub.row(main.findViewById(R.id.paymentsRecycler), 2).findViewById(R.id.checkBox)).setChecked(true);
        clickRow(main.findViewById(R.id.paymentsRecycler), 1, 0); // the selected row again: the list refreshes
        assertEquals("1", main.getSharedPreferences("amygo_user", 0).getString("is_wallet_selected", ""));
    }

    @Test
    public void aCardAddedFromHomeShowsInThePaymentList() {
        MainActivity main = home();
        RecyclerView payments = main.findViewById(R.id.paymentsRecycler);
        // The card row is selected first, and then its add card text is tapped.
        clickRow(payments, 1, 0);
        clickRow(payments, 1, R.id.addCard_txt);
        Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
        AddCardEstimation add = open(main, AddCardEstimation.class);
        CardForm form = add.findViewById(R.id.card_form);
        form.getCardholderNameEditText().setText("DEMO USUARIO");
        form.getCardEditText().setText("4012888888881881");
        form.getExpirationDateEditText().setText("1230");
        form.getCvvEditText().setText("123");
        add.findViewById(R.id.btn_confirm).performClick();
        Stub.await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // The payment list only picks up the new card when it refreshes, so the card row is tapped
        // again on each check until the masked number ending 1881 shows.
        Stub.await(() -> {
            clickRow(payments, 1, 0);
            return texts(payments).contains("XXXX-XXXX-XXXX-1881");
        });
    }

    @Test
    public void aPushedRideStatusShowsAndAnSosCarriesItsRequest() {
        MainActivity main = home();
        // The first push carries request 108. The second has no request id, yet the current
        // request must stay "108".
        Map<String, String> push = new HashMap<>();
        push.put("title", "Amygo");
        push.put("type", "Arrived");
        push.put("request_id", "108");
        for (String message : new String[]{"Seu motorista chegou", "Cupom AMYGO10 disponível"}) {
            push.put("message", message);
            // Each push goes through a newly created service, and the main looper is idled so the
            // home screen shows it before the checks.
            Robolectric.buildService(FcmMessageService.class).create().get().onMessageReceived(new RemoteMessage(push));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(message, ((TextView) main.findViewById(R.id.statusText)).getText().toString());
            assertEquals("108", prefs.getCurrentRequestId());
            assertEquals(View.VISIBLE, main.findViewById(R.id.btnChangeDestination).getVisibility());
            push.remove("request_id"); // the next push, a promotion during the ride, has none
        }

        main.findViewById(R.id.btnSos).performClick();
        SosActivity sos = open(main, SosActivity.class);
        // The SOS screen is ready when its first layout shows and its loading dialog has closed.
        Stub.await(() -> sos.findViewById(R.id.layout_initial_include).getVisibility() == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing());
        sos.findViewById(R.id.initial_get_help).performClick();
        SosAlertActivity alert = open(sos, SosAlertActivity.class);
        // Moves the clock forward five seconds, running any tasks delayed up to then, before
        // waiting for the after-alert layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Stub.await(() -> alert.findViewById(R.id.layout_sos_after_alert).getVisibility() == View.VISIBLE);
        assertEquals("Alerta enviado para 2 contatos de emergência.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void destinationAndPaymentChangedDuringARide() throws Exception {
        // With request 108 as the current ride, the change buttons act on that trip.
        prefs.setCurrentRequestId("108");
        MainActivity main = home();
        main.findViewById(R.id.btnChangeDestination).performClick();
        Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
        SourceDestinationNewActivity search = open(main, SourceDestinationNewActivity.class);
        RecyclerView saved = search.findViewById(R.id.savedList);
        Stub.await(() -> saved.getAdapter() != null);
        // Saved place 2 becomes the new destination. The test then checks the address and latitude
        // stored on trip 108.
        clickRow(saved, 2, R.id.rootView);
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        Stub.await(() -> "Destino alterado com sucesso.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Av. Rebouças, 3970 - Pinheiros, São Paulo - SP", trip(108).get("d_address").getAsString());
        assertEquals(-23.5727, trip(108).get("d_latitude").getAsDouble(), 1e-9);

        // Selecting the wallet row before tapping change payment is expected to set trip 108's
        // mode to WALLET.
        clickRow(main.findViewById(R.id.paymentsRecycler), 2, 0);
        main.findViewById(R.id.btnChangePayment).performClick();
        Stub.await(() -> "Forma de pagamento alterada com sucesso.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("WALLET", trip(108).get("payment_mode").getAsString());
    }

    @Test
    public void aRideChangeTheBackendRefusesIsReportedAsFailed() throws Exception {
        // The backend refuses the change for trip 101: a failure toast shows and its mode stays
        // CASH.
        prefs.setCurrentRequestId("101");
        MainActivity main = home();
        main.findViewById(R.id.btnChangePayment).performClick();
        Stub.await(() -> main.getString(R.string.home_request_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("CASH", trip(101).get("payment_mode").getAsString());
    }

    @Test
    public void theBackendsPromoCodesAreTheCouponPages() {
        MainActivity main = home();
        ViewPager pager = main.findViewById(R.id.couponsPager);
        Stub.await(() -> pager.getAdapter() != null);
        // The coupon pager uses a TabAdapter with one page per promo code: two pages, the second
        // titled BEMVINDO.
        TabAdapter pages = (TabAdapter) pager.getAdapter();
        assertEquals(2, pages.getCount());
        assertEquals("BEMVINDO", pages.getPageTitle(1));
        Stub.await(() -> pages.getItem(0).getView() != null);
        // The first page's texts start with the code and then its description.
        List<String> shown = texts(pages.getItem(0).getView());
        assertEquals("AMYGO10", shown.get(0));
        assertEquals("10% de desconto na próxima corrida", shown.get(1));
    }
}
