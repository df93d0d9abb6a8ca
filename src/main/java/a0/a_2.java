package a0;

/** A logger tag holder. */
public final class a_2 {
    private final String a;

    public a_2(String tag) {
        this.a = tag;
    }
}
