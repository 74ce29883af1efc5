/*
 * Installs itself as the default handler for uncaught exceptions when constructed; on any uncaught
 * throwable it starts SplashActivity with the throwable as an extra and then ends the process.
 */
package com.talneza.evdtenmineng.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talneza.evdtenmineng.activity.SplashActivity;

public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;

    public MyExceptionHandler(Context context) {
        this.context = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void uncaughtException(Thread thread, Throwable exception) {
        Bundle bundle = new Bundle();
        // The throwable travels under the key "exception"; Throwable is Serializable, so
        // putSerializable accepts it.
        bundle.putSerializable("exception", exception);

        Intent intent = new Intent(context, SplashActivity.class);
        // CLEAR_TOP removes the activities above an existing SplashActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);

        context.startActivity(intent);
        // Ends the process with status 10 right after the start request, so no other handler sees
        // the exception.
        System.exit(10);
    }
}
