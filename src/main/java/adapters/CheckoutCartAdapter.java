/*
 * Builds editable cart rows and sends cart changes to the server. Each row shows the description,
 * the price and the quantity in an EditText. The remove button calls the removecart endpoint. The
 * keyboard Done action, given a quantity other than "" or "0", writes it into the list item and
 * calls the addtocart endpoint. Both requests go through SplashScreenActivity.client and show one
 * shared ProgressDialog from onStart until a result arrives. After a successful response the cart
 * is reloaded through CheckoutActivity.GetCartRequest, and the add path also stores the returned
 * total quantity in SharedData.notificationCount.
 */
package adapters;

import CyraDor.XmlPullParserHandlerAddToCart;
import CyraDor.XmlPullParserHandlerSimpleResponse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import evvaza.lebanon.com.makhsoomuser.CheckoutActivity;
import evvaza.lebanon.com.makhsoomuser.R;
import evvaza.lebanon.com.makhsoomuser.SplashScreenActivity;

import models.AddToCartModel;
import models.ItemCart;
import models.SimpleResponseModel;

import org.apache.http.Header;

import utils.SharedData;
import utils.Common;

public class CheckoutCartAdapter extends BaseAdapter {

	private Activity activity;
	private List<ItemCart> cartItems;
	/**
	 * One dialog is shared by every request from this adapter, so overlapping requests show and
	 * dismiss the same instance.
	 */
	private ProgressDialog progressDialog;

	public CheckoutCartAdapter(Activity activity, List<ItemCart> cartItems) {
		this.activity = activity;
		this.cartItems = cartItems;
		progressDialog = new ProgressDialog(this.activity);

		// Because the dialog is not cancelable, the back key cannot close it; only
		// showDismissProgressDialog(false) does.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Loading...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setProgress(0);
	}

	@Override
	public int getCount() {
		return cartItems.size();
	}

	@Override
	public Object getItem(int position) {
		return cartItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Parses the string id, so "42" becomes 42L. The remove button passes this value on to
		// RemoveItemFromCartRequest.
		return Long.valueOf(cartItems.get(position).getItemid());
	}

