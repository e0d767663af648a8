/*
 * Creates a fresh fragment for each requested position and reads titles and page count from the
 * constructor arguments. The state pager saves and destroys fragments as pages leave, so getItem
 * can run again for the same position.
 */
package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import telvivan.AvailableCoupons;
import telvivan.ExpiredCoupons;
import telvivan.UsedCoupons;

// --------------------------
// DOC :: this adapter holds the available, used and expired tabs of MyCouponsActivity
// --------------------------

public class ViewPagerMyCouponsAdapter extends FragmentStatePagerAdapter {

    private CharSequence Titles[];
    private int NumbOfTabs;

    public ViewPagerMyCouponsAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is AvailableCoupons, 1 is UsedCoupons, and every higher position
        // ExpiredCoupons.
        if (position == 0) {
            return new AvailableCoupons();
        } else if (position == 1) {
            return new UsedCoupons();
        } else {
            return new ExpiredCoupons();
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
