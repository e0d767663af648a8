/*
 * Shows the user's used coupons as a list inside a fragment. onCreateView inflates the layout,
 * looks up the list and progress bar through initialize, then sends one asynchronous GET through
 * the shared client held by SplashScreenActivity. The response handler hides the list behind the
 * progress bar while loading and parses the XML reply into a MyCoupon. Only when that result holds
 * coupons does setUpViews build the adapter and row click listener. Tapping a row opens
 * CouponDetailsActivity with that row's coupon id.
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

public class UsedCoupons extends Fragment {

    private ListView CouponsList;

    private MyCoupon myCoupon;

    private MyCouponsAdapter adapter;

    private ProgressBar progressBar_of_view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.coupons_list, container, false);


        initialize(view);
        // Must run after initialize, because every callback of the request uses the list and
        // progress bar views that initialize looks up.
        GetAllAvailableCouponsRequest("used");

        return view;
    }


    private void setUpViews() {
        // Called only from onSuccess once the parsed result has at least one coupon, so the list
        // has no adapter until a non-empty reply arrives.
        adapter = new MyCouponsAdapter(getActivity(), myCoupon);
        CouponsList.setAdapter(adapter);
        CouponsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openProductDetail(adapter.getCouponID(i));
            }
        });
    }


    protected void openProductDetail(String Coupon_ID) {
        Intent intent = new Intent(getActivity(), CouponDetailsActivity.class);
        intent.putExtra("Coupon_ID", Coupon_ID);
        startActivity(intent);
    }

    private void initialize(View view) {
        CouponsList = (ListView) view.findViewById(R.id.listView_coupons);

        myCoupon = new MyCoupon();
        progressBar_of_view = (ProgressBar) view.findViewById(R.id.progressBar_of_view);
    }


    private void GetAllAvailableCouponsRequest(String type) {

        // The URL is host, the coupons path, the fixed language en_us, "/type/" and the given
        // type, for example host + "/api/couponsuser/language/en_us/type/used".
        SplashScreenActivity.client.get(Common.host + Common.GetCouponsOfUserUrl + "en_us" + Common.CouponsOfUserType + type, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressBar_of_view.setVisibility(View.VISIBLE);
                CouponsList.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String xml) {
                myCoupon = null;
                try {
                    XmlPullParserHandlerGetCoupons parser = new XmlPullParserHandlerGetCoupons();
                    myCoupon = parser.parse(xml);
                    // An empty coupon list shows the error message carried in the parsed result.
                    // Any exception, including a parse failure, shows the generic toast in the
                    // catch instead.
                    if(myCoupon.getCoupons().size()>0) {
                        setUpViews();
                    }else{
                        Toast.makeText(getActivity(),myCoupon.getErrorMessage(),Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),"Issue happened when retrieving your coupons",Toast.LENGTH_LONG).show();
                }
                // Runs after either branch of the try, so the spinner ends hidden and the list
                // visible even when nothing was loaded.
                progressBar_of_view.setVisibility(View.GONE);
                CouponsList.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A network or HTTP failure shows no message; only the views are restored.
                progressBar_of_view.setVisibility(View.GONE);
                CouponsList.setVisibility(View.VISIBLE);
            }

        });

    }
}
