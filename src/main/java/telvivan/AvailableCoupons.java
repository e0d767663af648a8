/*
 * Shows the user's coupons of type "available" as a list. onCreateView inflates the coupons_list
 * layout, caches the list and progress bar, then sends one asynchronous GET through the shared
 * client held by SplashScreenActivity. The XML reply is parsed into a MyCoupon. When that holds
 * coupons, setUpViews binds them to a MyCouponsAdapter, and tapping a row opens
 * CouponDetailsActivity for that coupon. Every callback ends by hiding the progress bar and
 * showing the list again.
 */
package telvivan;

import CyraDor.XmlPullParserHandlerGetCoupons;

import adapters.MyCouponsAdapter;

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

import evvaza.lebanon.com.makhsoomuser.CouponDetailsActivity;
import evvaza.lebanon.com.makhsoomuser.R;
import evvaza.lebanon.com.makhsoomuser.SplashScreenActivity;

import models.MyCoupon;

import org.apache.http.Header;
import utils.Common;

public class AvailableCoupons extends Fragment {

    /**
     * Starts as an empty MyCoupon from initialize and is replaced by the parse result in
     * onSuccess; setUpViews reads whatever it holds at that moment.
     */
    private MyCoupon myCoupon;
    private ListView CouponsList;
    private ProgressBar progressBar_of_view;
    private MyCouponsAdapter adapter;

    public AvailableCoupons() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.coupons_list, container, false);
        // initialize must run before the request, so that the list and progress bar fields are set
        // by the time onStart uses them.
        initialize(rootView);
        GetAllAvailableCouponsRequest("available");
        return rootView;
    }

    // will update the UI
    private void setUpViews() {
        // A fresh adapter is built over the current myCoupon on each call, so this belongs only
        // after onSuccess has stored parsed coupons.
        adapter = new MyCouponsAdapter(getActivity(),myCoupon);
        CouponsList.setAdapter(adapter);
        CouponsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                // The adapter maps the tapped position to a coupon ID; the list's own row id is
                // not used.
                openProductDetail(adapter.getCouponID(position));
            }
        });

    }

    protected void openProductDetail(String couponID) {
        final Intent i = new Intent(getActivity(), CouponDetailsActivity.class);
        // The ID travels as a String extra under the key Coupon_ID.
        i.putExtra("Coupon_ID", couponID);
        startActivity(i);
    }

    private void initialize(View view) {
        CouponsList = (ListView) view.findViewById(R.id.listView_coupons);
        myCoupon=new MyCoupon();
        progressBar_of_view= (ProgressBar)view.findViewById(R.id.progressBar_of_view);
    }

    private void GetAllAvailableCouponsRequest(String type) {
        // The type becomes the last path segment; "available" gives host +
        // /api/couponsuser/language/en_us/type/available.
        String webServiceRequest=Common.host + "/api/couponsuser/language/en_us/type/"+type;
        SplashScreenActivity.client.get(webServiceRequest,new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // onStart fires before the request is sent, so the list stays hidden behind the
                // spinner while loading.
                progressBar_of_view.setVisibility(View.VISIBLE);
                CouponsList.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Cleared first so that a parse that throws leaves null here rather than the
                // previous result.
                myCoupon=null;
                try
                {	XmlPullParserHandlerGetCoupons coupons=new XmlPullParserHandlerGetCoupons();
                    myCoupon=coupons.parse(response);
                    // A non-empty coupon list is shown; an empty one means the reply carried an
                    // error message, which is toasted instead.
                    if(myCoupon.getCoupons().size()>0)
                        setUpViews();
                    else
                        Toast.makeText(getActivity(), myCoupon.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
                catch(Exception e)
                {
                    // Any exception raised while parsing or reading the result ends here with a
                    // generic toast.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Issue happened when retrieving your coupons", Toast.LENGTH_LONG).show();
                }

                // Reached after the try and after the catch, so the spinner is hidden after any
                // successful HTTP response.
                progressBar_of_view.setVisibility(View.GONE);
                CouponsList.setVisibility(View.VISIBLE);
            }

            @Override
            public void	onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // No message is shown on HTTP failure; the list is simply made visible again with
                // whatever it held before.
                progressBar_of_view.setVisibility(View.GONE);
                CouponsList.setVisibility(View.VISIBLE);
            }
        });
    }
}
