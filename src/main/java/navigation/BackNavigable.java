/*
 * MainActivity calls goBack only after canGoBack returns true.
 */
package navigation;

/** A page that can take the Back key for its own history before the activity does. */
public interface BackNavigable {

    boolean canGoBack();

    void goBack();
}
