/*
 * Adds nothing to FragmentCommand; construction and run behave exactly as FragmentCommand's do.
 */
package actions;

import androidx.fragment.app.Fragment;

/** The same command as FragmentCommand, under the name some pages use. */
public class FragmentAction extends FragmentCommand {

    public FragmentAction(int id, Fragment fragment) {
        super(id, fragment);
    }
}
