/*
 * Tests the money screens, covering credits and cash-out, payment options, cards, promo codes and
 * free credit, against a local BackendServer. Users and data are set up directly through ApiHelper
 * and SpredlyHelper, and the app's screens then show and change them. home() runs the app up to
 * the home screen with its menu filled. menu(), next() and open() then move to the screen under
 * test, built from the intent the previous one started. Static DataStorage and the session carry
 * over between tests, so setUp clears DataStorage and tearDown dismisses any progress dialog still
 * showing.
 */
package com.melnoren.android.UI.Activity.User;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.BookingInfo;
import com.melnoren.android.API.Model.CardModel;
import com.melnoren.android.API.Model.Input.Booking.GetBookingInformationInputModel;
import com.melnoren.android.API.Model.Input.Booking.Now.ConfirmRideInputModel;
import com.melnoren.android.API.Model.Input.Booking.SendPassengerBookingInputModel;
import com.melnoren.android.API.Model.Input.User.GetCreditCardsInputModel;
import com.melnoren.android.API.Spredly.Models.SpredlyInputModel;
import com.melnoren.android.API.Spredly.SpredlyHelper;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.TestHost;
import com.melnoren.android.UI.Activity.Blurred.BlurredDialogActivity;
import com.melnoren.android.UI.Activity.CommunityActivity;
import com.melnoren.android.UI.Activity.SelectCreditCardActivity;
import com.melnoren.android.UI.Activity.SplashActivity;
import com.melnoren.android.UI.ProgressDialogShower;
import com.melnoren.android.UI.Widget.CPAEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static com.melnoren.android.TestHost.logIn;
import static com.melnoren.android.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23-J27: credits and cash-out, payment options, cards, promo codes, free credit. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        // DataStorage keeps cards in memory across tests. Clearing it stops a card list from an
        // earlier test appearing in this one.
        DataStorage.getInstance().clear();
    }

    @After
    public void tearDown() {
        // Dismisses any progress dialog still showing so it does not carry into the next test.
        ProgressDialogShower.dismiss();
        server.stop();
    }

    /**
     * J23: after a ride paid by card the driver's credits show the reward; cash-out empties them
     * (the next visit shows a zero balance, the cash-out row and the button off).
     */
    @Test
    public void driverSeesCreditsAndCashesOut() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "508880011", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "508880012", "Sara");
        // The reward is in hundredths of the displayed unit. A reward of 1250, for example, shows
        // as a balance of "12 " and a row of "+12 AED".
        int reward = rideTakenAndConfirmed(driver, pax);
        CommunityActivity home = home(driver);
        // Menu item 2 is the credits screen, which only a driver's menu holds.
        UserCreditsActivity credits = open(menu(home, 2), UserCreditsActivity.class).get();
        TextView balance = credits.findViewById(R.id.balanceTextView);
        ListView list = credits.findViewById(R.id.listView);
        TestHost.until(() -> list.getAdapter() != null);
        assertEquals(reward / 100 + " ", balance.getText().toString());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Credit", text(row, R.id.typeTextView));
        assertEquals("+" + reward / 100 + " AED", text(row, R.id.amountTextView));

        Button cashOut = credits.findViewById(R.id.cashOutButton);
        assertTrue(cashOut.isEnabled());
        cashOut.performClick();
        // The cash-out click starts the blurred alert with its text in the "message" extra. The
        // test only reads that text and never opens the alert itself.
        assertEquals(credits.getString(R.string.cash_out_alert_message_text),
                next(credits, BlurredDialogActivity.class).getStringExtra("message"));

        // A second credits screen reloads from the server and shows the state after cash-out: a
        // zero balance, the reward as a negative row, and the button disabled.
        UserCreditsActivity again = open(menu(home, 2), UserCreditsActivity.class).get();
        ListView list2 = again.findViewById(R.id.listView);
        TestHost.until(() -> list2.getAdapter() != null);
        assertEquals("0 ", ((TextView) again.findViewById(R.id.balanceTextView)).getText().toString());
        assertEquals("-" + reward / 100 + " AED", text(list2.getAdapter().getView(0, null, list2), R.id.amountTextView));
        assertFalse(again.findViewById(R.id.cashOutButton).isEnabled());
    }

    /** J24: the default card is shown and can be changed; an instant promo code raises the credit. */
    @Test
    public void passengerChangesDefaultCardAndRedeemsPromo() throws Exception {
        TestHost.registeredUser(1, "508880001", "Nora");
        CommunityActivity home = home();
        // addCard returns the id of the last card the server lists, so the order of these two
        // calls decides which id is which.
        int first = addCard("4111111111111111", 7, 2030), second = addCard("5555555555554444", 3, 2031);
        setDefault(second);
        PaymentOptionsActivity options = open(menu(home, 6), PaymentOptionsActivity.class).get();
        Spinner spinner = options.findViewById(R.id.cardSpinner);
        TestHost.until(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 2);
        // The second card was made the default through the API, so the spinner opens at position
        // 1.
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals(second, defaultCard());

        // Choosing position 0 makes the screen send a default change. The test then polls the
        // server until it reports the first card.
        spinner.setSelection(0);
        TestHost.until(() -> defaultCard() == first);

        ((TextView) options.findViewById(R.id.promoEditText1)).setText("welcome15");
        options.findViewById(R.id.sendButton).performClick();
        TextView credits = options.findViewById(R.id.creditsTextView);
        TestHost.until(() -> credits.getText().toString().equals("15AED"));
        assertEquals("Promo code added", ShadowToast.getTextOfLatestToast());
    }

    /** J25: "+" opens the card form; the card goes through the tokenizer and shows in the list. */
    @Test
    public void passengerAddsCard() throws Exception {
        TestHost.registeredUser(1, "508880002", "Omar");
        ActivityController<PaymentOptionsActivity> options = open(menu(home(), 6), PaymentOptionsActivity.class);
        options.get().findViewById(R.id.addButton).performClick();
        Intent form = next(options.get(), SelectCreditCardActivity.class);
        assertEquals("addcc", form.getAction());
        options.pause();
        SelectCreditCardActivity card = Robolectric.buildActivity(SelectCreditCardActivity.class, form).setup().get();
        fill(card, "4242424242424242", "0931", "123", "OMAR TEST");
        card.findViewById(R.id.registerButton).performClick();
        TestHost.until(card::isFinishing);
        options.resume();
        Spinner spinner = options.get().findViewById(R.id.cardSpinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The form took "0931", and the list shows the month as 9 and the year as two digits,
        // after the masked number.
        assertEquals("xxxxxxxx4242 | Exp. 9/31", text(spinner.getAdapter().getView(spinner.getSelectedItemPosition(), null, spinner), R.id.cardTextView));
    }

    /** J26: the edit icon lists the cards; a tapped card is removed after confirmation. */
    @Test
    public void passengerRemovesCard() throws Exception {
        TestHost.registeredUser(1, "508880003", "Lina");
        CommunityActivity home = home();
        addCard("4111111111111111", 7, 2030);
        addCard("5555555555554444", 3, 2031);
        PaymentOptionsActivity options = open(menu(home, 6), PaymentOptionsActivity.class).get();
        // The screen loads the cards into DataStorage asynchronously. The edit screen is opened
        // only once both cards are there.
        TestHost.until(() -> DataStorage.getInstance().getCardModels().size() == 2);
        // The edit icon is in the action bar's custom view, not in the activity layout.
        options.getSupportActionBar().getCustomView().findViewById(R.id.cpa_edit).performClick();
        PaymentEditActivity edit = open(next(options, PaymentEditActivity.class), PaymentEditActivity.class).get();
        ListView list = edit.findViewById(R.id.listView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteCardView).performClick();
        // The delete is confirmed with a positive answer. The list shrinks only after the server's
        // reply, hence the wait for one row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("xxxxxxxx4444 | Exp. 3/31", text(list.getAdapter().getView(0, null, list), R.id.cardTextView));
        assertEquals(1, cards().size());
    }

    /** J27: the free-credit screen shows the user's own code to share; a friend's code gives credit. */
    @Test
    public void freeCreditSharesOwnCodeAndRedeemsFriendsCode() throws Exception {
        // A user's own code is the first name in upper case followed by the user id. A user with
        // id 7 named "Ann", for example, gets "ANN7".
        String friendsCode = "KARIM" + TestHost.registeredUser(0, "508880004", "Karim").getUserId();
        int id = TestHost.registeredUser(1, "508880005", "Rana").getUserId();
        FreeCreditActivity free = open(menu(home(), 7), FreeCreditActivity.class).get();
        TextView code = free.findViewById(R.id.promoCodeTextView), credits = free.findViewById(R.id.creditsTextView);
        TestHost.until(() -> code.getText().toString().equals("RANA" + id));
        assertEquals("0AED", credits.getText().toString());

        free.findViewById(R.id.shareButton).performClick();
        // The share click starts a chooser. The ACTION_SEND intent is wrapped inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(free).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("RANA" + id));

        ((TextView) free.findViewById(R.id.promoEditText)).setText(friendsCode.toLowerCase());
        free.findViewById(R.id.sendButton).performClick();
        TestHost.until(() -> credits.getText().toString().equals("10AED"));
        assertEquals("Promo code added", ShadowToast.getTextOfLatestToast());
    }

    /** J24/J27: an unknown code is refused with the server's message and gives no credit. */
    @Test
    public void unknownPromoCodeIsRefused() throws Exception {
        TestHost.registeredUser(1, "508880006", "Huda");
        PaymentOptionsActivity options = open(menu(home(), 6), PaymentOptionsActivity.class).get();
        TextView promo = options.findViewById(R.id.promoEditText1), credits = options.findViewById(R.id.creditsTextView);
        // The send button starts hidden while the code field is empty.
        assertEquals(View.GONE, options.findViewById(R.id.sendButton).getVisibility());
        promo.setText("NOSUCH1");
        options.findViewById(R.id.sendButton).performClick();
        TestHost.until(() -> "Unknown promo code".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the typed code stays in the field and the credit stays at zero.
        assertEquals("NOSUCH1", promo.getText().toString());
        assertEquals("0AED", credits.getText().toString());
    }

    /**
     * J25: a number failing the check digit and a wrong or past expiry are stopped on the form;
     * a card the tokenizer refuses (a four-digit code on a Visa) shows the error alert. No card is
     * stored and the form stays open.
     */
    @Test
    public void cardFormRefusesBadCards() throws Exception {
        TestHost.registeredUser(1, "508880007", "Sami");
        PaymentOptionsActivity options = open(menu(home(), 6), PaymentOptionsActivity.class).get();
        options.findViewById(R.id.addButton).performClick();
        SelectCreditCardActivity form = open(next(options, SelectCreditCardActivity.class), SelectCreditCardActivity.class).get();
        // Three cases are refused on the form without a server call: a wrong check digit, month
        // 13, and an expiry that has passed.
        String[][] bad = {{"4242424242424241", "0931", "Invalid card number"}, {"4242424242424242", "1331", "Invalid expiration date"},
                {"4242424242424242", "0120", "Invalid expiration date"}};
        for (String[] b : bad) {
            fill(form, b[0], b[1], "123", "SAMI TEST");
            form.findViewById(R.id.registerButton).performClick();
            assertEquals(b[2], ShadowToast.getTextOfLatestToast());
        }
        // A valid number with a four-digit code on a Visa passes the form but fails at the
        // tokenizer. The alert shows, and the form stays open.
        fill(form, "4242424242424242", "0931", "1234", "SAMI TEST");
        form.findViewById(R.id.registerButton).performClick();
        String error = form.getString(R.string.credit_card_adding_error_alert_message);
        TestHost.until(() -> error.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertFalse(form.isFinishing());
        assertTrue(cards().isEmpty());
    }

    /**
     * J23/J24/J27: the menu holds only the user type's money screens (2 credits, 4 free credit for
     * a driver; 6 payment, 7 free credit for a passenger), and links open them by the same rule:
     * "free" for anyone, "payment" only for a passenger, "credit" only for a driver.
     */
    @Test
    public void moneyScreensFollowTheUserType() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "508880021", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "508880022", "Sara");
        // The lists are the row view ids in menu order. A driver has 2 and 4, a passenger has 6
        // and 7, and both share 0, 1, 5 and 8.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 8), menuIds(home(driver)));
        assertEquals(Arrays.asList(0, 1, 6, 7, 5, 8), menuIds(home(pax)));
        next(link(driver, "free"), FreeCreditActivity.class);
        next(link(pax, "payment"), PaymentOptionsActivity.class);
        // A link whose action the user type may not use opens no money screen. started drains
        // every started intent and keeps only names containing Credit or Payment.
        assertTrue(started(link(driver, "payment")).isEmpty());
        assertTrue(started(link(pax, "credit")).isEmpty());
    }

    // ---- the app's own steps, as a user takes them

    /** SplashActivity with the saved session: it logs in and opens the home screen, menu filled. */
    static CommunityActivity home(UserInfo user) throws Exception {
        // The session is saved before launch, so the splash logs this user in.
        SessionManager.createSession(user);
        return home();
    }

    static CommunityActivity home() throws Exception {
        CommunityActivity home = TestHost.launch(null);
        ListView menu = home.findViewById(R.id.menuListView);
        // The menu adapter is set asynchronously after login, so callers can tap menu rows only
        // once this returns.
        TestHost.until(() -> menu.getAdapter() != null);
        return home;
    }

    /** Opens the side menu and taps the row of a menu item id; returns the screen it starts. */
    static Intent menu(CommunityActivity home, int itemId) throws Exception {
        // TestHost.menu taps the row and returns the activity that started the screen. This takes
        // the intent of that start.
        return shadowOf(TestHost.menu(home, itemId)).getNextStartedActivity();
    }

    /** The app opened from a link "?action=...": LinkActivity, the splash, then the home screen. */
    static CommunityActivity link(UserInfo user, String action) throws Exception {
        SessionManager.createSession(user);
        // The splash and the home screen are followed in turn. The home screen's intent action
        // must equal the link's action, which is how the action reaches it.
        TestHost.link("melnoren://open?action=" + action);
        TestHost.follow(SplashActivity.class);
        CommunityActivity home = TestHost.follow(CommunityActivity.class);
        assertEquals(action, home.getIntent().getAction());
        return home;
    }

    static List<Integer> menuIds(CommunityActivity home) {
        ListView menu = home.findViewById(R.id.menuListView);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Each menu row is built with no recycled view, and its view id is the item id.
            ids.add(menu.getAdapter().getView(i, null, menu).getId());
        }
        return ids;
    }

    /** The money screens the activity started so far. */
    static List<String> started(Activity from) {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            // A started intent with no component, such as an implicit one, is counted under an
            // empty name and so never kept.
            String name = i.getComponent() == null ? "" : i.getComponent().getClassName();
            if (name.contains("Credit") || name.contains("Payment")) {
                names.add(name);
            }
        }
        return names;
    }

    /** The next screen of that class the activity started (others, like tutorials, are passed). */
    static Intent next(Activity from, Class<?> cls) throws Exception {
        Intent[] found = new Intent[1];
        TestHost.until(() -> {
            // All intents started so far are drained on each poll. The last one of the wanted
            // class wins, and others such as tutorials are dropped.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static <T extends Activity> ActivityController<T> open(Intent intent, Class<T> cls) {
        // Fails at once if the intent targets a different screen, rather than building the wrong
        // activity.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    static void fill(SelectCreditCardActivity form, String number, String date, String cvv, String name) {
        ((CPAEditText) form.findViewById(R.id.numberEditText)).setText(number);
        ((CPAEditText) form.findViewById(R.id.dateEditText)).setText(date);
        ((CPAEditText) form.findViewById(R.id.cvvEditText)).setText(cvv);
        ((CPAEditText) form.findViewById(R.id.nameEditText)).setText(name);
    }

    /**
     * A ride through the app's requests: the passenger (with a card) asks for the next weekday's
     * morning ride, the driver accepts, the server's clock moves past its start and the passenger
     * confirms it. Returns the driver's reward.
     */
    int rideTakenAndConfirmed(UserInfo driver, UserInfo pax) throws Exception {
        logIn(pax);
        addCard("4111111111111111", 7, 2030);
        // The day is the next weekday in Dubai time after today. ISO day values 6 and 7 are
        // Saturday and Sunday, so a Saturday moves on to Monday. BASIC_ISO_DATE gives an
        // eight-digit year-month-day number.
        LocalDate day = LocalDate.now(ZoneId.of("Asia/Dubai")).plusDays(1);
        while (day.getDayOfWeek().getValue() > 5) {
            day = day.plusDays(1);
        }
        int date = Integer.parseInt(day.format(DateTimeFormatter.BASIC_ISO_DATE));
        TestHost.Reply<SendPassengerBookingInputModel> sent = new TestHost.Reply<>();
        ApiHelper.sendPassengerBookingRequest("morning", date, sent);
        assertTrue(sent.await().message, sent.success);
        TestHost.Reply<GetBookingInformationInputModel> loaded = new TestHost.Reply<>();
        ApiHelper.getPassengerBookingRequest(loaded);
        // The booking id and start time come from the passenger's booking list, matched by date
        // and the "morning" slot.
        BookingInfo ride = BookingInfo.findBookingBy(date, "morning", loaded.await().model.getBookingInfo());
        logIn(driver);
        TestHost.Reply<BaseInputModel> accepted = new TestHost.Reply<>();
        ApiHelper.driverAcceptRideRequest(ride.getId(), accepted);
        assertTrue(accepted.await().message, accepted.success);
        // passTime takes seconds. Start minus now plus 60 leaves the server clock a minute past
        // the ride's start, so the passenger may confirm it.
        server.passTime(ride.getTsStarted() - System.currentTimeMillis() / 1000 + 60);
        logIn(pax);
        TestHost.Reply<ConfirmRideInputModel> confirmed = new TestHost.Reply<>();
        ApiHelper.passengerConfirmRideRequest(ride.getId(), confirmed);
        // The passenger's card pays the ride, and the driver's reward comes back in the same
        // reply.
        assertEquals("card", confirmed.await().model.getPaidType());
        return confirmed.model.getDriverReward();
    }

    /** A card added earlier through the tokenizer and addCreditCard, as the J25 screen does. */
    static int addCard(String number, int month, int year) throws Exception {
        TestHost.Reply<SpredlyInputModel> token = new TestHost.Reply<>();
        // Tokenizes with a fixed name and CVV "123". The returned payment token is what
        // addCreditCardRequest stores, along with the expiry as month/year, for example "7/2030".
        SpredlyHelper.verifyCreditCardRequest("TEST", "USER", number, "123", month, year, token);
        assertTrue(token.await().message, token.success);
        TestHost.Reply<GetCreditCardsInputModel> added = new TestHost.Reply<>();
        ApiHelper.addCreditCardRequest(number, month + "/" + year, token.model.getPaymentToken(), false, added);
        assertTrue(added.await().message, added.success);
        List<CardModel> all = cards();
        // The new card is taken to be the last one the server lists.
        return all.get(all.size() - 1).getCardId();
    }

    static void setDefault(int cardId) throws Exception {
        TestHost.Reply<BaseInputModel> set = new TestHost.Reply<>();
        ApiHelper.setDefaultCreditCardRequest(cardId, set);
        assertTrue(set.await().success);
    }

    /** The user's cards as the server holds them. */
    static List<CardModel> cards() throws Exception {
        TestHost.Reply<GetCreditCardsInputModel> cards = new TestHost.Reply<>();
        ApiHelper.getUserCreditCardsRequest(cards);
        return cards.await().model.getCards();
    }

    static int defaultCard() throws Exception {
        for (CardModel c : cards()) {
            if (c.isDefault()) {
                return c.getCardId();
            }
        }
        // Returns -1 when no card is marked default, including when the user has no cards.
        return -1;
    }
}
