/*
 * Drives the app's sign-in, home and password change screens under Robolectric against a local
 * HTTP server whose reply each test sets, and checks the requests sent, the screens opened, the
 * texts shown and the toasts and dialogs raised. The server's handler runs on its own thread and
 * shares status, answer and request with the test thread, which is why those fields are volatile.
 * Replies arrive asynchronously, so tests poll with waitUntil, which also idles the main looper so
 * that posted results get delivered.
 */
package com.almedex.sgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * A one-element JSON array whose fields each reappear in the home screen text checked in the
     * first test.
     */
    static final String PDO = "[{\"id\":\"101\",\"name\":\"Ramesh\",\"did\":\"21\",\"tid\":\"212\",\"sid\":\"2121\"}]";
    static HttpServer server;
    static volatile int status;
    static volatile String answer;
    static volatile String request;
    /**
     * JUnit builds a new instance for each test, so setting this to false in one test leaves the
     * others at true.
     */
    boolean remember = true;

    /** Before the app starts, the setting points it at this test's own server on 127.0.0.1. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Records method, URI and body joined by spaces, so tests can compare the whole
            // request as one string.
            request = ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // With an empty answer the length is 0, which HttpServer treats as a chunked body;
            // writing nothing and closing then ends it empty.
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        System.setProperty("sgram.host", "127.0.0.1:" + server.getAddress().getPort());
    }

    @Before
    public void resetAnswer() {
        // The statics would otherwise carry the previous test's status and answer over.
        status = 200;
        answer = "[]";
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Checks the condition, then sleeps 20 ms and idles the main looper so posted callbacks run,
     * up to 500 times or about 10 seconds; the final assert fails the test if the condition never
     * held.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts LoginActivity as the launcher does, picks the officer type, types the login and presses Sign in. */
    LoginActivity signIn(int officer, String login, String password) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(officer);
        // Idling lets any selection callback posted to the main looper run before the fields are
        // filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.username)).setText(login);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(remember);
        activity.findViewById(R.id.signin).performClick();
        return activity;
    }

    Intent nextScreen(Activity activity) throws InterruptedException {
        // Peeks first so waiting does not consume the intent, then takes it, so a later call sees
        // only the next started screen.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signInAsPdoOpensHomeScreenWithStartAndCompletePages() throws Exception {
        answer = PDO;
        // The space in the password checks form encoding: it must reach the server as pdo+123.
        LoginActivity login = signIn(0, "pdo1", "pdo 123");
        Spinner spinner = login.findViewById(R.id.spinner);
        assertEquals(3, spinner.getCount());
        assertEquals("CEO", spinner.getItemAtPosition(2));

        Intent home = nextScreen(login);
        assertEquals(VolunteerActivity.class.getName(), home.getComponent().getClassName());
        // The URI ends in a question mark, and the body carries add, pass and type=G for the
        // spinner's first entry.
        assertEquals("POST /sgramwebservice/Airthmatic.asmx/LoginUser? add=pdo1&pass=pdo+123&type=G", request);
        VolunteerActivity pdo = Robolectric.buildActivity(VolunteerActivity.class, home).setup().get();
        // The id 101 shows as Code, and did, tid and sid as Did, Tid and Sid.
        assertEquals("PDO : Ramesh\nCode : 101\nDid : 21  Tid : 212  Sid : 2121", text(pdo, R.id.txtOfficer));

        ViewPager pager = pdo.findViewById(R.id.viewPager);
        // Idling lets the pager attach its fragments before they are counted and read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(pdo.getSupportFragmentManager().getFragments().get(0) instanceof StartFragment);
        // Each page's root view is cast to TextView, so these checks expect every page layout to
        // be a single text view.
        assertEquals("Start", ((TextView) pdo.getSupportFragmentManager().getFragments().get(0).getView()).getText());
        assertEquals("Complete", ((TextView) pdo.getSupportFragmentManager().getFragments().get(1).getView()).getText());
    }

    @Test
    public void eoAndCeoOpenTheirOwnHomeScreens() throws Exception {
        answer = "[{\"id\":\"201\",\"name\":\"Lakshmi\"}]";
        Intent home = nextScreen(signIn(1, "eo1", "eo123"));
        assertEquals(TalukOfficerActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(request, request.contains("type=T"));
        Activity eo = Robolectric.buildActivity(TalukOfficerActivity.class, home).setup().get();
        assertEquals("EO : Lakshmi\nTaluk Code : 201", text(eo, R.id.txtOfficer));

        answer = "[{\"id\":\"301\",\"name\":\"Suresh\"}]";
        home = nextScreen(signIn(2, "ceo1", "ceo123"));
        assertEquals(NodalOfficerActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(request, request.contains("type=D"));
        // Shared preferences belong to the application, so the EO screen's context reads what the
        // CEO login saved.
        SharedPreferences prefs = eo.getSharedPreferences("DISTDATA", Activity.MODE_PRIVATE);
        assertEquals("301", prefs.getString("dcode", null));
        Activity ceo = Robolectric.buildActivity(NodalOfficerActivity.class, home).setup().get();
        assertEquals("CEO : Suresh\nDistrict Code : 301", text(ceo, R.id.txtOfficer));
    }

    void assertToast(int code, String body, String password, String toast) throws Exception {
        status = code;
        answer = body;
        // Counting toasts first keeps an earlier toast from satisfying the wait.
        int shown = ShadowToast.shownToastCount();
        LoginActivity login = signIn(0, "pdo1", password);
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signInErrorsShowToasts() throws Exception {
        // Each case sets status and body, then expects one toast: an empty password, an empty
        // match list, three error statuses and a non-JSON body.
        assertToast(200, "[]", "", "ALL FIELDS ARE REQUIRED");
        assertToast(200, "[]", "pdo123", "No matches Found");
        assertToast(500, "", "pdo123", "INTERNAL SERVER ERROR");
        assertToast(404, "", "pdo123", "WEB-SERVICE NOT FOUND ");
        assertToast(406, "", "pdo123", "METHOD NOT FOUND");
        assertToast(200, "<html>error</html>", "pdo123", "Invalid UserName And Password");
        ((MyIp) RuntimeEnvironment.getApplication()).ipaddress = "http://127.0.0.1:1/rwhwebservice/Airthmatic.asmx/";
        // The line above moves the app to port 1 on the loopback host instead of the test server
        // for the rest of this test, so this case must come last; an unreachable server is
        // expected to give this toast.
        assertToast(200, "", "pdo123", "SERVER IS NOT RESPONDING");
    }

    @Test
    public void rememberedLoginChangesPasswordFromHomeScreen() throws Exception {
        answer = "[{\"id\":\"201\",\"name\":\"Lakshmi\"}]";
        // Signing in as EO first means the ID expected below, pdo1, has to come from the later PDO
        // login.
        nextScreen(signIn(1, "eo1", "eo123"));
        answer = PDO;
        Intent home = nextScreen(signIn(0, "pdo1", "pdo123"));
        VolunteerActivity pdo = Robolectric.buildActivity(VolunteerActivity.class, home).setup().get();
        ((ViewGroup) pdo.findViewById(R.id.txtOfficer).getParent()).getChildAt(1).performClick();
        Intent change = nextScreen(pdo);
        // No ID extra is passed, yet the test expects the screen to find the login ID without it.
        assertNull(change.getExtras());
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class, change).setup().get();
        assertEquals("ID :pdo1", text(activity, R.id.txtId));

        answer = "true";
        changePassword(activity, "pdo123", "new 1", "new 1");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The change request goes to the rwhwebservice path with no question mark, and new 1 is
        // encoded as new+1.
        assertEquals("POST /rwhwebservice/Airthmatic.asmx/ChangePassword uid=pdo1&pass=pdo123&newpass=new+1", request);
        assertEquals("Your Password Changed SuccessFull", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        DatabaseHelper helper = new DatabaseHelper(activity);
        // Upgrading from version 1 to 2 is expected to leave TABLE_NAME1 empty.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertEquals(0, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), DatabaseHelper.TABLE_NAME1));
    }

    @Test
    public void uncheckedRememberMeOpensNoScreen() throws Exception {
        remember = false;
        // The server answers with a match, yet with remember me unchecked the test expects a
        // toast, no screen and an empty ULOGIN table.
        assertToast(200, PDO, "pdo123", "Please Enable Remember Me..!");
        Cursor rows = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery("SELECT * FROM ULOGIN", null);
        assertEquals(0, rows.getCount());
        rows.close();
    }

    void changePassword(ChangePasswordActivity activity, String old, String new1, String new2) {
        ((EditText) activity.findViewById(R.id.edtOpass)).setText(old);
        ((EditText) activity.findViewById(R.id.edtNpass1)).setText(new1);
        ((EditText) activity.findViewById(R.id.edtNpass2)).setText(new2);
        // Calls the click handler directly with a null view instead of tapping a button.
        activity.onClickChangePassword(null);
    }

    @Test
    public void changePasswordChecksFieldsAndOldPassword() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class).putExtra("ID", "eo1");
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        assertEquals("ID :eo1", text(activity, R.id.txtId));
        changePassword(activity, "", "a", "a");
        assertEquals("Enter All The Fields", ShadowToast.getTextOfLatestToast());
        changePassword(activity, "eo123", "a", "b");
        assertEquals("Incorrect Confirm New Password", ShadowToast.getTextOfLatestToast());
        // Neither field check raises a dialog, so both are expected to stop before any reply from
        // the server.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A 500 status with the reset answer [] is expected to mean a wrong old password.
        status = 500;
        changePassword(activity, "bad", "a", "a");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Old Password You Entered is Incorrect", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
