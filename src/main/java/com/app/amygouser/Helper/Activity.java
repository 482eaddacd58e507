/*
 * Static shortcuts that build an Intent for an activity class, optionally add a Bundle of extras
 * and task flags, and start it from the given context. Two more open the dialer and an email app.
 */
package com.app.amygouser.Helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class Activity {

    public static void launch(Context context, Class<?> classname) {
        Intent intent = new Intent(context, classname);
        context.startActivity(intent);
    }

    public static void launchWithBundle(Context context, Class<?> classname, Bundle bundle) {
        Intent intent = new Intent(context, classname);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    public static void launchWithBundleClearStack(Context context, Class<?> classname, Bundle bundle) {
        Intent intent = new Intent(context, classname);
        // CLEAR_TASK works only together with NEW_TASK: every activity in the task is finished and
        // the target becomes its new root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void launchClearStack(Context context, Class<?> classname) {
        Intent intent = new Intent(context, classname);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void launchClearTop(Context context, Class<?> classname) {

        Intent intent = new Intent(context, classname);
        // setFlags replaces any existing flags. If an instance is already in the task, the
        // activities above it are finished, and without SINGLE_TOP a standard-mode target is
        // itself recreated with this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void launchClearTopWithBundle(Context context, Class<?> classname, Bundle bundle) {
        Intent intent = new Intent(context, classname);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void launchClearSingleTopWithBundle(Context context, Class<?> classname, Bundle bundle) {
        Intent intent = new Intent(context, classname);
        // With SINGLE_TOP the existing instance is kept and receives the intent through
        // onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void launchDialPad(Context context, String phoneNumber) {
        // ACTION_DIAL only fills in the number in the dialer; the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    public static void launchEmail(Context context, String emailAddress) {
        // SENDTO with a mailto: URI offers only apps that handle email.
        Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress));
        context.startActivity(Email);
    }
}
