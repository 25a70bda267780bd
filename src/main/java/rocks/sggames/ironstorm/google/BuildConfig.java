package rocks.sggames.ironstorm.google;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
