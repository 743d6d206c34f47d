/*
 * Hosts one page fragment in the window's content container and replaces it whenever a menu item
 * is chosen. Every menu choice builds a new page object, so a page's WebView state does not
 * survive a switch. Back goes first to the current page when it implements BackNavigable and
 * reports history. Only otherwise does it reach the default handling, which finishes the activity
 * because no page is put on the back stack.
 */
package app.webpages;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import navigation.BackNavigable;

/** Shows one web page at a time; the options menu picks the page. */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on a fresh start. After recreation the fragment manager restores the previous
        // page, and adding another would replace it.
        if (savedInstanceState == null) {
            show(new HomeWebFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pages, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A fresh page is built even when the same page is already shown.
        switch (item.getItemId()) {
            case R.id.page_home:
                show(new HomeWebFragment());
                return true;
            case R.id.page_balance:
                show(new BalanceWebFragment());
                return true;
            case R.id.page_invite:
                show(new InviteWebFragment());
                return true;
            case R.id.page_rates:
                show(new RatesWebFragment());
                return true;
            case R.id.page_add_money:
                show(new StringUrlWebFragment());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // canGoBack is asked only of pages that implement BackNavigable, because the condition
        // short-circuits.
        if (page instanceof BackNavigable && ((BackNavigable) page).canGoBack()) {
            ((BackNavigable) page).goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void show(Fragment page) {
        // There is no addToBackStack, so Back never returns to an earlier page and the replaced
        // page is removed for good.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commit();
    }
}
