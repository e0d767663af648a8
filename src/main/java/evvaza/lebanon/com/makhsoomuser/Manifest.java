/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package evvaza.lebanon.com.makhsoomuser;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "evvaza.lebanon.com.makhsoomuser.permission.C2D_MESSAGE";
    }
}
