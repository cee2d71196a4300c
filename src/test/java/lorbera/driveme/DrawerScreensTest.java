/*
 * Opens each screen reachable from Home's drawer and checks what it shows from the server and how
 * it handles taps, empty input and a rejected token. Each test signs in first. Chat screens are
 * started through startChat, which keeps their controllers so that closeChats can destroy them
 * after the test and stop their polling. The small helpers read rows and texts from the lists the
 * screens fill asynchronously.
 */
package lorbera.driveme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lorbera.driveme.Activity.AboutUs;
import lorbera.driveme.Activity.ChatPage;
import lorbera.driveme.Activity.Fare_chart;
import lorbera.driveme.Activity.Feedback;
import lorbera.driveme.Activity.Help;
import lorbera.driveme.Activity.Login;
import lorbera.driveme.Activity.MyProfileActivity;
import lorbera.driveme.Activity.Select_city;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The screens reached from Home's drawer, against the server stand-in. */
public class DrawerScreensTest extends AppTest {
    /**
     * Holds every chat started by startChat, in start order; the chat test removes the first one
     * itself once it has destroyed it.
     */
    private final List<ActivityController<ChatPage>> chats = new ArrayList<>();

    /** Closes the chats a test left open, as the system would, which stops their polling. */
    @After
    public void closeChats() {
        // Runs pause, stop and destroy in lifecycle order.
        for (ActivityController<ChatPage> c : chats) c.pause().stop().destroy();
    }

