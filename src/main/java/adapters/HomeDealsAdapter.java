/*
 * Lists deals as rows showing the title, "company-location", the value struck through, the price
 * from the first pricing entry, the sold count and a remotely loaded image. Rows are reused
 * through a ViewHolder kept in the view tag. Each bind starts the image load, and the loader's
 * callbacks toggle the spinner. When the image attempt fails or completes, they also show the
 * sold-out overlay if the deal's soldout field equals "true". The overlay is therefore tied to the
 * end of the image load, not to the bind itself.
 */
package adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import evvaza.lebanon.com.makhsoomuser.R;

import models.DealModel;

import utils.SharedData;

// --------------------------
// DOC :: this adapter used for listing deal from api
// --------------------------

public class HomeDealsAdapter extends BaseAdapter {

	private Activity activity;
	private List<DealModel> dealModels;

	public HomeDealsAdapter(Activity activity, List<DealModel> dealModels) {
		this.activity = activity;
		this.dealModels = dealModels;
	}

	@Override
	public int getCount() {
		return dealModels.size();
	}

	@Override
	public Object getItem(int position) {
		return dealModels.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Parses the deal's id string into a long; a non-numeric id throws NumberFormatException.
		return Long.valueOf(dealModels.get(position).getId());

	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {

		LayoutInflater inflater = activity.getLayoutInflater();

		View view = convertView;

		final ViewHolder holder;

		if (view == null) {

			holder = new ViewHolder();

			view = inflater.inflate(R.layout.deal_home_item, null);
			holder.comapny_name = (TextView) view
					.findViewById(R.id.comapny_name);
			holder.companylocation = (TextView) view
					.findViewById(R.id.companylocation);
			holder.price_deal = (TextView) view.findViewById(R.id.price_deal);
			holder.discount_price_deal = (TextView) view
					.findViewById(R.id.discount_price_deal);
			holder.discount_bought_deal = (TextView) view
					.findViewById(R.id.discount_bought_deal);
			holder.imgView = (ImageView) view.findViewById(R.id.imageView_deal);
			holder.imgLayout = (RelativeLayout) view
					.findViewById(R.id.imageView_deal_container);
			holder.pb = (ProgressBar) view.findViewById(R.id.pb_deal);
			holder.soldout_layout = (LinearLayout) view
					.findViewById(R.id.soldout_layout);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.comapny_name
				.setText(dealModels.get(pos).getTitle().toString());

		// Joins company and location with a dash, for example "Shop-Beirut".
		holder.companylocation.setText(dealModels.get(pos).getCompany()
				.toString()
				+ "-"
				+ dealModels.get(pos).getCompanylocation().toString());

		// Only the first pricing entry is read, and an empty pricing list throws. Its value goes
		// in price_deal and its price in discount_price_deal, so value "50" and price "35" show
		// "$50" struck through beside "$35".
		holder.price_deal.setText("$"
				+ dealModels.get(pos).getPricing().get(0).getValue());
		
		holder.discount_price_deal.setText("$"
				+ dealModels.get(pos).getPricing().get(0).getPrice().toString());
	
		// Logs the sold field on every bind, at error level.
		Log.e("Deal Model===", dealModels.get(pos).getSold().toString());
		
		holder.discount_bought_deal.setText(dealModels.get(pos).getSold()
				.toString());

		// The strike-through flag is ORed into the existing paint flags on every bind, so each row
		// keeps it.
		holder.price_deal.setPaintFlags(holder.price_deal.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);

		final ProgressBar pbFinal = holder.pb;
		// The sold-out overlay is hidden until the failed or complete callback sets it, so a
		// recycled row drops the overlay of its previous item.
		final LinearLayout soldout_layout = holder.soldout_layout;
		soldout_layout.setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(
				dealModels.get(pos).getImage(), holder.imgView,
				SharedData.getOption(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

						pbFinal.setVisibility(View.VISIBLE);

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

						pbFinal.setVisibility(View.GONE);

						// The check reads the deal at this position when the callback fires. Any
						// text other than exactly "true" hides the overlay.
						if (dealModels.get(pos).getSoldout().equals("true")) {
							soldout_layout.setVisibility(View.VISIBLE);
						} else {
							soldout_layout.setVisibility(View.GONE);
						}

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						pbFinal.setVisibility(View.GONE);

						if (dealModels.get(pos).getSoldout().equals("true")) {
							soldout_layout.setVisibility(View.VISIBLE);
						} else {
							soldout_layout.setVisibility(View.GONE);
						}

					}

					// A cancelled load leaves the spinner as it was, and the overlay stays hidden
					// from bind time.
					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

		return view;

	}

	/**
	 * Caches one deal row's views, including the spinner and the sold-out overlay.
	 */
	public static class ViewHolder {
		public TextView comapny_name, price_deal, companylocation,
				discount_price_deal, discount_bought_deal;
		public ImageView imgView;
		public RelativeLayout imgLayout;
		public ProgressBar pb;
		public LinearLayout soldout_layout;
	}

}
