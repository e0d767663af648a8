/*
 * Loads the hotel deals list and opens a deal on tap. It uses the same flow as the featured
 * screen: onCreateView finds the views, one asynchronous GET through SplashScreenActivity's client
 * fetches XML, XmlPullParserHandlerGetDeals turns it into DealModel objects, and setUpViews binds
 * them to a HomeDealsAdapter. The differences are the fixed location 533 in the URL, built with
 * String.format, and the detail intent, which carries only the deal ID.
 */
package telvivan;

import CyraDor.XmlPullParserHandlerGetDeals;

import adapters.HomeDealsAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import evvaza.lebanon.com.makhsoomuser.DealDetails;
import evvaza.lebanon.com.makhsoomuser.R;
import evvaza.lebanon.com.makhsoomuser.SplashScreenActivity;

import models.DealModel;

import org.apache.http.Header;
import utils.Common;

public class Hotels extends Fragment {

    /**
     * Holds the parsed deals after onSuccess; the adapter is built over this list.
     */
    private List<DealModel> dealModels_hotels;
    private ListView dealsList;
    private ProgressBar progressBar_of_view;
    private HomeDealsAdapter adapter;

    public Hotels() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.home_deals, container, false);
        // Views are cached before the request so that onStart can toggle them.
        initialize(rootView);
        GetAllAvailableDealsRequest();
        return rootView;
    }

    // will update the UI
    private void setUpViews() {
        // Reached only when the first parsed deal has a non-null ID.
        adapter = new HomeDealsAdapter(getActivity(), dealModels_hotels);
        dealsList.setAdapter(adapter);
        dealsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                // id is the ListView row id, which comes from the adapter's getItemId at this
                // position.
                openProductDetail(position, id);
            }
        });

    }

    private void openProductDetail(int position, Long id) {
        final Intent i = new Intent(getActivity(), DealDetails.class);
        // Only Deal_ID is sent here, as the row id's text, so row id 7 becomes "7"; no
        // business-info flag is added.
        i.putExtra("Deal_ID", id.toString());
        startActivity(i);
    }

    private void initialize(View view) {
        dealsList = (ListView) view.findViewById(R.id.listView_deals);
        dealModels_hotels =new ArrayList<>();
        progressBar_of_view= (ProgressBar)view.findViewById(R.id.progressBar_of_view);
    }

    private void GetAllAvailableDealsRequest() {
        // The pieces fill the four placeholders in order, giving host +
        // /api/deals/location/533/language/en_us; Locale.US keeps the %d digits in ASCII whatever
        // the device locale.
        SplashScreenActivity.client.get(String.format(Locale.US, "%s%s%d%sen_us",Common.host,"/api/deals/location/",
                533,"/language/"),new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // onStart hides the list and shows the spinner before the request leaves.
                progressBar_of_view.setVisibility(View.VISIBLE);
                dealsList.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Nulled first so that a failed parse leaves nothing stale behind.
                dealModels_hotels =null;
                try
                {	XmlPullParserHandlerGetDeals deals=new XmlPullParserHandlerGetDeals();
                    dealModels_hotels =deals.parse(response);
                    // A null ID on the first parsed deal marks an error reply, whose message is
                    // toasted; an empty list throws at get(0) and goes to the catch.
                    if(dealModels_hotels.get(0).getId()!=null)
                        setUpViews();
                    else
                        Toast.makeText(getActivity(), dealModels_hotels.get(0).getErrorMessage(), Toast.LENGTH_LONG).show();
                }
                catch(Exception e)
                {
                    // Every exception from parsing or from reading the first element produces the
                    // same generic toast.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Issue happened when retrieving deals", Toast.LENGTH_LONG).show();
                }

                // Executed after both the try and the catch, ending the loading state for any
                // successful response.
                progressBar_of_view.setVisibility(View.GONE);
                dealsList.setVisibility(View.VISIBLE);
            }

            @Override
            public void	onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On network or HTTP failure only the visibility is reset; no error is shown.
                progressBar_of_view.setVisibility(View.GONE);
                dealsList.setVisibility(View.VISIBLE);
            }
        });
    }
}
