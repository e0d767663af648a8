/*
 * Creates a fresh fragment for each requested position and reads titles and page count from the
 * constructor arguments. The state pager saves and destroys fragments as pages leave, so getItem
 * can run again for the same position.
 */
package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import telvivan.Login;
import telvivan.SignUp;

// --------------------------
// DOC :: this adapter holds the log in and sign up tabs of LoginSignUpActivity
// --------------------------

public class ViewPagerLoginSignupAdapter extends FragmentStatePagerAdapter {

    private CharSequence Titles[];
    private int NumbOfTabs;

    public ViewPagerLoginSignupAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is Login and every other position SignUp.
        if (position == 0) {
            return new Login();
        } else {
            return new SignUp();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles needs at least NumbOfTabs entries, or this throws ArrayIndexOutOfBoundsException.
        return Titles[position];
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
