/*
 * A third name beside FragmentAction; both arguments pass straight to FragmentCommand.
 */
package runnables;

import androidx.fragment.app.Fragment;

import actions.FragmentCommand;

/** The same command as FragmentCommand, under the name some pages use. */
public class FragmentRunnable extends FragmentCommand {

    public FragmentRunnable(int id, Fragment fragment) {
        super(id, fragment);
    }
}
