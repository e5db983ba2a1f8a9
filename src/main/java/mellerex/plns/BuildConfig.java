package mellerex.plns;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