    @Test
    public void drawerRowsOpenTheirScreens_fareChartListsEachTravelType() {
        signIn();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.5204);
        fix.setLongitude(73.8567);
        // Home needs a last known location before it starts.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Home home = start(Home.class);
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);

        // Rows and screens are paired by index, so the two arrays must stay in the same order.
        int[] rows = {R.id.linearNavHelp, R.id.linearNavAboutus, R.id.linearNavFeedback, R.id.linearNavProfile,
                R.id.linearNavFareChart};
        Class<?>[] screens = {Help.class, AboutUs.class, Feedback.class, MyProfileActivity.class, Fare_chart.class};
        Intent next = null;
        for (int i = 0; i < rows.length; i++) {
            click(home, rows[i]);
            // next is left holding the last intent, Fare_chart's, which starts the chart below.
            next = nextStarted(home);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }

        Fare_chart chart = start(Fare_chart.class, next);
        ViewGroup list = chart.findViewById(R.id.list_select_city);
        // The rows come from the server reply, one for each of the three travel types.
        waitFor(() -> list.getChildCount() == 3);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            shown.add(text(row, R.id.txt_travel_type) + " " + text(row, R.id.txt_base_fare_day) + " "
                    + text(row, R.id.txt_base_fare_night));
        }
        assertEquals(List.of("One way ₹249/- ₹349/-", "Round Trip ₹299/- ₹399/-", "Outstation ₹1499/- ₹1799/-"), shown);
    }

    @Test
    public void helpListsCityManagersAndCallsThem_chatLeadsToCityChoice() {
        signIn();
        Help help = start(Help.class);
        RecyclerView list = help.findViewById(R.id.list_number);
        // The rows load asynchronously from the server.
        waitFor(() -> list.getChildCount() > 0);
        View pune = list.getChildAt(0);
        assertEquals("City: Pune", text(pune, R.id.txt_city_name));
        assertEquals("Name: Sanjay Deshmukh", text(pune, R.id.txt_manager_name));
        assertEquals("9850011111", text(pune, R.id.txt_manager_mobile));
        // The default screen has room for one row: scroll to the second, as a user would.
        list.scrollToPosition(1);
        // After the scroll, the test waits until layout has placed the second city's row last.
        waitFor(() -> text(list.getChildAt(list.getChildCount() - 1), R.id.txt_city_name).equals("City: Mumbai"));
        View mumbai = list.getChildAt(list.getChildCount() - 1);
        assertEquals("Name: Priya Nair", text(mumbai, R.id.txt_manager_name));

        // Tapping a row starts ACTION_CALL to that manager's number.
        assertTrue(mumbai.findViewById(R.id.relative_row).performClick());
        Intent call = nextStarted(help);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9850022222", call.getDataString());

        click(help, R.id.lnr_call_police);
        // The police row dials 100.
        assertEquals("tel:100", nextStarted(help).getDataString());

        click(help, R.id.lnr_chat);
        assertEquals(Select_city.class.getName(), nextStarted(help).getComponent().getClassName());
    }

    @Test
    public void selectCityChecksOneCityAndOpensItsChat() {
        signIn();
        Select_city screen = start(Select_city.class);
        ViewGroup list = screen.findViewById(R.id.list_select_city);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Pune", text(list.getChildAt(0), R.id.txt_City_name));
        assertEquals("Mumbai", text(list.getChildAt(1), R.id.txt_City_name));

        assertTrue(list.getChildAt(0).findViewById(R.id.chckbox_city).performClick());
        waitFor(() -> checked(list, 0));
        assertTrue(list.getChildAt(1).findViewById(R.id.chckbox_city).performClick());
        // Checking the second city unchecks the first, so only one city is ever checked.
        waitFor(() -> !checked(list, 0) && checked(list, 1));

        click(screen, R.id.button_submit);
        Intent chat = nextStarted(screen);
        assertEquals(ChatPage.class.getName(), chat.getComponent().getClassName());
        // The second city in the list has id "2".
        assertEquals("2", chat.getStringExtra("city_id"));
    }

    @Test
    public void chatShowsHistoryAndASentMessageAfterTheNextRefresh() throws Exception {
        signIn();
        // The chat reads its booking id from BOOKING_DETAILS.
        app.getSharedPreferences("BOOKING_DETAILS", Context.MODE_PRIVATE).edit().putString("booking_id", "1002").commit();
        ChatPage chat = startChat("2");
        ListView list = chat.findViewById(R.id.lstChat);
        // The history arrives by polling, so the test waits for the first row.
        waitFor(() -> list.getChildCount() >= 1);
        assertEquals("City Manager: Hello! I am Priya, your DriveMe city manager for Mumbai. How can I help you?",
                row(list, 0));

        // nanoTime makes the text unique, so a message left by another run can't match it.
        String mine = "Driver is late " + System.nanoTime();
        EditText field = chat.findViewById(R.id.edtmymessage);
        field.setText(mine);
        click(chat, R.id.imgsend);
        // The field clears only when the send succeeds.
        waitFor(() -> field.getText().length() == 0);
        // Not added locally: it shows once a later poll brings it back from the server.
        waitFor(() -> row(list, list.getChildCount() - 1).equals("me: " + mine));

        // a send the network fails (the button's task, to an address that refuses) keeps the text
        field.setText("Are you coming?");
        // Port 1 on the local host refuses connections, so this send fails.
        chat.new AddMessageTask().execute("http://127.0.0.1:1/send_message");
        assertEquals("Please check your database or internet.No responce from server.", nextToast());
        assertEquals("Are you coming?", field.getText().toString());

        // leaving the chat stops its polling: a message sent from elsewhere no longer arrives
        click(chat, R.id.back_arrow);
        // Removed from chats so that closeChats does not destroy it a second time.
        chats.remove(0).pause().stop().destroy();
        // Waits 200 ms so a poll already under way lands before the count is taken.
        Thread.sleep(200); // a poll already under way lands
        int shown = list.getAdapter().getCount();
        // Sends a message straight to the server for the same booking and city.
        post("send_message", "booking_id=1002&city_id=2&user_id=1&msg=Hello");
        long until = System.currentTimeMillis() + 3500;
        // Waits 3.5 s, which gives any poll still running time to bring the message in.
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(shown, list.getAdapter().getCount());
    }

    @Test
    public void aboutUsShowsTheServersPage() {
        signIn();
        AboutUs about = start(AboutUs.class);
        WebView web = about.findViewById(R.id.web_view);
        // The page text comes from the server and reaches the WebView through loadDataWithBaseURL.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<h2>About DriveMe</h2><p>DriveMe brings"));
    }

    @Test
    public void feedbackIsSentAndTheFieldCleared() {
        signIn();
        Feedback feedback = start(Feedback.class);
        EditText desc = feedback.findViewById(R.id.edtDesc);
        desc.setText("Driver was on time and polite");
        click(feedback, R.id.btnSubmit);
        assertEquals("Thank you for your feedback", nextToast());
        assertEquals("", desc.getText().toString());
    }

    @Test
    public void profileShowsTheSignedInUser() {
        signIn();
        MyProfileActivity profile = start(MyProfileActivity.class);
        // The profile fields fill from the server reply.
        waitFor(() -> text(profile, R.id.txt_name).length() > 0);
        assertEquals("Demo User", text(profile, R.id.txt_name));
        assertEquals("9876543210", text(profile, R.id.txt_mobile));
        assertEquals("demo@driveme.test", text(profile, R.id.txt_email));
    }

    @Test
    public void emptyInputIsRefused() {
        signIn();
        Select_city cities = start(Select_city.class);
        ViewGroup list = cities.findViewById(R.id.list_select_city);
        waitFor(() -> list.getChildCount() == 2);
        // Submits with no city checked.
        click(cities, R.id.button_submit);
        assertEquals("Please select a city", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(cities).getNextStartedActivity());

        ChatPage chat = startChat("1");
        ((EditText) chat.findViewById(R.id.edtmymessage)).setText("   ");
        // Text of spaces only counts as empty.
        click(chat, R.id.imgsend);
        assertEquals("Cannot send empty text", ShadowToast.getTextOfLatestToast());

        Feedback feedback = start(Feedback.class);
        // Submits with the feedback field left empty.
        click(feedback, R.id.btnSubmit);
        assertEquals("Please Enter Feedback", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStaleTokenLogsOut() {
        signIn();
        // Replaces the stored token with one the server rejects.
        app.getSharedPreferences("Driveup", Context.MODE_PRIVATE).edit().putString("AuthToken", "stale").commit();
        MyProfileActivity profile = start(MyProfileActivity.class);
        Intent next = nextStarted(profile);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK removes the signed-in screens from the back stack.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
        // Logging out clears every key in the Driveup preferences.
        assertTrue(app.getSharedPreferences("Driveup", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    private ChatPage startChat(String cityId) {
        // setup runs the chat through create, start and resume, so its polling begins here.
        ActivityController<ChatPage> chat = Robolectric.buildActivity(ChatPage.class,
                new Intent(app, ChatPage.class).putExtra("city_id", cityId)).setup();
        chats.add(chat);
        return chat.get();
    }

    private static boolean checked(ViewGroup list, int i) {
        return ((CheckBox) list.getChildAt(i).findViewById(R.id.chckbox_city)).isChecked();
    }

    /** A chat row as shown: the sender's name for others' messages, "me" for the user's own. */
    private static String row(ViewGroup list, int i) {
        View row = list.getChildAt(i);
        TextView name = row.findViewById(R.id.txtName);
        // Only rows for others' messages have a txtName view, so a missing one marks the user's
        // own message.
        return (name == null ? "me" : name.getText()) + ": " + text(row, R.id.txtChat);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
