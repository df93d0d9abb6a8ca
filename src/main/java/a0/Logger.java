package a0;

/** A logger tag holder. */
public final class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }
}
