/*
 * Starts the app. It builds the HTTP client that the other screens share, works out from the
 * launching intent whether a deal was requested, and routes onward once a category list has
 * loaded. getIntentData reads push-style extras, then a VIEW deep link, then a Deal_ID extra, in
 * that order, into dealId, isProduct, linkURL and the two routing flags. If the device is offline
 * an exit dialog is shown; otherwise the category request's success callback stores MoreCategories
 * statically and picks the next screen from those flags.
 */
package evvaza.lebanon.com.makhsoomuser;

import CyraDor.XmlPullParserHandlerGetMoreCategories;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import models.MoreCategoriesModel;
import models.User;

import org.apache.http.Header;
import org.apache.http.client.params.ClientPNames;

import utils.Common;

public class SplashScreenActivity extends Activity {

    private static int SPLASH_TIME_OUT = 3000;

    /**
     * Public static, so it outlives this activity; it is reset to null before each parse and stays
     * null if parsing throws.
     */
    public static List<MoreCategoriesModel> MoreCategories;
    /**
     * Created in initialize and used for the requests of the other activities in this package, so
     * none of them can send a request before this screen has run.
     */
    public static AsyncHttpClient client;

    boolean isDeepLink = false;
    /**
     * Defaults to true, so a deep link outside the deals path is routed by the web-view branch.
     */
    boolean isWebview = true;
    String linkURL = "";
    boolean isProduct = false;
    private String dealId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        initialize();

        getIntentData();

        if (Common.isInternetConnected(SplashScreenActivity.this)) {
            GetMoreCategoriesRequest();
        } else {
            InternetConnectionError();
        }

    }

    private void GetMoreCategoriesRequest() {
        Log.e("URL====", Common.host + "/api/morecategories");

        client.get(Common.host + "/api/morecategories", new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String xmlResponse) {

                Log.e("statusCode", statusCode + "");

                MoreCategories = null;
                try {
                    XmlPullParserHandlerGetMoreCategories xmlPullParserHandlerGetMoreCategories = new XmlPullParserHandlerGetMoreCategories();
                    MoreCategories = xmlPullParserHandlerGetMoreCategories.parse(xmlResponse);

                    // An empty list shows the connection-error toast and does not finish, so the
                    // user stays on the splash screen.
                    if (MoreCategories.size() > 0) {
                        Intent intent;
                        if (isDeepLink) {
                            if (isWebview) {
                                // In the web-view branch, a link containing dealId opens in
                                // MyWebviewActivity, and any other link goes to
                                // LoginSignUpActivity with an empty Deal_ID.
                                if (linkURL.contains("dealId")) {
                                    intent = new Intent(SplashScreenActivity.this, MyWebviewActivity.class);
                                    intent.setData(Uri.parse(linkURL));
                                    startActivity(intent);
                                } else {
                                    intent = new Intent(SplashScreenActivity.this, LoginSignUpActivity.class);
                                    intent.putExtra("Deal_ID", "");
                                    startActivity(intent);
                                }

                            } else {
                                // A visitor from a link or a push who has not signed in is a guest
                                if (LoginSignUpActivity.user == null) LoginSignUpActivity.user = new User();
                                // Gives a fresh user the status string "false" and does not
                                // overwrite a status that is already set.
                                if (LoginSignUpActivity.user.getStatus() == null) LoginSignUpActivity.user.setStatus("false");
                                intent = new Intent(SplashScreenActivity.this, DealDetails.class);
                                intent.putExtra("Deal_ID", dealId);
                                intent.putExtra("isProduct", isProduct);
                                startActivity(intent);
                            }
                        } else {
                            intent = new Intent(SplashScreenActivity.this, LoginSignUpActivity.class);
                            intent.putExtra("Deal_ID", dealId);
                            startActivity(intent);
                        }
                        // Reached on every routing branch, so the splash screen leaves the back
                        // stack once the next screen has started.
                        finish();
                    } else {
                        Toast.makeText(SplashScreenActivity.this, getString(R.string.internet_connection_error_text), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A parse failure is only logged and shows no toast, so the splash screen
                    // stays up.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] error_response, Throwable e) {
                Log.e("statusCode===", statusCode + "");
                Toast.makeText(SplashScreenActivity.this, getString(R.string.internet_connection_error_text), Toast.LENGTH_LONG).show();
            }
        });


    }

    private void initialize() {
        // The arguments are the library's fix-no-response flag and the HTTP and HTTPS ports.
        client = new AsyncHttpClient(false, 80, 443);

        client.getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
        client.setTimeout(20000);

    }

    private void InternetConnectionError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);

        // Set the Alert Dialog Message
        builder.setTitle("No internet access found")
                .setMessage(getString(R.string.internet_connection_error_text))
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Exit both closes the dialog and finishes the activity, and since the
                        // dialog is not cancelable, that button is the only way out.
                        finish();
                    }

                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    private void getIntentData() {

        String action = getIntent().getAction();

        try {
            String isProductFromIntent = getIntent().getStringExtra("isProduct");
            String dealIdFromIntent = getIntent().getStringExtra("dealId");

            // If the dealId extra is absent, equals on null throws and the catch logs it. The
            // isProduct check below is then skipped, and isProduct keeps its default of false.
            if (!dealIdFromIntent.equals("")) {
                dealId = dealIdFromIntent;
                isDeepLink = true;
                isWebview = false;
            }
            if (!isProductFromIntent.equals("")) {
                // Case is ignored, so "Yes", "TRUE" or "1" set isProduct, while any other
                // non-empty value, such as "0", clears it.
                if (isProductFromIntent.toLowerCase().equals("true") ||
                        isProductFromIntent.toLowerCase().equals("yes") ||
                        isProductFromIntent.toLowerCase().equals("1"))
                    isProduct = true;
                else
                    isProduct = false;
            }
            Log.d("MyFirebase", "getStringExtra:isProduct " + getIntent().getStringExtra("isProduct"));
            Log.d("MyFirebase", "getStringExtra:dealId " + getIntent().getStringExtra("dealId"));
        } catch (Exception e) {
            Log.d("MyFirebase", "getStringExtra: Exception");
        }


        String URL = getIntent().getDataString();

        // A VIEW intent with data always counts as a deep link. A link containing the deals path
        // is cut after its last slash, so one ending in /deals/1234 gives dealId 1234 and the
        // DealDetails route. Any other link is kept whole in linkURL.
        if (Intent.ACTION_VIEW.equals(action) && URL != null) {
            isDeepLink = true;
            if (URL.contains("shop.example/lb/deals/")) {
                isWebview = false;
                String sub1 = URL.substring(URL.lastIndexOf("/") + 1);
                Log.d("testDeep", "deep link: " + sub1);
                dealId = sub1;

            } else {
                linkURL = URL;

            }


        }

        // Checked last, so a Deal_ID extra replaces any dealId taken from the extras or the link,
        // while isDeepLink and isWebview stay as they were.
        if (getIntent().hasExtra("Deal_ID")) {
            Log.d("testDeep", "if(getIntent().hasExtra('Deal_ID'))");
            dealId = getIntent().getStringExtra("Deal_ID");
        }

    }


}
