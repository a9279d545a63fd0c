package com.brirenex.kms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: Robolectric, the app's host here, creates the manifest's
 * Application, then launches the launcher Activity, with the app's log printed (the pom's start
 * execution sets robolectric.logging=stdout). It runs outside
 * surefire because the app ends the JVM itself where its activity check refuses it.
 */
public class StartApp {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Launch.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void start() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("start: " + app.getClass().getName() + ", launching " + launch.getComponent().getClassName());
            Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Robolectric.buildActivity(main, launch).setup();
            System.out.println("start: the app ran on past its activity check");
        }
    }
}
