/*
 * Lets a signed-in user change their password through the web service. The user id AID comes from
 * the ID extra of the starting intent, or else from the UID of the last ULOGIN row that
 * LoginActivity writes at sign-in, and is shown in txtId. onClickChangePassword checks that all
 * three fields are filled and that the two new entries match, then starts a CallAPI task. The task
 * POSTs uid, old and new password and posts a dialog or toast with the result back to the main
 * thread.
 */
package com.almedex.sgram;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ChangePasswordActivity extends AppCompatActivity {
/**
 * User id sent as uid; set once in onCreate from the intent or the local table, and null if
 * neither supplies one.
 */
String AID;
SQLiteOpenHelper openHelper;
TextView tv;
SQLiteDatabase db;
Cursor cursor;
    EditText edt1,edt2,edt3;
    /**
     * Read by CallAPI on its background thread; onClickChangePassword fills them before starting
     * the task, so each request carries the values typed at that click.
     */
    String opass,npass1,npass2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Bundle b=getIntent().getExtras();
        if(b!=null){
            // Bundle.getString returns null when extras exist without an ID key, so AID can be
            // null on this path too.
            AID=getIntent().getExtras().getString("ID");
            display();

        }
        else{
            // No extras at all: fall back to the user id stored locally at sign-in.
            loadSqliteData();

        }


    }

    private void loadSqliteData() {
        openHelper=new DatabaseHelper(this);
        db=openHelper.getReadableDatabase();
        cursor = db.rawQuery("SELECT * FROM ULOGIN",null);
        // moveToLast is false on an empty ULOGIN table, so AID stays null and the ID label keeps
        // its layout text.
        if(cursor!=null&&cursor.moveToLast()) {
            AID = cursor.getString(cursor.getColumnIndex("UID"));

            display();
        }
        cursor.close();
        db.close();
    }

    private void display() {
        tv=findViewById(R.id.txtId);
        tv.setText("ID :"+AID);

    }

    public void onClickChangePassword(View v){
        edt1=findViewById(R.id.edtOpass);
        edt2=findViewById(R.id.edtNpass1);
        edt3=findViewById(R.id.edtNpass2);

        opass=edt1.getText().toString();
        npass1=edt2.getText().toString();
        npass2=edt3.getText().toString();

        // The empty check runs first, so blank fields report the missing input even when the new
        // entries also differ.
        if(opass.equals("")||npass1.equals("")||npass2.equals("")){
            Toast.makeText(this,"Enter All The Fields",Toast.LENGTH_LONG).show();
        }
        else if(!npass1.equals(npass2)){
            Toast.makeText(this,"Incorrect Confirm New Password",Toast.LENGTH_LONG).show();

        }
        else{
            CheckOldPass();

        }


    }

    private void CheckOldPass() {
        // A fresh task per click, since an AsyncTask instance can be executed only once; the old
        // password is checked by the server, not locally.
        new CallAPI("TEST").execute();
    }

    /**
     * Inner class: it reads AID, opass and npass2 from the enclosing activity and shows its
     * dialogs with the activity as context.
     */
    public class CallAPI extends AsyncTask<String, String, String> {
        String any;

        public CallAPI(String name)
        {
            any=name;

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String  doInBackground(String... params) {

            try {
                // npass2 is sent as the new password since it already equals npass1; only the
                // passwords are URL-encoded, e.g. "a b&c" becomes "a+b%26c".
                String POST_PARAMS = "uid="+AID+"&pass="+URLEncoder.encode(opass, "UTF-8")+"&newpass="+URLEncoder.encode(npass2, "UTF-8");
                // passwords are kept out of the log
                Log.i("TEST","uid="+AID);

                // With the MyIp base this resolves to the host's
                // /rwhwebservice/Airthmatic.asmx/ChangePassword.
                URL obj = new URL(((MyIp)getApplication()).ipaddress+"ChangePassword");
                HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream out = new BufferedOutputStream(conn.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                writer.write(POST_PARAMS);
                writer.flush();
                writer.close();
                out.close();
                // getOutputStream already opened the connection, so this call has no further
                // effect; the request completes when getResponseCode reads the status.
                conn.connect();

                // Any 200 reply shows the success dialog whatever its body says; every other
                // status shows the incorrect-old-password dialog.
                if(conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
                    BufferedReader in=new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    // only the first line of the response is read
                    String line = in.readLine();

                    if(line != null) {

                        sb.append(line);
                        Log.i("Test LINE",line);
                    }

                    in.close();
                    conn.disconnect();
                    Log.i("Test", sb.toString());

                    Log.i("Test", sb.toString());
                    Log.i("Test LINE", String.valueOf(line));
                    // doInBackground runs off the main thread, so the dialog is built in a
                    // Runnable posted to the main looper.
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alert = new   AlertDialog.Builder(ChangePasswordActivity.this,R.style.MyAlertDialogStyle);
                            alert.setTitle("Message");
                            alert.setMessage("Your Password Changed SuccessFull");
                            alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    dialog.dismiss();
                                }
                            });
                            alert.show();

                        }});
                    return sb.toString();

                }
                else {
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alert = new   AlertDialog.Builder(ChangePasswordActivity.this,R.style.MyAlertDialogStyle);
                            alert.setTitle("Error");
                            alert.setMessage("Old Password You Entered is Incorrect");
                            alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    dialog.dismiss();
                                }
                            });
                            alert.show();

                        }});

                    conn.disconnect();
                    // The result carries the status, e.g. "false : 401".
                    return "false : "+conn.getResponseCode();
                }
            } catch (Exception e) {
                // Reached on a bad URL, an unreachable host or an I/O failure; the toast is posted
                // to the main looper for the same reason as the dialogs.
                System.out.println(e.getMessage());
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChangePasswordActivity.this, "SERVER IS NOT RESPONDING", Toast.LENGTH_SHORT).show();
                    }
                });
                return "ghk";
            }


        }




    }

}
