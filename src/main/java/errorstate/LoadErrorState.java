/*
 * Plain static fields with no accessors; they keep their values until assigned again.
 */
package errorstate;

/** The last main-frame load error, shared by every page. */
public final class LoadErrorState {

    public static boolean hasError;
    public static String errorReason;

    private LoadErrorState() {
    }
}
