/*
 * Builds the home screen in a fixed order: setContentView loads the layout, initialize finds the
 * views and wires the tab pager, and eventsActions attaches listeners that need those views. Taps
 * open the search, cart, account or coupon screens, with account and coupons gated by isSignedIn
 * and a sign-in dialog. Log out calls the server, then clears the stored login and returns to
 * LoginSignUpActivity. The cart badge is refreshed from SharedData in every onResume.
 */
package evvaza.lebanon.com.makhsoomuser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.AsyncHttpResponseHandler;

import models.User;

import org.apache.http.Header;

import slidingtab.SlidingTabLayout;

import telvivan.Featured;
import telvivan.Hotels;

import utils.Common;
import utils.SharedData;

/**
 * Main screen after log in or skip: the Featured and Hotels deal tabs, search, the cart badge, and
 * My Account, My Coupons and Log out. Guests are asked to sign in before their account or coupons.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Static reference to the newest instance, set in each onCreate; nothing in this class clears
     * it.
     */
    public static HomeActivity homeActivity;

    HomeTabsAdapter adapter;
    Toolbar toolbar;
    /**
     * These titles also fix the tab count, since HomeTabsAdapter.getCount returns Titles.length:
     * two tabs here.
     */
    CharSequence Titles[] = {"Featured", "Hotels"};
    SlidingTabLayout tabs;
    ViewPager pager;
    private EditText search_edittext;
    private Button btn_card, btn_my_account, btn_my_coupons, btn_logout;
    private TextView notificationCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        homeActivity = this;
        initialize();
        eventsActions();
    }

    private void initialize() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The cart button and its badge sit inside the toolbar, so they are looked up within it.
        btn_card = (Button) toolbar.findViewById(R.id.btn_card);
        notificationCountText = (TextView) toolbar.findViewById(R.id.notification_count);
        search_edittext = (EditText) findViewById(R.id.search_edittext);
        btn_my_account = (Button) findViewById(R.id.btn_my_account);
        btn_my_coupons = (Button) findViewById(R.id.btn_my_coupons);
        btn_logout = (Button) findViewById(R.id.btn_logout);

        adapter = new HomeTabsAdapter(getSupportFragmentManager(), Titles);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        // Each tab gets an equal share of the strip's width.
        tabs.setDistributeEvenly(true);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Same indicator color for every position.
                return getResources()
                        .getColor(R.color.tabsScrollColor);
            }
        });
        // Called after pager.setAdapter, since the tab strip builds its tabs from the adapter's
        // page titles.
        tabs.setViewPager(pager);
    }

    private void eventsActions() {
        search_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search and done keyboard actions start a search; other actions return
                // false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    String key = search_edittext.getText().toString().trim();
                    // The key is trimmed first, so "  pizza " searches for "pizza", and a blank
                    // entry opens nothing while still consuming the action.
                    if (!TextUtils.isEmpty(key)) {
                        Intent intent = new Intent(HomeActivity.this, SearchDeals.class);
                        intent.putExtra("Search_key", key);
                        startActivity(intent);
                    }
                    return true;
                }
                return false;
            }
        });

        // The cart opens for guests too; only account and coupons check isSignedIn.
        btn_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, CartActivity.class));
            }
        });

        btn_my_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSignedIn()) {
                    startActivity(new Intent(HomeActivity.this, MyAccountActivity.class));
                } else {
                    RedirectTologinScreen();
                }
            }
        });

        btn_my_coupons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSignedIn()) {
                    startActivity(new Intent(HomeActivity.this, MyCouponsActivity.class));
                } else {
                    RedirectTologinScreen();
                }
            }
        });

        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoutRequest();
            }
        });
    }

    // Same rule as DealDetails: "TRUE" or "SUCCESS" in any letter case means signed in.
    private boolean isSignedIn() {
        User user = LoginSignUpActivity.user;
        // Null checks come before toUpperCase; "success" and "True" pass, while "false" or a
        // missing status does not.
        return user != null && user.getStatus() != null
                && (user.getStatus().toUpperCase().equals("TRUE") || user.getStatus().toUpperCase().equals("SUCCESS"));
    }

    private void RedirectTologinScreen() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Authentication required");
        builder.setMessage("You need to sign in before continuing");
        // Not cancelable, so only Yes or No closes the dialog.
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        startActivity(new Intent(HomeActivity.this, LoginSignUpActivity.class));
                        // Finishing takes the home screen off the back stack, so Back from the
                        // login screen does not return here as a guest.
                        finish();
                    }
                });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    // The server session is signed out; the app logs out locally whatever the answer.
    private void LogoutRequest() {
        SplashScreenActivity.client.get(Common.host + Common.LogoutUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // The response body is not read.
                logoutLocally();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                logoutLocally();
            }
        });
    }

    // Forgets the Remember me login that telvivan.Login keeps in the "EvvazaUser" preferences.
    private void logoutLocally() {
        SharedPreferences.Editor editor = getSharedPreferences("EvvazaUser", Context.MODE_PRIVATE).edit();
        editor.putBoolean("islogin", false);
        editor.remove("email");
        editor.remove("password");
        editor.remove("token");
        editor.remove("LoginType");
        // commit writes synchronously, so the cleared values are stored before the login screen
        // starts.
        editor.commit();
        startActivity(new Intent(HomeActivity.this, LoginSignUpActivity.class));
        // Finishing removes the home screen so Back cannot return to it after log out.
        finish();
    }

    private void updateNotificationCount(String newCount) {
        // Hides the badge for a zero written as "0" or as the Arabic-Indic digit "٠"; any other
        // text, such as "3", is shown as is.
        if (newCount.equals("0") || newCount.equals("٠")) {
            notificationCountText.setVisibility(View.GONE);
        } else {
            notificationCountText.setVisibility(View.VISIBLE);
            notificationCountText.setText(newCount);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a count changed while another screen was open
        // shows up without recreating the activity.
        updateNotificationCount(SharedData.notificationCount);
    }

    /**
     * Static nested class, so it keeps no reference to the activity. FragmentPagerAdapter keeps
     * created fragments in the FragmentManager and calls getItem only for a position that has none
     * yet.
     */
    private static class HomeTabsAdapter extends FragmentPagerAdapter {
        private CharSequence Titles[];

        HomeTabsAdapter(FragmentManager fm, CharSequence mTitles[]) {
            super(fm);
            this.Titles = mTitles;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is Featured and every other position Hotels.
            if (position == 0) {
                return new Featured();
            } else {
                return new Hotels();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }

        @Override
        public int getCount() {
            return Titles.length;
        }
    }
}
