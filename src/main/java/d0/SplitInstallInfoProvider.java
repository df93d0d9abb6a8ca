/*
 * Keeps a context and its package name, read once when built, beside a logger tag holder shared by
 * the class; it offers no methods.
 */
package d0;

import android.content.Context;

public final class SplitInstallInfoProvider {
    private static final a0.Logger logger = new a0.Logger("SplitInstallInfoProvider");
    private final Context context;
    private final String packageName;

    public SplitInstallInfoProvider(Context context) {
        this.context = context;
        // The package name is read once, at construction.
        this.packageName = context.getPackageName();
    }

}
