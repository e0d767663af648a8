/*
 * Map screen that shows one deal location. onCreate reads the coordinates, address and company
 * name from the intent extras, builds a MapMarker and hands it to a DealOnMapFrament placed in the
 * frame container. The toolbar has a notification badge, refreshed from SharedData on each resume,
 * plus home, cart and back controls.
 */
package evvaza.lebanon.com.makhsoomuser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import models.MapMarker;

import telvivan.DealOnMapFrament;

import utils.SharedData;

public class MapDeal extends AppCompatActivity
{
	private TextView back;
	Toolbar toolbar;
	private TextView notificationCountText;
	private Button btn_home;
	private Button btn_card;
	/**
	 * These defaults stay when the intent has no extras at all; the null fallback below applies
	 * only when extras exist but lack a coordinate.
	 */
	private String lat = "0";
	private String lon = "0";
	private String adress = "";
	private String descprition = "";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_deal);
		back = (TextView)findViewById(R.id.back);
		back.setText("Map");
		// Init Toolbar
		toolbar = (Toolbar)findViewById(R.id.tool_bar);
		notificationCountText = (TextView) toolbar.findViewById(R.id.notification_count);
		btn_home = (Button) toolbar.findViewById(R.id.btn_home);
		btn_card = (Button) toolbar.findViewById(R.id.btn_card);
		
		Bundle b = getIntent().getExtras();
		if(b != null)
		{
			lat=b.getString("LAT");
			lon=b.getString("LON");
			adress= b.getString("ADDRESS");
			descprition= b.getString("Company_Name");

		}
		// getString returns null for a missing key, so a bundle without LAT or LON gets these
		// fixed coordinates; both are replaced even if only one is missing.
		if (lat== null || lon==null)
		{
			lat="33.854721";
			lon="35.862285";
		}

		// A LAT or LON string that isn't a number makes parseDouble throw NumberFormatException,
		// which is not caught here.
		MapMarker marker=new MapMarker(descprition, adress, Double.parseDouble(lat), Double.parseDouble(lon));
		Fragment fragment = new DealOnMapFrament();
		// The marker is passed through a static field of the fragment class and is set before the
		// transaction is committed.
		DealOnMapFrament.mMyMarker = marker;
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();

		eventsAction();
	}
	private void updateNotificationCount(String count) {
		// Hide the badge for a zero count, in Latin or Arabic-Indic digits
		if (count.equals("0")||count.equals("٠"))
		{
			notificationCountText.setVisibility(View.GONE);

		} else {
			notificationCountText.setVisibility(View.VISIBLE);
			notificationCountText.setText(count);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again on every resume, so the badge shows counts that changed while another screen
		// was in front.
		updateNotificationCount(SharedData.notificationCount);
	}

	private void eventsAction()
	{
		// The cart button opens CartActivity and finishes this screen; back and home only finish
		// it.
		btn_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(MapDeal.this, CartActivity.class);
				startActivity(intent);
				finish();
			}
		});
		back.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		
		btn_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
	}
}
