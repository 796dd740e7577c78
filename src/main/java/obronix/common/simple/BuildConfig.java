package obronix.common.simple;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
