/*
 * Runs one session of the app from the command line under Robolectric: it signs in with the
 * officer type, login and password given as system properties, prints whatever the sign-in
 * produced, and, when a new password is given, changes the password from the home screen. Each
 * step is followed by waitFor, which polls for a started screen, a toast or a dialog and prints
 * it; a null result ends the session. Buttons are found by their text through a depth-first walk
 * of the view tree.
 */
package com.almedex.sgram;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the launcher's part and a user's taps under Robolectric, and prints what shows.
 * mvn test -Dtest=RunApp -Dsgram.host=127.0.0.1:8080 -Dofficer=PDO -Dlogin=pdo1 -Dpassword=pdo123
 *   [-Dremember=false] [-Dnewpass=NEW [-Doldpass=OLD]]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) login.findViewById(R.id.spinner))
                .setSelection(Arrays.asList(login.arraySpinner).indexOf(System.getProperty("officer", "PDO")));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.username)).setText(System.getProperty("login", ""));
        ((EditText) login.findViewById(R.id.password)).setText(System.getProperty("password", ""));
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(!"false".equals(System.getProperty("remember")));
        login.findViewById(R.id.signin).performClick();
        Intent next = waitFor(login);
        if (next == null) {
            return;
        }
        // The home screen class is taken from the started intent, so whichever screen the login
        // chose is the one built.
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        print(home);
        if (System.getProperty("newpass") != null) {
            press(home, "Change Password");
            // press clicks synchronously, so the started intent is already recorded and needs no
            // waiting.
            Intent change = shadowOf(home).getNextStartedActivity();
            ChangePasswordActivity cp = Robolectric.buildActivity(ChangePasswordActivity.class, change).setup().get();
            print(cp);
            ((EditText) cp.findViewById(R.id.edtOpass)).setText(System.getProperty("oldpass", System.getProperty("password")));
            ((EditText) cp.findViewById(R.id.edtNpass1)).setText(System.getProperty("newpass"));
            ((EditText) cp.findViewById(R.id.edtNpass2)).setText(System.getProperty("newpass"));
            press(cp, "Change Password");
            waitFor(cp);
        }
    }

    /** Presses the button that shows this word, as a user's tap would. */
    static void press(Activity activity, String word) {
        // Every button whose text matches is clicked, not just the first.
        for (View v : views(activity.findViewById(android.R.id.content))) {
            if (v instanceof Button && word.equals(((Button) v).getText().toString())) {
                v.performClick();
            }
        }
    }

    /** Waits for a toast, a dialog or a started screen, and prints it. */
    static Intent waitFor(Activity activity) throws InterruptedException {
        // 200 tries of 50 ms give about 10 seconds; a started screen is checked before a toast,
        // and a toast before a dialog.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (next != null) {
                System.out.println("OPENED: " + next.getComponent().getShortClassName());
                return next;
            } else if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("TOAST: " + ShadowToast.getTextOfLatestToast());
                return null;
            } else if (dialog != null) {
                System.out.println("DIALOG: " + shadowOf(dialog).getMessage());
                return null;
            }
        }
        System.out.println("NOTHING SHOWED");
        return null;
    }

    /**
     * Lists the view and all its descendants in depth-first order, each parent before its
     * children.
     */
    static List<View> views(View view) {
        List<View> all = new ArrayList<>();
        all.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }

    /** Prints the texts that the screen shows. */
    static void print(Activity activity) {
        // Idles first so pending layout and fragment work shows up in the printed texts.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("SCREEN: " + activity.getClass().getSimpleName());
        for (View v : views(activity.findViewById(android.R.id.content))) {
            // Buttons are text views too, so their labels print; continuation lines are indented
            // to match.
            if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) {
                System.out.println("  " + ((TextView) v).getText().toString().replace("\n", "\n  "));
            }
        }
    }
}
