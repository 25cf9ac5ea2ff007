/*
 * Signs an officer in against the web service and routes them to the screen for their role. The
 * spinner maps PDO, EO and CEO to the type codes G, T and D in officertype; onClickSignIn checks
 * the inputs and calls validateLogin, which POSTs id, password and type on a worker thread and
 * reads a JSON array reply. Each array element sets output and aname (and did, tid, sid for G) and
 * goes through checkPermissionToSave, which, while Remember Me is checked, appends a ULOGIN row
 * and then opens the role's activity after writing role data to SharedPreferences. Failures appear
 * as toasts posted to the main looper.
 */
package com.almedex.sgram;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.Toolbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    String TAG = "LoginActivity";
    ProgressBar pb;
    EditText email, password;
    ImageButton signin;
    Button signup;
    /**
     * uid and upass hold the typed credentials; aname receives the name from the reply and goes to
     * both the local row and SharedPreferences.
     */
    String uid, aname, officertype, aid, apass, upass;
    /**
     * output holds the id field of the reply and is saved under the role's code key, e.g. tcode
     * for T.
     */
    String getOfficer = "",output;
    SQLiteOpenHelper openHelper;
    SQLiteDatabase db;
    Cursor cursor;
    String wid, mid, munci, ward;
    EditText edt1, edt2;
    Toolbar toolbar;
    CheckBox checkBox;
    String ip;
    String arraySpinner[];
    Spinner spin;
    /**
     * sid, tid and did are read from the reply only for type G and are saved into PASSDATA.
     */
    public String sid, tid, did,vid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        signup = findViewById(R.id.signup);
        checkBox = findViewById(R.id.checkbox);
        // Remember Me starts checked; unchecking it makes a successful server reply end in a
        // toast, with no row saved and no screen change.
        checkBox.setChecked(true);
        loadAgencySpinner();

        // Base URL from the MyIp application object; validateLogin resolves its own path against
        // it.
        ip = ((MyIp)this.getApplication()).ipaddress;

    }

    private void loadAgencySpinner() {
        spin = findViewById(R.id.spinner);
        // Array order fixes the spinner positions: 0 PDO, 1 EO, 2 CEO.
        arraySpinner=new String[] {
                "PDO","EO","CEO"
        };
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {


                ArrayAdapter adapter2 = new ArrayAdapter(getApplicationContext(), R.layout.brand_dropdown, arraySpinner);
                adapter2.setDropDownViewResource(R.layout.brand_dropdown);
                spin.setAdapter(adapter2);
                spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        new Handler(getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Maps the label to the code sent as type and tested by checkType,
                                // e.g. choosing EO sets officertype to T; each of the three labels
                                // sets a code.
                                getOfficer=spin.getSelectedItem().toString();
                                if(getOfficer.equals("PDO")){
                                    officertype="G";
                                }
                                else if(getOfficer.equals("EO")){
                                    officertype="T";
                                }
                                else if (getOfficer.equals("CEO")){
                                    officertype = "D";
                                }



                            }});

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


            }
        });

    }


    public void onClickSignIn(View v) {


            edt1 = findViewById(R.id.username);
            edt2 = findViewById(R.id.password);

            uid = edt1.getText().toString();
            upass = edt2.getText().toString();
            // officertype is set only by the spinner listener; an empty id or password shows the
            // toast and no request is made.
            if(!uid.equals("")&&!upass.equals("")&&!officertype.equals("")) {

                validateLogin();

            }
            else{
                Toast.makeText(this,"ALL FIELDS ARE REQUIRED",Toast.LENGTH_SHORT).show();
            }


    }


    private void validateLogin() {
        Log.i("TEST", "InsideThread");
        // Network I/O can't run on the main thread, so the request runs on a new thread and every
        // toast from it is posted to the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String wsName=new URL(new URL(ip),"/sgramwebservice/Airthmatic.asmx/LoginUser?").toString();

                    // the password is sent in the request body, out of the URL
                    String params="add="+URLEncoder.encode(uid, "UTF-8")+"&pass="+URLEncoder.encode(upass, "UTF-8")+"&type="+officertype;
                    // the password is kept out of the logs
                    String logURL=wsName+"add="+URLEncoder.encode(uid, "UTF-8")+"&type="+officertype;
                    Log.d("TEST",logURL);
                    URL url = new URL(wsName);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    // Matches the key=value&... body built in params, so the form fields are read
                    // from the body.
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // A connect or read past 30 seconds throws SocketTimeoutException, an
                    // IOException, which ends in the not-responding toast.
                    con.setReadTimeout(30000);
                    con.setConnectTimeout(30000);
                    con.setDoOutput(true);
                    con.setRequestMethod("POST");
                    con.setDoInput(true);
                    OutputStream out = con.getOutputStream();
                    out.write(params.getBytes("UTF-8"));
                    out.close();
                    con.connect();
                    // The first getResponseCode call sends the request and reads the status; later
                    // calls return the same cached code.
                    Log.i("STATUS", String.valueOf(con.getResponseCode()));
                    Log.i("MSG", con.getResponseMessage());
                    int responseCode = con.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        StringBuffer response = new StringBuffer();
                        Log.i("displaying url", logURL);
                        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String inputLine;

                        // Lines are joined without separators, so a multi-line reply becomes one
                        // string before parsing.
                        while ((inputLine = in.readLine()) != null) {

                            response.append(inputLine);

                        }
                        in.close();
                        // Any reply whose text contains [] counts as no match, e.g. an empty array
                        // [].
                        if (response.toString().contains("[]")) {
                            Log.i("msg", "here in loop");
                            new Handler(getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "No matches Found", Toast.LENGTH_SHORT).show();
                                }
                            });

                            con.disconnect();
                        }else {
                                // A reply that isn't a JSON array, or an element missing a key
                                // read below, throws JSONException and is reported as an invalid
                                // user name and password.
                                JSONArray array = new JSONArray(response.toString());
                                for (int i = 0; i < array.length(); i++) {
                                    Log.i("", "inside edit activity for loop");
                                    // Only the G branch reads did, tid and sid; the T and D
                                    // branches read just id and name, so those three fields keep
                                    // whatever they held before.
                                    if (officertype.equals("G")) {
                                    JSONObject json = array.getJSONObject(i);
                                    Log.i("commited json object", json.toString());
                                    String cid = json.getString("id");
                                    String cname = json.getString("name");
                                    Log.i("TEST", cid);
                                    Log.i("TEST", cname);
                                    did = json.getString("did");
                                    tid = json.getString("tid");
                                    sid = json.getString("sid");
                                    output = cid;
                                        aname=cname;

                                        // Still on the worker thread: this leads to the database
                                        // insert and, through checkType, to the role activity
                                        // starting.
                                        checkPermissionToSave();
                                }
                                   else if (officertype.equals("T")) {
                                    JSONObject json = array.getJSONObject(i);
                                    Log.i("commited json object", json.toString());
                                    String cid = json.getString("id");
                                    String cname = json.getString("name");
                                    Log.i("TEST", cid);
                                    Log.i("TEST", cname);
                                    output = cid;
                                        aname=cname;


                                        checkPermissionToSave();
                                    }
                                    else if (officertype.equals("D")) {
                                    JSONObject json = array.getJSONObject(i);
                                    Log.i("commited json object", json.toString());
                                    String cid = json.getString("id");
                                    String cname = json.getString("name");
                                    Log.i("TEST", cid);
                                    Log.i("TEST", cname);
                                    output = cid;
                                        aname=cname;


                                        checkPermissionToSave();
                                    }


                                }


                                con.disconnect();

                            }
                        }
                    // Separate checks after the 200 branch; statuses other than 200, 500, 404 and
                    // 406 end without any message.
                    if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        Log.i("msg", "inside 500");
                        new Handler(getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "INTERNAL SERVER ERROR", Toast.LENGTH_SHORT).show();
                            }
                        });

                        con.disconnect();

                    }
                    if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        Log.i("msg", "inside 404");
                        new Handler(getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "WEB-SERVICE NOT FOUND ", Toast.LENGTH_SHORT).show();
                            }
                        });

                        con.disconnect();

                    }

                    // 406 is shown to the user as method not found.
                    if (responseCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                        Log.i("msg", "inside 406");
                        new Handler(getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "METHOD NOT FOUND", Toast.LENGTH_SHORT).show();
                            }
                        });

                        con.disconnect();

                    }

                } catch (IOException e) {
                    // Covers connect and read failures, timeouts, a malformed base URL and
                    // encoding errors, all of which are IOExceptions.
                    Log.i("TEST", "SERVER IS NOT RESPONDING PLEASE CHECK YOUR INTERNET CONNECTION AND TRY AGAIN");
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "SERVER IS NOT RESPONDING", Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (JSONException e) {
                    // Reached when the reply can't be parsed as the expected JSON; shown as a
                    // credentials error.
                    Log.i("msg", "inside 406");
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Invalid UserName And Password", Toast.LENGTH_SHORT).show();
                        }
                    });

                    Log.i("TEST", "No Match Found errororooro");

                }


            }
        }).start();

    }

    /**
     * Runs on validateLogin's worker thread, which is why its toast is posted to the main looper;
     * the insert and navigation happen only while the checkbox is checked.
     */
    private void checkPermissionToSave() {
        checkBox = findViewById(R.id.checkbox);
        if (checkBox.isChecked()) {
            insertIntoSqllite();
        } else {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LoginActivity.this, "Please Enable Remember Me..!", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }
    /**
     * T goes to the taluk screen, G to the volunteer screen, D to the nodal screen; any other code
     * leaves the user on this screen.
     */
    private void checkType() {
        if (officertype.equals("T")) {
           goToTalukOfficerActivity();
        } else if (officertype.equals("G")) {
            goToVolunteerActivity();
        } else if (officertype.equals("D")) {
            goToNodalOfficerActivity();
        }

    }

    private void goToVolunteerActivity(){
        Intent in=new Intent(this,VolunteerActivity.class);
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // screen reading PASSDATA sees these values.
        SharedPreferences.Editor editor = getSharedPreferences("PASSDATA", MODE_PRIVATE).edit();
        editor.putString("gcode",output);
        editor.putString("Pname",aname);
        editor.putString("Did", did);
        editor.putString("Tid", tid);
        editor.putString("Sid", sid);
        editor.apply();

        Log.d(TAG,"The Sending details2 = "+did+" scode = "+sid+" tcode = "+tid);

        startActivity(in);
        // finish removes this screen, so going back from the role screen doesn't return to the
        // sign-in form.
        finish();

    }

    private void goToNodalOfficerActivity(){


        // DISTDATA gets the reply's id as dcode and its name as dname.
        SharedPreferences.Editor editor = getSharedPreferences("DISTDATA", MODE_PRIVATE).edit();

        editor.putString("dcode",output);
        editor.putString("dname",aname);
        editor.apply();

        Intent in=new Intent(this,NodalOfficerActivity.class);
        startActivity(in);
        finish();

    }

    private void goToTalukOfficerActivity(){

        // TALUKDATA gets the reply's id as tcode and its name as tname.
        SharedPreferences.Editor editor = getSharedPreferences("TALUKDATA", MODE_PRIVATE).edit();

        editor.putString("tcode",output);
        editor.putString("tname",aname);
        editor.apply();

        Intent in=new Intent(this,TalukOfficerActivity.class);
        startActivity(in);
        finish();

    }
/**
 * Appends one row per call, since ULOGIN has no key: the typed uid, the reply's name and the type
 * code, plus munci, ward, mid and wid as currently held; ChangePasswordActivity later reads UID
 * from the last row.
 */
private void insertIntoSqllite() {
    openHelper = new DatabaseHelper(this);
    db = openHelper.getWritableDatabase();
    ContentValues contentValues = new ContentValues();
    contentValues.put(DatabaseHelper.COL_1, uid);
    contentValues.put(DatabaseHelper.COL_2, aname);
    contentValues.put(DatabaseHelper.COL_3, officertype);
    contentValues.put(DatabaseHelper.COL_6, munci);
    contentValues.put(DatabaseHelper.COL_7, ward);
    contentValues.put(DatabaseHelper.COL_8, mid);
    contentValues.put(DatabaseHelper.COL_9, wid);
    db.insert(DatabaseHelper.TABLE_NAME1, null, contentValues);
    // Navigation follows the insert so the row exists before the role screen opens.
    checkType();

}

    /**
     * Routes on the codes 1 and 2: 1 opens NodalOfficerActivity with ID and NAME extras, 2 goes
     * through insertIntoSqllite2; other codes do nothing.
     */
    private void checkType2(){
        if (officertype.equals("1")) {
            Intent n = new Intent(this, NodalOfficerActivity.class);
            n.putExtra("ID", uid);
            n.putExtra("NAME", aname);
            startActivity(n);
        }else if (officertype.equals("2")) {
            insertIntoSqllite2();
        }

    }
    private void insertIntoSqllite2() {
        openHelper = new DatabaseHelper(this);
        db = openHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseHelper.COL_1, uid);
        contentValues.put(DatabaseHelper.COL_2, aname);

        // Only UID and UNAME are written; the other ULOGIN columns of this row stay null.
        db.insert(DatabaseHelper.TABLE_NAME1, null, contentValues);
        checkType();
        // After checkType, VolunteerActivity is also started with ID and NAME extras.
        Intent n = new Intent(this, VolunteerActivity.class);
        n.putExtra("ID", uid);
        n.putExtra("NAME", aname);
        startActivity(n);

    }
}
