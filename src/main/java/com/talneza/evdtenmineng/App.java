package com.talneza.evdtenmineng;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Build;

public class App extends Application {

    public static void makeStatusNavigationBarBlack(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(Color.BLACK);
            activity.getWindow().setNavigationBarColor(Color.BLACK);
        }
    }
}
