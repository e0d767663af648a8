/*
 * Shows the user's cart and lets them delete items or go on to checkout. onCreate binds the views,
 * wires the buttons, then calls GetCartRequest, which fetches and parses the cart. When the first
 * cart record has items, setUpViews fills the list. The code also records in isProduct whether the
 * cart needs shipping, stores the total quantity as the shared badge count, and reveals the
 * checkout button. Deleting a row calls RemoveItemFromCartRequest, which on success reloads the
 * whole cart through GetCartRequest. The checkout button passes isProduct on to CheckoutActivity
 * and closes the cart.
 */
package evvaza.lebanon.com.makhsoomuser;

import CyraDor.XmlPullParserHandlerGetCart;
import CyraDor.XmlPullParserHandlerSimpleResponse;

import adapters.CartDealsAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import models.GetCartModel;
import models.ItemCart;
import models.SimpleResponseModel;

import org.apache.http.Header;

import utils.SharedData;
import utils.Common;

public class CartActivity extends Activity {
    private ListView listView_deals_in_cart;
    private ProgressBar progressBar_of_view;
    private TextView back;
    private Button continue_shopping_btn, proceed_to_checkout_btn;
    private ProgressDialog progressDialog;
    private List<GetCartModel> itemCartList;
    private CartDealsAdapter adapter;
    /**
     * Holds the last parsed cart, and only its first element is read. It is reset to null before
     * each parse and emptied after a successful delete.
     */
    List<GetCartModel> GetCartResponses;
    /**
     * Set to true when the cart's isshipping flag is anything other than "0". It stays false until
     * a cart with items loads.
     */
    boolean isProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart);
        initialize();
        eventsAction();
        GetCartRequest();
    }

    private void initialize() {
        listView_deals_in_cart = (ListView) findViewById(R.id.listView_deals_in_cart);
        progressBar_of_view = (ProgressBar) findViewById(R.id.progressBar_of_view);
        back = (TextView) findViewById(R.id.back);
        continue_shopping_btn = (Button) findViewById(R.id.continue_shopping_btn);
        proceed_to_checkout_btn = (Button) findViewById(R.id.proceed_to_checkout_btn);
        // Checkout starts hidden and disabled and is revealed only when a load finds at least one
        // item, so an empty or unloaded cart cannot reach checkout.
        proceed_to_checkout_btn.setEnabled(false);
        proceed_to_checkout_btn.setVisibility(View.GONE);
        back.setText("Cart");
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
    }

    private void eventsAction() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        continue_shopping_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        proceed_to_checkout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isProduct is passed on here. finish then drops the cart from the back stack, so
                // CheckoutActivity does not return to it on back.
                Intent intent = new Intent(CartActivity.this, CheckoutActivity.class);
                intent.putExtra("isProduct", isProduct);
                startActivity(intent);
                finish();
            }
        });
    }

    private void GetCartRequest() {
        // onStart hides the list behind the progress bar. Every outcome below restores the list
        // and hides the bar.
        SplashScreenActivity.client.get(Common.host + "/api/getcart", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressBar_of_view.setVisibility(View.VISIBLE);
                listView_deals_in_cart.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Cleared first so that a parse which throws does not leave the previous cart in
                // this field.
                GetCartResponses = null;
                try {
                    XmlPullParserHandlerGetCart xmlPullParserHandlerGetCart = new XmlPullParserHandlerGetCart();
                    GetCartResponses = xmlPullParserHandlerGetCart.parse(response);
                    // An empty parse result or a missing item list throws here and lands in the
                    // catch, which only prints the trace. The lines after the catch then still
                    // hide the bar and show the list with whatever adapter it already had.
                    if (GetCartResponses.get(0).getItemsCart().size() > 0) {
                        Log.e("ISSHIPPING===", "" + GetCartResponses.get(0).getIsshipping());
                        // For example, isshipping "0" gives isProduct false, while "1" or any
                        // other value gives true. A null flag throws and falls to the catch before
                        // the list is filled.
                        if (GetCartResponses.get(0).getIsshipping().equals("0")) {
                            isProduct = false;
                        } else {
                            isProduct = true;
                        }
                        setUpViews(GetCartResponses.get(0).getItemsCart());
                        // The badge count becomes the server's total quantity string, which
                        // CachOnDelivery later displays as it stands.
                        SharedData.notificationCount = GetCartResponses.get(0).getTotalQuantity();
                        proceed_to_checkout_btn.setEnabled(true);
                        proceed_to_checkout_btn.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(CartActivity.this, "No items Found in your Cart", Toast.LENGTH_LONG).show();
                        // Setting the adapter to null empties the list shown on screen, for
                        // example after the last item was deleted and the cart was reloaded.
                        listView_deals_in_cart.setAdapter(null);
                        progressBar_of_view.setVisibility(View.GONE);
                        SharedData.notificationCount = "0";
                        proceed_to_checkout_btn.setEnabled(false);
                        proceed_to_checkout_btn.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after both the normal path and the caught exception, so the spinner never
                // stays up after a reply.
                progressBar_of_view.setVisibility(View.GONE);
                listView_deals_in_cart.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Toast.makeText(CartActivity.this, "Issue happened when retrieving items from your cart", Toast.LENGTH_LONG).show();
                progressBar_of_view.setVisibility(View.GONE);
                listView_deals_in_cart.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds a new adapter on each load, so a reload after a delete replaces every row with the
     * server's current items.
     */
    private void setUpViews(final List<ItemCart> itemCartList) {
        // Each row's delete listener is attached again whenever the list shows an item in that
        // row, and removes the item the row shows.
        adapter = new CartDealsAdapter(CartActivity.this, itemCartList) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.findViewById(R.id.imageView_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id comes from the adapter's getItemId for this row's position and is
                        // boxed to Long for the request.
                        RemoveItemFromCartRequest(getItemId(position));
                    }
                });
                return view;
            }
        };
        listView_deals_in_cart.setAdapter(adapter);
        // A row click attaches the same listener for that row, with the adapter's getItemId
        // captured at that click.
        listView_deals_in_cart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
                ImageView imageView_delete = view.findViewById(R.id.imageView_delete);
                imageView_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemoveItemFromCartRequest(id);
                    }
                });
            }
        });
    }

    private void RemoveItemFromCartRequest(final Long itemId) {
        // Removal is a GET request with the item id as its last path segment.
        SplashScreenActivity.client.get(Common.host + "/api/removecart/itemid/" + itemId, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                showDismissProgressDialog(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    XmlPullParserHandlerSimpleResponse xmlPullParserHandlerSimpleResponse = new XmlPullParserHandlerSimpleResponse();
                    List<SimpleResponseModel> simpleResponse = xmlPullParserHandlerSimpleResponse.parse(response);
                    if (simpleResponse.get(0).getStatus().equals("true") || simpleResponse.get(0).getStatus().equals("success")) {
                        // On success the cached cart list is emptied, and GetCartRequest reloads
                        // the rows, badge count and checkout button from the server.
                        if (GetCartResponses != null) GetCartResponses.clear();
                        GetCartRequest();
                    } else {
                        Toast.makeText(CartActivity.this, "Error happened when deleting this items from cart", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog is dismissed right after the reload is started. The reload then shows
                // its own progress bar over the list.
                showDismissProgressDialog(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On a network or HTTP failure the cart is not reloaded, so the rows stay as they
                // were.
                showDismissProgressDialog(false);
                Toast.makeText(CartActivity.this, "Error happened when deleting this items from cart", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Passing true shows the blocking delete dialog and passing false dismisses it.
     */
    private void showDismissProgressDialog(boolean status) {
        if (status) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }
}
