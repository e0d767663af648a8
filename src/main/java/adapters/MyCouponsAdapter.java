/*
 * Lists the coupons held in one MyCoupon object, with each row showing the coupon's couponId text,
 * its title and an image with a progress spinner. Count and items are read through getCoupons on
 * every call, so the rows follow whatever list that returns. getItemId returns the position
 * itself. The coupon's getId value is reached separately through getCouponID, which differs from
 * the couponId field shown in the row. Rows are reused through a ViewHolder kept in the view tag,
 * and the image loader's callbacks show the spinner while loading and hide it on failure or
 * completion.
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

import evvaza.lebanon.com.makhsoomuser.R;

import models.MyCoupon;

import utils.SharedData;

public class MyCouponsAdapter extends BaseAdapter {
	private Activity activity;
	private MyCoupon myCoupon;

	public MyCouponsAdapter(Activity activity, MyCoupon myCoupon) {
		this.activity = activity;
		this.myCoupon = myCoupon;
	}

	@Override
	public int getCount() {
		return myCoupon.getCoupons().size();
	}

	@Override
	public Object getItem(int position) {
		return myCoupon.getCoupons().get(position);
	}

	/**
	 * Returns getId, not the getCouponId text shown in the row's coupon_id view.
	 */
	public String getCouponID(int position) {
		return myCoupon.getCoupons().get(position).getId();
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it follows a coupon only while the list order stays the
		// same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = activity.getLayoutInflater();

		View view = convertView;
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, as in the other adapters, so the root's layout params
			// are not resolved against the list.
			view = inflater.inflate(R.layout.user_coupon_item, null);
			holder.coupon_id = (TextView) view.findViewById(R.id.coupon_id);
			holder.coupon_title = (TextView) view
					.findViewById(R.id.coupon_title);
			holder.imgView = (ImageView) view
					.findViewById(R.id.imageView_coupon);
			holder.imgLayout = (RelativeLayout) view
					.findViewById(R.id.imageView_coupon_container);
			holder.pb = (ProgressBar) view.findViewById(R.id.pb_coupon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.coupon_id.setText(myCoupon.getCoupons().get(position)
				.getCouponId().toString());
		holder.coupon_title.setText(myCoupon.getCoupons().get(position)
				.getTitle());

		// Copied to a final local so the anonymous listener can capture it.
		final ProgressBar pbFinal = holder.pb;
		ImageLoader.getInstance().displayImage(
				myCoupon.getCoupons().get(position).getImage(), holder.imgView,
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

					// A cancelled load leaves the spinner at its current visibility.
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		return view;
	}

	/**
	 * Caches one coupon row's views for reuse through the view tag.
	 */
	public static class ViewHolder {
		public TextView coupon_id;
		public TextView coupon_title;
		public ImageView imgView;
		public RelativeLayout imgLayout;
		public ProgressBar pb;
	}
}
