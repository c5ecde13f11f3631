package j2me.sample.tim;

public final class R {
}
