/*
 * Shows the user's coupons of type "expired" in a list. It uses the same layout, adapter, parser
 * and endpoint pattern as the available-coupons screen; only the type segment of the URL differs.
 * onCreateView finds the views, then sends one asynchronous GET through the client shared by
 * SplashScreenActivity. On a reply with coupons, the list is bound, and row taps open
 * CouponDetailsActivity. Each callback restores the list's visibility and hides the progress bar.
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

public class ExpiredCoupons extends Fragment {

    /**
     * Begins as an empty MyCoupon and is overwritten by the parsed reply in onSuccess before
     * setUpViews hands it to the adapter.
     */
    private MyCoupon myCoupon;
    private ListView CouponsList;
    private ProgressBar progressBar_of_view;
    private MyCouponsAdapter adapter;

    public ExpiredCoupons() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.coupons_list, container, false);
        // The fields set here are used by the request's onStart callback, so this call has to come
        // first.
        initialize(rootView);
        // The method name says available, but the argument "expired" decides which coupons the
        // server returns.
        GetAllAvailableCouponsRequest("expired");
        return rootView;
    }

    // will update the UI
    private void setUpViews() {
        // Rebuilt on every call from the current myCoupon; the click listener below reads IDs
        // through this same adapter.
        adapter = new MyCouponsAdapter(getActivity(),myCoupon);
        CouponsList.setAdapter(adapter);
        CouponsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                // The coupon ID comes from the adapter at the tapped position, not from the id
                // parameter.
                openProductDetail(adapter.getCouponID(position));
            }
        });

    }

    protected void openProductDetail(String couponID) {
        final Intent i = new Intent(getActivity(), CouponDetailsActivity.class);
        // Sent as a String extra named Coupon_ID.
        i.putExtra("Coupon_ID", couponID);
        startActivity(i);
    }

    private void initialize(View view) {
        CouponsList = (ListView) view.findViewById(R.id.listView_coupons);
        myCoupon=new MyCoupon();
        progressBar_of_view= (ProgressBar)view.findViewById(R.id.progressBar_of_view);
    }

    private void GetAllAvailableCouponsRequest(String type) {
        // With type "expired" the URL ends in /api/couponsuser/language/en_us/type/expired.
        String webServiceRequest=Common.host + "/api/couponsuser/language/en_us/type/"+type;
        SplashScreenActivity.client.get(webServiceRequest,new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // Runs before the request goes out: the spinner is shown and the list hidden until
                // a callback reverses it.
                progressBar_of_view.setVisibility(View.VISIBLE);
                CouponsList.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Set to null so that if parsing throws, no earlier result remains in the field.
                myCoupon=null;
                try
                {	XmlPullParserHandlerGetCoupons coupons=new XmlPullParserHandlerGetCoupons();
                    myCoupon=coupons.parse(response);
                    // At least one coupon means the reply is shown; with zero coupons the parsed
                    // error message is toasted.
                    if(myCoupon.getCoupons().size()>0)
                        setUpViews();
                    else
                        Toast.makeText(getActivity(), myCoupon.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
                catch(Exception e)
                {
                    // Parse errors and any exception from reading the result are reported only by
                    // the generic toast below.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Issue happened when retrieving your coupons", Toast.LENGTH_LONG).show();
                }

                // Both the normal and the exception path fall through to here, so loading always
                // ends for a successful response.
                progressBar_of_view.setVisibility(View.GONE);
                CouponsList.setVisibility(View.VISIBLE);
            }

            @Override
            public void	onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On HTTP failure the view is only restored; nothing tells the user the request
                // failed.
                progressBar_of_view.setVisibility(View.GONE);
                CouponsList.setVisibility(View.VISIBLE);
            }
        });
    }
}
