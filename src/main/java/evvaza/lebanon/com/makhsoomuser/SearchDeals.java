/*
 * Shows the deals that match a search key passed in by the launching screen. onCreate reads the
 * "Search_key" extra, logs an analytics event for it, and then queries the search endpoint through
 * the shared client created by SplashScreenActivity. The XML reply is parsed into DealModel items
 * that feed a HomeDealsAdapter, and tapping a row opens DealDetails with that row's id. The list
 * is hidden while the request runs and shown again on every outcome.
 */
package evvaza.lebanon.com.makhsoomuser;

import CyraDor.XmlPullParserHandlerGetDeals;

import adapters.HomeDealsAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import evvaza.lebanon.com.makhsoomuser.firebasepackage.AnalyticsLogs;

import models.DealModel;

import org.apache.http.Header;
import utils.Common;

public class SearchDeals extends Activity {

    String search_key;
    private ProgressBar progressBar_of_view;
    private ListView dealsList;
    private List<DealModel> dealModels_search;
    private TextView back;

    /**
     * Built only when a search returns a first deal with an id; until then the list has no
     * adapter.
     */
    private HomeDealsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_deals);

        initialize();

        eventsAction();

        // Must come before the request on the next line, because it is what sets search_key.
        getIntentData();

        GetAllAvailableDealsRequest(search_key);

    }

    private void initialize() {
        dealsList = (ListView) findViewById(R.id.listView_deals);
        progressBar_of_view = (ProgressBar) findViewById(R.id.progressBar_of_view);
        back = (TextView) findViewById(R.id.back);
        back.setText("Search Results");
    }

    private void eventsAction() {

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void GetAllAvailableDealsRequest(String searchKey) {

        // The key is the final path segment, after the fixed en_us language segment, so a key of
        // shoes ends the URL with /key/shoes.
        String url = Common.host + "/api/dealsearch/language/en_us/key/" + searchKey;
        SplashScreenActivity.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressBar_of_view.setVisibility(View.VISIBLE);
                dealsList.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String xmlResponse) {
                // Cleared before each parse, so a parse failure leaves it null rather than holding
                // an earlier result.
                dealModels_search = null;
                try {
                    XmlPullParserHandlerGetDeals xmlPullParserHandlerGetDeals = new XmlPullParserHandlerGetDeals();
                    Log.e("TESTTT==", "Response==" + xmlResponse);
                    Log.e("TESTTT", "URL==https://shop.example/lb/api/dealsearch/language/en_us/key/" + search_key);
                    dealModels_search = xmlPullParserHandlerGetDeals.parse(xmlResponse);

                    // A first item without an id is read as the server's error record, and its
                    // message is shown instead of results.
                    if (dealModels_search.get(0).getId() != null) {
                        setUpViews();
                    } else {
                        Toast.makeText(SearchDeals.this, dealModels_search.get(0).getErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // An empty result makes get(0) throw here, so the user sees only the list made
                    // visible below, with no message.
                    e.printStackTrace();
                }

                progressBar_of_view.setVisibility(View.GONE);
                dealsList.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] error_response, Throwable e) {

                progressBar_of_view.setVisibility(View.GONE);
                dealsList.setVisibility(View.VISIBLE);

            }
        });

    }

    private void setUpViews() {

        adapter = new HomeDealsAdapter(this, dealModels_search);
        dealsList.setAdapter(adapter);

        dealsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // id is the row id the adapter reports for the tapped position; openProductDetail
                // does not use position.
                openProductDetail(position, id);
            }
        });

    }

    protected void openProductDetail(int position, Long id) {
        Intent intent = new Intent(SearchDeals.this, DealDetails.class);
        // The row id travels as a string under Deal_ID, the same key the splash screen uses when
        // it launches DealDetails.
        intent.putExtra("Deal_ID", id.toString());
        startActivity(intent);
    }

    private void getIntentData() {
        search_key = getIntent().getStringExtra("Search_key");

        AnalyticsLogs.logAnalytics_ViewSearchResult(this, search_key);

    }
}
