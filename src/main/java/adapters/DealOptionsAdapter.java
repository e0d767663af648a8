/*
 * Shows a deal's options as rows with the option name, a "$" price, a computed discount percentage
 * and the option's main field as text. Rows are reused through a ViewHolder kept in the view tag,
 * so views are looked up only on first inflation. The discount is worked out on each bind from the
 * option's price and value strings.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import evvaza.lebanon.com.makhsoomuser.R;

import models.DealOptionModel;

// --------------------------
// DOC :: this adapter used for showing deal details options
// --------------------------

public class DealOptionsAdapter extends BaseAdapter {

	private Activity activity;
	private List<DealOptionModel> dealOptions;

	public DealOptionsAdapter(Activity activity,
			List<DealOptionModel> dealOptions) {
		this.activity = activity;
		this.dealOptions = dealOptions;

	}

	@Override
	public int getCount() {
		return dealOptions.size();
	}

	@Override
	public Object getItem(int position) {
		return dealOptions.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Parses the option's id string, so "7" gives 7L; non-numeric ids throw
		// NumberFormatException.
		return Long.valueOf(dealOptions.get(position).getId());

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = activity.getLayoutInflater();

		View view = convertView;

		ViewHolder holder;

		if (view == null) {

			holder = new ViewHolder();

			view = inflater.inflate(R.layout.deal_option_item, null);
			holder.comapny_name = (TextView) view
					.findViewById(R.id.comapny_name);
			holder.price_deal = (TextView) view.findViewById(R.id.price_deal);
			holder.discount_price_deal = (TextView) view
					.findViewById(R.id.discount_price_deal);
			holder.discount_bought_deal = (TextView) view
					.findViewById(R.id.discount_bought_deal);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.comapny_name
				.setText(dealOptions.get(position).getName().toString());
		holder.price_deal.setText("$"
				+ dealOptions.get(position).getPrice().toString());

		// discount = round(100 - price * 100 / value). With price "30" and value "40", 30 * 100 /
		// 40 = 75, so the row shows "25%". A value of "0" makes the division -Infinity, which
		// rounds to Integer.MIN_VALUE. Non-numeric strings throw NumberFormatException.
		int discount = Math.round(100 - ((Float.parseFloat(dealOptions.get(
				position).getPrice()) * 100) / Float.parseFloat(dealOptions
				.get(position).getValue())));

		holder.discount_price_deal.setText(discount + "%");

		holder.discount_bought_deal.setText(dealOptions.get(position).getMain()
				.toString());

		return view;

	}

	/**
	 * Holds the four text views of one option row.
	 */
	public static class ViewHolder {

		public TextView comapny_name, price_deal, discount_price_deal,
				discount_bought_deal;
	}

}
