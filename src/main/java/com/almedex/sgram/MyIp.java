package com.almedex.sgram;

import android.app.Application;

public class MyIp extends Application {

    // the web service's host (and port) comes from the setting -Dsgram.host
    String ipaddress = "http://" + System.getProperty("sgram.host", "203.0.113.1") + "/rwhwebservice/Airthmatic.asmx/";

}
