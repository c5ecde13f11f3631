package j2me.sample.tim;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
