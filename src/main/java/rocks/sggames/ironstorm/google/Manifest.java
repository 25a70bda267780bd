/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package rocks.sggames.ironstorm.google;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="rocks.sggames.ironstorm.google.permission.C2D_MESSAGE";
    }
}
