package d0;

import android.content.Context;

public final class a_2 {
    private static final a0.a_2 c = new a0.a_2("SplitInstallInfoProvider");
    private final Context a;
    private final String b;

    public a_2(Context context) {
        this.a = context;
        // The package name is read once, at construction.
        this.b = context.getPackageName();
    }

}