	@Override
	public View getView(final int position, View pView, ViewGroup parent) {

		LayoutInflater inflater = activity.getLayoutInflater();

		View view = pView;
		final ViewHolder viewHolder;

		if (view == null) {
			viewHolder = new ViewHolder();

			view = inflater.inflate(R.layout.cart_item, null);

			viewHolder.description = (TextView) view
					.findViewById(R.id.description);
			viewHolder.editText_quantity = (EditText) view
					.findViewById(R.id.editText_quantity);
			viewHolder.price = (TextView) view.findViewById(R.id.price);
			viewHolder.remove = (Button) view.findViewById(R.id.remove);
			viewHolder.imageView_delete = (ImageView) view
					.findViewById(R.id.imageView_delete);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		Log.e("CheckoutCartAdapter",
				"CheckoutCartAdapter " + cartItems.get(position).getPrice());

		viewHolder.description.setText(cartItems.get(position).getDescription()
				.toString());
		viewHolder.price.setText("$" + cartItems.get(position).getPrice());

		viewHolder.editText_quantity.setText(cartItems.get(position)
				.getQuantity());
		// Each bind sets a new listener that replaces the one from the row's previous item, so a
		// recycled button acts on the current position.
		viewHolder.remove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RemoveItemFromCartRequest(getItemId(position));
				
			}
		});

		// Each bind likewise replaces the editor listener, so it captures this bind's position and
		// holder.
		viewHolder.editText_quantity
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {

							// Only the exact strings "" and "0" are rejected; any other text, such
							// as "5", is accepted as a quantity.
							if (viewHolder.editText_quantity.getText()
									.toString().equals("")
									|| viewHolder.editText_quantity.getText()
											.toString().equals("0")) {

								viewHolder.editText_quantity.requestFocus();
								viewHolder.editText_quantity
										.setError("Invalide Quantity");

							} else {
								viewHolder.editText_quantity.setError(null);
								// The list item is updated before the request is sent, so it keeps
								// the new quantity even if the request fails.
								cartItems.get(position).setQuantity(
										viewHolder.editText_quantity.getText()
												.toString());
								AddToCartRequest(
										cartItems.get(position).getItemid(),
										viewHolder.editText_quantity.getText()
												.toString());

							}

						}
						// Returning false leaves the action unconsumed, so the system's default
						// handling for Done still runs.
						return false;
					}
				});
		return view;
	}

	/**
	 * Calls host + "/api/removecart/itemid/" + id, for example ".../itemid/42".
	 */
	private void RemoveItemFromCartRequest(Long itemId) {

		SplashScreenActivity.client.get(
				Common.host + "/api/removecart/itemid/" + itemId,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						showDismissProgressDialog(true);

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {

						try {
							List<SimpleResponseModel> simpleResponseModel = new XmlPullParserHandlerSimpleResponse()
									.parse(response);

							// A status of either "true" or "success" counts as success. An empty
							// parse result makes get(0) throw, which the catch below absorbs.
							if (simpleResponseModel.get(0).getStatus()
									.equals("true")
									|| simpleResponseModel.get(0).getStatus()
											.equals("success")) {

								CheckoutActivity.GetCartRequest();
							} else {
								Toast.makeText(
										activity,
										"Error happened when deleting this items from cart",
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// This runs after the try/catch, so the dialog is dismissed even when
						// parsing throws.
						showDismissProgressDialog(false);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						// A network or HTTP failure dismisses the dialog and shows the same toast
						// as a rejected status.
						showDismissProgressDialog(false);
						Toast.makeText(activity,
								"Error happened when deleting this items from cart", Toast.LENGTH_LONG).show();
					}
				});

	}

	/**
	 * true shows the shared dialog and false dismisses it.
	 */
	private void showDismissProgressDialog(boolean isShown) {

		if (isShown) {

			progressDialog.show();
		} else {

			progressDialog.dismiss();
		}

	}

	/**
	 * Caches one cart row's child views for reuse through the view tag.
	 */
	public static class ViewHolder {
		public TextView description, discount_price_deal, price;
		public EditText editText_quantity;
		public Button remove;
		private ImageView imageView_delete;

	}

	/**
	 * Only the quantity is URI-encoded; the item id goes into the path as given. For item "42" and
	 * quantity "3", the URL is host + "/api/addtocart/itemid/42/quantity/3".
	 */
	private void AddToCartRequest(String itemid, String quantity) {

		Log.e("responseresponse", "responseresponse "
				+ Common.host + "/api/addtocart/itemid/" + itemid
				+ "/quantity/" + quantity);

		SplashScreenActivity.client.get(Common.host + "/api/addtocart/itemid/"
						+ itemid + "/quantity/" + Uri.encode(quantity),
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						showDismissProgressDialog(true);

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						Log.e("responseresponse", "responseresponse "
								+ response);
						// Unlike the remove path, the dialog is dismissed before parsing, so a
						// parse exception cannot leave it showing.
						showDismissProgressDialog(false);
						try {
							List<AddToCartModel> addToCartXMLResult = new XmlPullParserHandlerAddToCart()
									.parse(response);

							// A non-empty result updates the shared cart count from its first
							// entry and reloads the cart. An empty result only shows a toast.
							if (addToCartXMLResult.size() > 0) {
								SharedData.notificationCount = addToCartXMLResult
										.get(0).getTotalQuantity();
								CheckoutActivity.GetCartRequest();
							} else {
								Toast.makeText(
										activity,
										"Error happened when adding this item to cart",
										Toast.LENGTH_LONG).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						// A failed add only dismisses the dialog, with no message to the user.
						showDismissProgressDialog(false);

					}
				});

	}

}
