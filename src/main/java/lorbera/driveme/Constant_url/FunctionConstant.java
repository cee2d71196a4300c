package lorbera.driveme.Constant_url;

import lorbera.driveme.Activity.Login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;

/**
 * Helpers shared by the screens: the two text faces, the forced logout and the network check.
 */
public class FunctionConstant {
    public static Typeface hlType, hbType;

    /**
     * Loads the light (hl) and bold (hb) faces from the assets; screens call it before setFonts.
     */
    public static void getFonts(Context context) {
        hlType = Typeface.createFromAsset(context.getAssets(), "hl.ttf");
        hbType = Typeface.createFromAsset(context.getAssets(), "HelveticaNeueLTStd-Md.otf");
    }

    /**
     * Forced logout when the server answers code 102: wipes the Driveup, gcm and BOOKING_DETAILS
     * preferences, as Home's own logout does, and opens Login as a new task.
     */
    public static void logoutmethod(Context context) {
        context.getSharedPreferences("Driveup", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("gcm", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("BOOKING_DETAILS", Context.MODE_PRIVATE).edit().clear().commit();
        Intent i = new Intent(context, Login.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }

    public static boolean isNetworkAvailable(Context context) {
        return InternetConnection.isNetworkAvailable(context);
    }
}
