/*
 * Lets the user pick one pricing option of a deal and add it to the cart. The options arrive as a
 * parcelable list in the launching intent and are shown through a DealOptionsAdapter. Tapping an
 * option that is not sold out sends an add-to-cart GET over the shared client from
 * SplashScreenActivity. A successful reply updates the cart count kept in SharedData and moves on
 * to CheckoutActivity, passing the isProduct flag through. The toolbar has home and cart buttons
 * plus a badge that is refreshed from SharedData.notificationCount on each resume.
 */
package evvaza.lebanon.com.makhsoomuser;

import CyraDor.XmlPullParserHandlerAddToCart;

import adapters.DealOptionsAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import models.AddToCartModel;
import models.DealOptionModel;

import org.apache.http.Header;

import utils.SharedData;
import utils.Common;

public class SelectOptionActivity extends AppCompatActivity {
    private ProgressBar progressBar_of_view;
    private ListView optionsList;
    /**
     * Filled from the Pricing_Options extra; the adapter and the sold-out check both index into
     * this same list by row position.
     */
    private List<DealOptionModel> pricingOptionsList;
    private TextView back;

    private DealOptionsAdapter adapter;
    /**
     * Read from the intent with a default of false and only forwarded to CheckoutActivity.
     */
    boolean isProduct;
    private Toolbar toolbar;
    private Button btn_card, btn_home;
    private TextView notificationCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_option);

        initialize();

        eventsAction();

        getIntentData();

        // Runs after getIntentData because the adapter is built from pricingOptionsList, which is
        // filled there.
        setUpViews();

    }

    private void initialize() {
        optionsList = (ListView) findViewById(R.id.listView_options);
        progressBar_of_view = (ProgressBar) findViewById(R.id.progressBar_of_view);
        back = (TextView) findViewById(R.id.back);
        back.setText("Select Option");

        toolbar = (Toolbar) findViewById(R.id.tool_bar_account);

        setSupportActionBar(toolbar);

        btn_card = (Button) toolbar.findViewById(R.id.btn_card);
        btn_home = (Button) toolbar.findViewById(R.id.btn_home);
        notificationCountText = (TextView) toolbar.findViewById(R.id.notification_count);
    }

    private void eventsAction() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Home only closes this screen and returns to whatever activity lies beneath it on
                // the back stack.
                finish();

            }
        });
        btn_card.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectOptionActivity.this, CartActivity.class);
                startActivity(intent);
                // Because this screen finishes, backing out of the cart skips this option picker.
                finish();
            }
        });

    }

    private void AddToCartRequest(String dealId, String optionId) {
        // The quantity is fixed at 1 in the path, so for row id 42 the request is host +
        // /api/addtocart/itemid/42/quantity/1.
        String url = Common.host + "/api/addtocart/itemid/" + dealId + "/quantity/1";

        SplashScreenActivity.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressBar_of_view.setVisibility(View.VISIBLE);
                optionsList.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String xmlResponse) {
                Intent intent;
                try {
                    List<AddToCartModel> addToCartModels = new XmlPullParserHandlerAddToCart().parse(xmlResponse);

                    // Any non-empty reply counts as success, and its first item's total quantity
                    // becomes the shared cart count that the toolbar badge shows.
                    if (addToCartModels.size() > 0) {
                        SharedData.notificationCount = addToCartModels.get(0).getTotalQuantity();
                        intent = new Intent(SelectOptionActivity.this, CheckoutActivity.class);
                        intent.putExtra("isProduct", isProduct);
                        startActivity(intent);
                        // Because this screen finishes, Back from checkout returns past this
                        // picker.
                        finish();
                    } else {
                        Toast.makeText(SelectOptionActivity.this, "Error happened when adding this item to cart", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Parse errors are only logged, and the list reappears below with no message.
                    e.printStackTrace();
                }
                progressBar_of_view.setVisibility(View.GONE);
                optionsList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] error_response, Throwable e) {

                progressBar_of_view.setVisibility(View.GONE);
                optionsList.setVisibility(View.VISIBLE);

            }
        });

    }

    private void setUpViews() {

        adapter = new DealOptionsAdapter(this, pricingOptionsList);
        optionsList.setAdapter(adapter);

        optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                // The sold-out flag is a string, and only the exact value "true" blocks the
                // option; any other value lets it be added.
                if (pricingOptionsList.get(position).getOptionsoldout().equals("true"))
                    OptionSoldeOutError();
                else
                    AddToCartRequest(id + "", "1");
            }
        });

    }

    protected void openProductDetail(int position, Long id) {
        Intent intent = new Intent(SelectOptionActivity.this, DealDetails.class);
        intent.putExtra("Deal_ID", id.toString());
        startActivity(intent);

        finish();
    }

    private void getIntentData() {
        pricingOptionsList = getIntent().getParcelableArrayListExtra("Pricing_Options");
        isProduct = getIntent().getBooleanExtra("isProduct",false);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so the badge picks up any count written to SharedData while
        // this screen was in the background.
        updateNotificationCount(SharedData.notificationCount);

    }

    public void updateNotificationCount(final String new_count) {

        // A count equal to either of the two zero strings hides the badge; any other value, such
        // as "3", is shown as it is.
        if (new_count.equals("0") || new_count.equals("\u0660")) {
            notificationCountText.setVisibility(View.GONE);
        } else {
            notificationCountText.setVisibility(View.VISIBLE);
            notificationCountText.setText(new_count);
        }

    }

    private void OptionSoldeOutError() {
        // The dialog can be dismissed only with its Exit button, and that merely closes it,
        // leaving the option list in place.
        AlertDialog.Builder builder = new AlertDialog.Builder(SelectOptionActivity.this);

        // Set the Alert Dialog Message
        builder.setTitle(getResources().getString(R.string.option_not_available))
                .setMessage(getResources().getString(R.string.option_solde_out))
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }
}
