package lorbera.driveme.Constant_url;

/**
 * Flags shared between the push service and the booking screens.
 */
public class VariableConstant {
    public static boolean isActivity = false;
    public static boolean isCanceled = false;
}
