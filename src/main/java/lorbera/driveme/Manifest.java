/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package lorbera.driveme;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "lorbera.driveme.permission.C2D_MESSAGE";
	}
}
