/*
 * Shows a home screen that greets the signed-in officer with the name and code read from the
 * DISTDATA preferences, and opens the password change screen on request.
 */
package com.almedex.sgram;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class NodalOfficerActivity extends AppCompatActivity {
    TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_officer);
        SharedPreferences prefs = getSharedPreferences("DISTDATA", MODE_PRIVATE);
        tv = findViewById(R.id.txtOfficer);
        // Missing keys fall back to empty strings, so with nothing stored the text reads "CEO : "
        // and "District Code : " with blank values.
        tv.setText("CEO : " + prefs.getString("dname", "") + "\nDistrict Code : " + prefs.getString("dcode", ""));
    }

    public void onClickChangePassword(View v) {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }
}
