package com.almedex.sgram;

import android.app.Application;

public class MyIp extends Application {

    String ipaddress = "http://203.0.113.1/rwhwebservice/Airthmatic.asmx/";

}
