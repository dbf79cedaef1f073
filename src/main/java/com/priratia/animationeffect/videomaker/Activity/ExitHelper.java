package com.priratia.animationeffect.videomaker.Activity;

import android.os.Process;

/**
 * Ends the app: the dashboard's second back press.
 */
public class ExitHelper {

    public static void exitApp() {
        Process.killProcess(Process.myPid());
    }
}
