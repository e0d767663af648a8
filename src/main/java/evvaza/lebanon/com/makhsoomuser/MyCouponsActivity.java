package evvaza.lebanon.com.makhsoomuser;

import adapters.ViewPagerMyCouponsAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import slidingtab.SlidingTabLayout;

public class MyCouponsActivity extends AppCompatActivity {
    private TextView back;
    Toolbar toolbar;
    ViewPagerMyCouponsAdapter adapter;
    CharSequence Titles[] = { "Available", "Used", "Expired" };
    int Numboftabs = 3;
    SlidingTabLayout tabs;
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_coupons);

        initialize();
        eventsActions();

    }

    private void initialize() {
        // Assiging the Toolbar object to the view
        // and setting the the Action bar to our toolbar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // Creating The ViewPagerAdapter and Passing Fragment Manager,
        // Titles array and Tabs Count as parameters
        adapter = new ViewPagerMyCouponsAdapter(getSupportFragmentManager(),
                Titles, Numboftabs);
        // Assigning ViewPager View and setting the adapter
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // Assiging the Sliding Tab Layout View
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true); // To make the Tabs Fixed set this true,

        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources()
                        .getColor(R.color.tabsScrollColor);
            }
        });
        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(pager);

        back = (TextView) findViewById(R.id.back);
        back.setText("My Coupons");
    }

    private void eventsActions() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

    }
}
