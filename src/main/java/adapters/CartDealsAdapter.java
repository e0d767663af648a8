/*
 * Supplies list rows for cart items, each showing the description, a "$"-prefixed price, the
 * quantity text and a remotely loaded image. getView reuses rows through a ViewHolder kept in the
 * view tag, so the findViewById lookups run only when a row is first inflated. The image loader's
 * callbacks drive the row's progress bar: it shows when loading starts and hides on failure or
 * completion. The adapter keeps a reference to the list it was given and reads from it on every
 * call.
 */
package adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import evvaza.lebanon.com.makhsoomuser.R;

import models.ItemCart;

import utils.SharedData;

public class CartDealsAdapter extends BaseAdapter {

	private Activity activity;
	private List<ItemCart> cartItems;

	public CartDealsAdapter(Activity activity, List<ItemCart> cartItems) {
		this.activity = activity;
		this.cartItems = cartItems;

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

		// The item id is parsed into a long, so an id such as "42" gives 42L; a non-numeric id
		// throws NumberFormatException.
		return Long.valueOf(cartItems.get(position).getItemid());

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = activity.getLayoutInflater();

		View view = convertView;

		final ViewHolder holder;

		if (view == null) {

			holder = new ViewHolder();

			// Inflating with a null parent skips resolving the root's layout params against the
			// list.
			view = inflater.inflate(R.layout.deal_cart_item, null);
			holder.comapny_name = (TextView) view
					.findViewById(R.id.company_name);
			holder.quantity_value = (TextView) view
					.findViewById(R.id.quantity_value);
			holder.price_deal = (TextView) view
					.findViewById(R.id.discount_price_deal);

			holder.imgView = (ImageView) view.findViewById(R.id.imageView_deal);
			holder.imgLayout = (RelativeLayout) view
					.findViewById(R.id.imageView_deal_container);
			holder.imageView_delete = (ImageView) view
					.findViewById(R.id.imageView_delete);
			holder.pb = (ProgressBar) view.findViewById(R.id.pb_deal);

			// Storing the holder as the tag lets a recycled convertView skip the lookups in the
			// branch above.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.comapny_name.setText(cartItems.get(position).getDescription()
				.toString());

		holder.price_deal.setText("$" + cartItems.get(position).getPrice());

		holder.quantity_value.setText(cartItems.get(position).getQuantity());
		
		// The anonymous listener can only capture a final local, so the row's progress bar is
		// copied here.
		final ProgressBar pbFinal = holder.pb;

		ImageLoader.getInstance().displayImage(
				cartItems.get(position).getImage(), holder.imgView,
				SharedData.getOption(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

						pbFinal.setVisibility(View.VISIBLE);

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

						pbFinal.setVisibility(View.GONE);

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						pbFinal.setVisibility(View.GONE);

					}

					// A cancelled load leaves the progress bar at whatever visibility it last had.
					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

		return view;

	}

	/**
	 * Caches one row's child views. It is created once per inflated row and reused each time that
	 * row is rebound.
	 */
	public static class ViewHolder {
		public TextView comapny_name, price_deal, discount_price_deal,
				quantity_value;
		public ImageView imgView, imageView_delete;
		public RelativeLayout imgLayout;
		public ProgressBar pb;
	}

}
