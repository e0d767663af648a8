/*
 * Login and sign-up screen that holds two tabs in a pager and checks, on each create and resume,
 * whether the installed version is older than the one the server requires. onCreate reads the
 * installed versionName, builds the tab UI, wires the skip button, takes an optional deal id from
 * the launching intent, and then sends the version request. The server reply is parsed into a
 * MyVersion and compared with compareVersionNames. If the installed version is older, a dialog
 * that can't be cancelled offers the store page or closes the screen. The static user and dealId
 * are reset each time the screen is created.
 */
package evvaza.lebanon.com.makhsoomuser;

import CyraDor.XmlPullParserHandlerGetVersion;

import adapters.ViewPagerLoginSignupAdapter;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.AsyncHttpResponseHandler;

import models.MyVersion;
import models.User;

import org.apache.http.Header;

import slidingtab.SlidingTabLayout;
import utils.Common;

public class LoginSignUpActivity extends AppCompatActivity {

    ViewPagerLoginSignupAdapter adapter;
    Toolbar toolbar;
    /**
     * Titles is passed to the adapter together with Numboftabs, which here equals the number of
     * titles.
     */
    CharSequence Titles[] = {"LOG IN", "SIGN UP"};
    int Numboftabs = 2;
    SlidingTabLayout tabs;
    ViewPager pager;
    TextView skip_and_proceed;
    /**
     * Shared with other screens through this static field; replaced by a new User in initialize,
     * and given status "false" by the skip button.
     */
    public static User user;
    /**
     * Installed versionName from the package manager, compared against the version the server
     * requires.
     */
    String version;
    MyVersion myversion;
    /**
     * Kept so a later reply can see that the update dialog is already on screen and not open a
     * second one.
     */
    AlertDialog versionDialog;
    /**
     * Deal id from the launching intent, or empty; it is public static, so other classes can read
     * it after this screen sets it.
     */
    public static String dealId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_sign_up);

        PackageManager m = getPackageManager();
        PackageInfo p = null;
        try {
            p = m.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        version = p.versionName;
        initialize();
        eventsActions();
        getIntentData();
        // Also re-run from onResume, so a fresh launch sends the request twice; the isShowing
        // check on versionDialog keeps a second dialog from opening while one is up.
        getVersionRequest();
    }

    private void getIntentData() {
        // Cleared first so a launch without the extra never keeps an id from an earlier launch;
        // getExtras() returns null when the intent has no extras, and the catch turns that case
        // into an empty id as well.
        dealId = "";
        try {
            dealId = getIntent().getExtras().getString("Deal_ID", "");
        } catch (Exception e) {
            dealId = "";
        }
    }

    private void initialize() {
        skip_and_proceed = (TextView) findViewById(R.id.skip_and_proceed);
        // Assiging the Toolbar object to the view
        // and setting the the Action bar to our toolbar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // Creating The ViewPagerAdapter and Passing Fragment Manager,
        // Titles array and Tabs Count as parameters
        adapter = new ViewPagerLoginSignupAdapter(getSupportFragmentManager(),
                Titles, Numboftabs);
        // Assigning ViewPager View and setting the adapter
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // Assiging the Sliding Tab Layout View
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true); // To make the Tabs Fixed set this true,

        // Every tab gets the same indicator colour, whatever its position.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources()
                        .getColor(R.color.tabsScrollColor);
            }
        });
        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(pager);
        // A new User on every create, so whatever an earlier session left in the static field is
        // dropped.
        user = new User();
    }

    private void eventsActions() {
        skip_and_proceed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The skip path sets the shared user's status to "false", opens HomeActivity and
                // finishes this screen so back does not return to it.
                user.setStatus("false");
                Intent intent = new Intent(LoginSignUpActivity.this,
                        HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void getVersionRequest() {
        SplashScreenActivity.client.get(Common.host + "/api/required",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // called before request is started
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseBody) {

                        // Reset so a failed parse leaves no version from an earlier reply; any
                        // exception, including a non-numeric part inside compareVersionNames,
                        // lands in the catch and no dialog is shown.
                        myversion = null;
                        try {
                            XmlPullParserHandlerGetVersion parser = new XmlPullParserHandlerGetVersion();
                            myversion = parser.parse(responseBody);
                            Log.e("myversion", myversion.getVersion() + "  ===" + version);
                            // This log compares against a fixed "0.9" only; the decision below
                            // uses the installed version.
                            Log.e("Version===", compareVersionNames("0.9", myversion.getVersion()) + "");

                            // The dialog opens only when the installed version is strictly older
                            // (result -1) and no update dialog is already showing; equal or newer
                            // versions do nothing.
                            if (compareVersionNames(version, myversion.getVersion()) < 0
                                    && (versionDialog == null || !versionDialog.isShowing())) {

                                AlertDialog.Builder builder;
                                // On API 21 and later the Material alert theme is used; older
                                // devices get the default dialog theme.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    builder = new AlertDialog.Builder(LoginSignUpActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                                } else {
                                    builder = new AlertDialog.Builder(LoginSignUpActivity.this);
                                }
                                // The dialog can't be cancelled, so the user must choose the store
                                // or leave; after a visit to the store, onResume asks the server
                                // again and the dialog comes back while the version is still old.
                                versionDialog = builder.setTitle("New Version Available")
                                        .setMessage("Get the latest version available on the store")
                                        .setCancelable(false)
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {


                                                String appPackageName = getPackageName();
                                                try {
                                                    // Tries the store app's market: scheme first and
                                                    // falls back to the web store page when no activity
                                                    // can handle it.
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                } catch (ActivityNotFoundException anfe) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                }
                                            }
                                        })
                                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            // Declining the update closes this screen.
                                            LoginSignUpActivity.this.finish();

                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();


                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    }
                });
    }

    /**
     * Returns -1, 0 or 1 as the old name is lower than, equal to or higher than the new one. Parts
     * are compared as numbers, so "1.10" is higher than "1.9".
     */
    public int compareVersionNames(String oldVersionName, String newVersionName) {
        int res = 0;

        // Strips any run of trailing zero groups, so "3.0.00" becomes "3" and "2.1.0" equals
        // "2.1"; zeros inside, as in "1.0.5", stay.
        String[] oldNumbers = oldVersionName.replaceAll("(\\.0+)+$", "").split("\\.");
        String[] newNumbers = newVersionName.replaceAll("(\\.0+)+$", "").split("\\.");

        // To avoid IndexOutOfBounds
        int maxIndex = Math.min(oldNumbers.length, newNumbers.length);

        // Stops at the first part that differs: "1.2.10" against "1.3" finds 2 < 3 and returns -1.
        // Integer.valueOf throws NumberFormatException on a part such as "5-beta".
        for (int i = 0; i < maxIndex; i++) {
            int oldVersionPart = Integer.valueOf(oldNumbers[i]);
            int newVersionPart = Integer.valueOf(newNumbers[i]);

            if (oldVersionPart < newVersionPart) {
                res = -1;
                break;
            } else if (oldVersionPart > newVersionPart) {
                res = 1;
                break;
            }
        }

        // If versions are the same so far, but they have different length...
        if (res == 0 && oldNumbers.length != newNumbers.length) {
            // When all shared parts match, the longer name is higher: "1.2.1" against "1.2" gives
            // 1.
            res = (oldNumbers.length > newNumbers.length) ? 1 : -1;
        }

        return res;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the required version each time the screen returns, including after coming back
        // from the store.
        getVersionRequest();
    }
}
