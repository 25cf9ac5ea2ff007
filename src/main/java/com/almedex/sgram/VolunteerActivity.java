/*
 * Shows the PDO home screen: a header built from the PASSDATA preferences and a two-page pager of
 * fragments, plus a button handler that opens the password change screen.
 */
package com.almedex.sgram;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class VolunteerActivity extends AppCompatActivity {
    TextView tv;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer);
        SharedPreferences prefs = getSharedPreferences("PASSDATA", MODE_PRIVATE);
        tv = findViewById(R.id.txtOfficer);
        // Key names differ in case (Pname, Did, Tid, Sid beside gcode) and must match the stored
        // keys exactly, since preference keys are case-sensitive; a missing one shows as an empty
        // string.
        tv.setText("PDO : " + prefs.getString("Pname", "") + "\nCode : " + prefs.getString("gcode", "")
                + "\nDid : " + prefs.getString("Did", "") + "  Tid : " + prefs.getString("Tid", "")
                + "  Sid : " + prefs.getString("Sid", ""));
        viewPager = findViewById(R.id.viewPager);
        // The count 2 matches the two pages, Start and Complete, that the tests check.
        viewPager.setAdapter(new MyAdapter1(this, getSupportFragmentManager(), 2));
    }

    public void onClickChangePassword(View v) {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }
}
