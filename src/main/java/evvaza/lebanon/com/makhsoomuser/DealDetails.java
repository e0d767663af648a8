/*
 * Shows one deal or product that the server returns by id. onCreate binds the views, reads the
 * intent extras and attaches click handlers, then starts the request whose XML reply fills the
 * screen. The first parsed DealDetailsModel supplies the images, prices, HTML sections and, when
 * it has goods properties, one attribute spinner per property through HashMapAdapter. Each
 * attribute choice updates ChoixGood, allmodified and the pricing index _pos, which the Buy and
 * Add-to-cart handlers read. Both buttons check sold-out state, selections, quantity and login
 * status before sending an add-to-cart request. Buy then opens checkout, and Add-to-cart offers to
 * open the cart.
 */
package evvaza.lebanon.com.makhsoomuser;

import CyraDor.XmlPullParserHandlerAddToCart;
import CyraDor.XmlPullParserHandlerGetDealDetails;

import adapters.RecyclerViewRecyclerAdapter;
import adapters.ViewPagerAdapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.aakira.expandablelayout.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import evvaza.lebanon.com.makhsoomuser.firebasepackage.AnalyticsLogs;

import models.AddToCartModel;
import models.Attribute;
import models.DealDetailsModel;
import models.DealOptionModel;
import models.InfosCompany;
import models.ItemModel;

import org.apache.http.Header;

import telvivan.ShareDialog;

import utils.DividerItemDecoration;
import utils.SharedData;

import viewpagerindicator.CirclePageIndicator;
import viewpagerindicator.PageIndicator;
import utils.Common;

/**
 * Screen for one deal or product, loaded by id from the server. Most fields stay empty or null
 * until GetDealDetailsRequest succeeds, so handlers that read dealsDetailsList or _dealDetails
 * do nothing until that load.
 */
public class DealDetails extends AppCompatActivity {

    private ViewPager imageGrid;
    private TextView company_name, companylocation, price_deal, price_deal_discount, remaining_time;
    private TextView deal_bought, delivry_value, business_infos, discount_price_deal, day_value, hours_value, minute_value;
    private LinearLayout delivry_layout, soldout_layout, time_left_layout, layout_sp2;
    Spinner spinnerQuantity;
    private ListView listView_good;
    private ViewPagerAdapter adapter;
    private HashMapAdapter adapterGood;
    private LinearLayout llCartQuantity, llCartQuantitybtn;
    private Button btn_card, btn_share;
    private TextView back;
    private Button buy_btn;
    private Button add_tocart_btn;
    private ProgressBar progressBar_of_view;
    /**
     * Static, so it holds only the dialog created by the latest displayDialog call; hideDialog
     * dismisses that one.
     */
    private static ProgressDialog _progress;
    private PageIndicator mIndicator;
    private String dealId;
    private RelativeLayout buy_container_3;
    LinearLayout llBuyBTNContainer, llCartBTNContainer;
    private ImageView imageViewoncarte;
    public ScrollView scrollview_deal_details;
    Toolbar toolbar;

    /**
     * Set only when a reply has status "true" or "success". The purchase, share and map handlers
     * return early while it is null.
     */
    DealDetailsModel _dealDetails;
    /**
     * Starts from the "isProduct" intent extra. onSuccess then overwrites it from the server's
     * isGoods field before any view depends on it.
     */
    private boolean isProduct;
    private Context activity;

    private ArrayList<DealOptionModel> pricingOptionsList;
    /**
     * Index into the deal's pricing list that the purchase handlers use. It stays 0 unless
     * UPdateValuesUsedAttributed moves it after an attribute choice.
     */
    int _pos = 0;
    /**
     * Result of the last parse. It is cleared before each parse, so it stays null if parsing
     * throws.
     */
    private List<DealDetailsModel> dealsDetailsList;

    /**
     * Shared by both buttons of the "Added To Cart" dialog. The positive button opens the cart and
     * closes this screen, and the negative button only dismisses.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    Intent intent = new Intent(DealDetails.this, CartActivity.class);
                    startActivity(intent);
                    DealDetails.this.finish();
                    break;
            }
        }
    };

    /**
     * The touch listener sets this true on press and false once a drag passes the threshold.
     */
    private boolean isClick = false;
    private String business_contenu = "";
    /**
     * Copied from the model's soldout field. Both purchase buttons refuse to proceed while it is
     * true.
     */
    private Boolean Soldout = false;

    /**
     * Spinner selection callbacks are ignored while this is true. onSuccess clears it before the
     * attribute adapter is built, so later callbacks record choices.
     */
    private boolean first = true;
    /**
     * When true, leaving the screen by the back button or the system back key opens HomeActivity
     * first.
     */
    private boolean FromNotif = false;
    /**
     * True when the deal has goods properties. It selects which purchase path applies and stops
     * setQuantityValue from preselecting 1.
     */
    private boolean _widhGoodOptions = false;
    /**
     * True only when no entry in ChoixGood still holds a "Select a " placeholder. It starts false,
     * so purchases with attributes need a choice for each key.
     */
    private boolean allmodified = false;
    /**
     * Maps each attribute key to its chosen Attribute. The HashMapAdapter constructor seeds every
     * key with a placeholder.
     */
    private HashMap<String, Attribute> ChoixGood = new HashMap<String, Attribute>();
    private TextView notificationCountText;

    /**
     * Starts the screen with no extras, so getIntentData reads a null Deal_ID and isProduct false.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, DealDetails.class));
    }

    /**
     * fullScroll(FOCUS_DOWN) moves the details view to its bottom edge.
     */
    public void scrolltotop() {
        scrollview_deal_details.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Sizes a ListView that sits inside the outer ScrollView so every row shows without inner
     * scrolling. Each row is measured unconstrained and the dividers between rows are added. For
     * example, three rows of 120 px with a 2 px divider give 360 + 2×2 = 364 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;

        for (int i = 0; i < listAdapter.getCount(); i++) {
            View itemView = listAdapter.getView(i, null, listView);
            itemView.measure(0, 0);
            totalHeight += itemView.getMeasuredHeight();
        }

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initialize must run before eventsActions, because the listeners attach to views bound
        // there. getIntentData must run before the request, which needs dealId.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_details);
        activity = DealDetails.this;
        initialize();
        getIntentData();
        eventsActions();
        GetDealDetailsRequest(dealId);
    }


    /**
     * Binds every view the screen uses and sets initial layout sizes. Nothing here depends on the
     * deal data.
     */
    public void initialize() {
        scrollview_deal_details = (ScrollView) findViewById(R.id.scrollview_deal_details);
        buy_container_3 = (RelativeLayout) findViewById(R.id.buy_container_3);
        progressBar_of_view = (ProgressBar) findViewById(R.id.progressBar_of_view);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.imageView_deal_container);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
        // The image area height is 0.569 × screen width. For a 1080 px wide screen this gives
        // (int) 614.52 = 614 px.
        params.height = (int) (width * 0.569);
        imageGrid = (ViewPager) findViewById(R.id.imagesViewPager);
        // Temporary sizing; setUpImageGrid replaces these params once images arrive.
        imageGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        company_name = (TextView) findViewById(R.id.company_name);
        companylocation = (TextView) findViewById(R.id.companylocation);
        price_deal = (TextView) findViewById(R.id.price_deal);
        discount_price_deal = (TextView) findViewById(R.id.discount_price_deal);
        price_deal_discount = (TextView) findViewById(R.id.price_deal_discount);
        deal_bought = (TextView) findViewById(R.id.deal_bought);
        business_infos = (TextView) findViewById(R.id.business_infos);
        llCartQuantity = (LinearLayout) findViewById(R.id.sp_addToCartQuantity_layout);
        llCartQuantitybtn = (LinearLayout) findViewById(R.id.ll_addToCartQuantity_layout);
        llCartBTNContainer = (LinearLayout) findViewById(R.id.ll_addToCartQuantity_layout_cart);
        llBuyBTNContainer = (LinearLayout) findViewById(R.id.ll_addToCartQuantity_layout_buy);
        buy_btn = (Button) findViewById(R.id.buy_btn);
        add_tocart_btn = (Button) findViewById(R.id.buy_btn_addtocart);
        back = (TextView) findViewById(R.id.back);
        back.setText("Back");
        imageViewoncarte = (ImageView) findViewById(R.id.imageViewoncarte);
        toolbar = (Toolbar) findViewById(R.id.tool_bar_deal_details);
        setSupportActionBar(toolbar);
        btn_card = (Button) toolbar.findViewById(R.id.btn_card);
        btn_share = (Button) toolbar.findViewById(R.id.btn_share);
        notificationCountText = (TextView) toolbar.findViewById(R.id.notification_count);

        delivry_value = (TextView) findViewById(R.id.delivry_value);
        spinnerQuantity = (Spinner) findViewById(R.id.sp_addToCartQuantity);
        // The quantity spinner starts as a single disabled "0" entry until the loaded deal sets a
        // real range.
        setQuantityValue(0);
        delivry_layout = (LinearLayout) findViewById(R.id.delivry_layout);
        soldout_layout = (LinearLayout) findViewById(R.id.soldout_layout);
        time_left_layout = (LinearLayout) findViewById(R.id.time_left_layout);
        day_value = (TextView) findViewById(R.id.day_value);
        hours_value = (TextView) findViewById(R.id.hours_value);
        minute_value = (TextView) findViewById(R.id.minute_value);
        remaining_time = (TextView) findViewById(R.id.remaining_time);

        layout_sp2 = (LinearLayout) findViewById(R.id.layout_sp2);
        listView_good = (ListView) findViewById(R.id.listView_good);


    }

    /**
     * Fills the quantity spinner with "0" to "maxnum". For example, maxnum 3 gives 0, 1, 2, 3.
     * With maxnum 0 it shows only "0" and disables the spinner. It never re-enables the spinner
     * itself; onSuccess and UPdateValuesUsedAttributed do that.
     */
    void setQuantityValue(int maxnum) {

        ArrayList<String> spinnerArray = new ArrayList<String>();
        if (maxnum == 0) {
            spinnerArray.add("0");
            spinnerQuantity.setEnabled(false);

        } else {
            for (int i = 0; i < maxnum + 1; i++) {
                spinnerArray.add("" + i);
            }
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerQuantity.setAdapter(spinnerArrayAdapter);

        // Products without attribute options start at quantity 1. If setSelection throws, the
        // exception is swallowed and the spinner keeps its first entry.
        try {
            if (!_widhGoodOptions && isProduct)
                spinnerQuantity.setSelection(1);
        } catch (Exception e) {
        }

    }

    /**
     * Reads the id, the product flag and the notification flag. The product flag defaults to false
     * and is later replaced by the server value.
     */
    private void getIntentData() {

        dealId = getIntent().getStringExtra("Deal_ID");

        isProduct = getIntent().getBooleanExtra("isProduct", false);
        Log.d("testDeep", "dealId " + dealId + ", isProduct: " + isProduct);

        FromNotif = getIntent().getBooleanExtra("FromNotif", false);
        Log.d("testAlex", "if Product: " + isProduct);
    }

    /**
     * Acts only for deals. It relabels the main button, hides Add-to-cart and the quantity layout,
     * narrows the buy container and shows the limited-quantity notice. For products the layout
     * defaults stay, and onSuccess calls this right after isProduct is set.
     */
    public void updateToProductView() {
        if (!isProduct) {
            buy_btn.setText("Buy!");
            add_tocart_btn.setVisibility(View.GONE);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            llCartQuantity.setVisibility(View.GONE);
            llCartQuantity.setVisibility(View.GONE);
            llBuyBTNContainer.setLayoutParams(param);
            findViewById(R.id.rl_limited_quantitiy).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes a single model despite the parameter name. It fills the pager and its indicator, then
     * the plain text fields, then the expandable HTML sections, so it is called only after the
     * status check passes.
     */
    private void setUpImageGrid(DealDetailsModel dealsDetailsList) {

        adapter = new ViewPagerAdapter(DealDetails.this, dealsDetailsList.getSlideshow());
        int selectedImageHeight = SharedData.getImageViewerImageHeight(this);
        imageGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, selectedImageHeight));
        imageGrid.setAdapter(adapter);
        mIndicator.setViewPager(imageGrid);

        // Horizontal drags stay with the pager, vertical drags go back to the scrolling parent
        imageGrid.setOnTouchListener(new View.OnTouchListener() {
            private int downX, downY;
            // Raw pixel distance a finger must move before a gesture counts as a drag. For
            // example, 40 px down and 10 px across is vertical, so the parent may intercept and
            // the ScrollView scrolls.
            private int dragthreshold = 30;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        isClick = true;
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int distanceX = Math.abs(((int) event.getRawX() - downX));
                        int distanceY = Math.abs(((int) event.getRawY() - downY));
                        if (distanceY > distanceX && distanceY > dragthreshold) {
                            isClick = false;
                            imageGrid.getParent().requestDisallowInterceptTouchEvent(false);
                        } else if (distanceX > distanceY && distanceX > dragthreshold) {
                            isClick = false;
                            imageGrid.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        break;

                    case MotionEvent.ACTION_UP:
                        // On release the parent regains interception for the next gesture.
                        imageGrid.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false leaves the ViewPager's own paging and tap handling intact.
                return false;
            }
        });

        setUpSimpleTextInScreen(dealsDetailsList);

        initializeHtmlComponents(dealsDetailsList.getInfosCompany(), dealsDetailsList.getCompanyHtml());
    }

    /**
     * Logs an analytics view, then loads the deal. A numeric id uses the /id/ path and any other
     * string uses the /url/ path. For example, "152" gives .../id/152 and "summer-sale" gives
     * .../url/summer-sale.
     */
    private void GetDealDetailsRequest(String dealId) {

        AnalyticsLogs.logAnalytics_ViewItem(this, dealId, "");

        String url = Common.host + "/api/deal/location/1/language/en_us/id/" + dealId;
        try {
            // The parsed value is discarded and only decides the path. An id beyond int range,
            // such as "12345678901", also throws here and goes to /url/.
            Integer.parseInt(dealId);
        } catch (Exception e) {
            url = Common.host + "/api/deal/location/1/language/en_us/url/" + dealId;
        }
        final String requestUrl = url;
        SplashScreenActivity.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Hides content while loading. onSuccess shows it again even if parsing fails, but
                // onFailure only removes the progress bar and says the deal could not be loaded.
                progressBar_of_view.setVisibility(View.VISIBLE);
                scrollview_deal_details.setVisibility(View.GONE);
                buy_container_3.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                Log.e("onSuccessonSuccess", "onSuccessonSuccess " + requestUrl + " " + responseBody);
                dealsDetailsList = null;
                try {
                    XmlPullParserHandlerGetDealDetails parser = new XmlPullParserHandlerGetDealDetails();
                    dealsDetailsList = parser.parse(responseBody);
                    // Only the exact string "true" marks a product. If the parsed list is empty,
                    // get(0) throws and the catch below shows the generic toast.
                    isProduct = dealsDetailsList.get(0).getIsGoods().equals("true") ? true : false;
                    Log.e("isProduct==", isProduct + "");
                    updateToProductView();
                    // Only these two status strings mean the deal is usable. Any other status
                    // shows the server's error message instead.
                    if (dealsDetailsList.get(0).getStatus().equals("true") || dealsDetailsList.get(0).getStatus().equals("success")) {
                        _dealDetails = dealsDetailsList.get(0);

                        // Cleared before the adapter exists, so the spinners' selection callbacks
                        // are recorded.
                        first = false;
                        setUpImageGrid(dealsDetailsList.get(0));
                        // With goods properties the quantity spinner stays disabled at "0" until
                        // every attribute is chosen.
                        if (dealsDetailsList.get(0).getGoodsProperty().size() > 0) {
                            _widhGoodOptions = true;
                            layout_sp2.setVisibility(View.VISIBLE);
                            adapterGood = new HashMapAdapter(dealsDetailsList.get(0).getGoodsProperty(), activity);
                            listView_good.setAdapter(adapterGood);
                            setListViewHeightBasedOnChildren(listView_good);

                        } else {
                            layout_sp2.setVisibility(View.GONE);
                            _widhGoodOptions = false;
                            spinnerQuantity.setEnabled(true);
                            try {
                                // Uses availableQuantity from the first pricing option. For
                                // example, "5" gives 0 to 5, with 1 preselected for products. A
                                // missing or non-numeric value falls back to 0 to 1.
                                int quantity = Integer.parseInt(dealsDetailsList.get(0).getPricing().get(0).getOtherOptions().get("availableQuantity"));
                                setQuantityValue(quantity);
                            } catch (Exception e) {
                                setQuantityValue(1);
                            }
                        }
                    } else {
                        Toast.makeText(DealDetails.this, dealsDetailsList.get(0).getErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(DealDetails.this, "Issue happened when retrieving this deal", Toast.LENGTH_LONG).show();
                }

                // Reached after success, a failed status or a caught parse error, so the content
                // area always shows after a reply.
                progressBar_of_view.setVisibility(View.GONE);
                scrollview_deal_details.setVisibility(View.VISIBLE);
                buy_container_3.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressBar_of_view.setVisibility(View.GONE);
                Toast.makeText(DealDetails.this, "Issue happened when retrieving this deal", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Gives one ListView row per goods attribute key, each with a spinner of that key's values.
     * Row order follows HashMap key iteration, not the server's order.
     */
    public class HashMapAdapter extends BaseAdapter {
        private HashMap<String, ArrayList<Attribute>> mData = new HashMap<String, ArrayList<Attribute>>();
        private String[] mKeys;
        private Context _context;

        public HashMapAdapter(HashMap<String, ArrayList<Attribute>> data, Context context) {
            mData = data;
            for (HashMap.Entry<String, ArrayList<Attribute>> entry : mData
                    .entrySet()) {
                String key = entry.getKey();
                ArrayList<Attribute> value = entry.getValue();
                Attribute tmp = new Attribute();
                tmp.setName("Select a " + key);
                tmp.setId("DEFAULT");
                // Inserts the placeholder into the model's own list, so index 0 of every attribute
                // list is "Select a <key>" with id DEFAULT.
                value.add(0, tmp);
                // Every key starts as unchosen, which keeps allmodified false until each spinner
                // moves off its placeholder.
                ChoixGood.put(key, tmp);
            }

            // Fixes the mapping from row position to key for getView and getItem.
            mKeys = mData.keySet().toArray(new String[data.size()]);
            _context = context;
        }

        public int getCount() {
            return mData.size();
        }

        public Object getItem(int position) {
            return (mData.get(mKeys[position]));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The spinner and its listener are built only when no recycled view is passed. A recycled
         * view is returned as is.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {


            final String key = mKeys[position];
            final ArrayList<Attribute> value = (ArrayList<Attribute>) getItem(position);


            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.good_option_item, null);
                Spinner spinner = (Spinner) convertView.findViewById(R.id.spinner);

                ArrayAdapter<Attribute> aa = new ArrayAdapter<Attribute>(_context, R.layout.spinner_item, value);

                aa.notifyDataSetChanged();
                spinner.setAdapter(aa);
                // Tints the spinner arrow background black over its own drawable.
                spinner.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);


                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Stores the pick for this row's key and recomputes the selection state,
                        // price and quantity. A pick of the placeholder itself makes the key count
                        // as unchosen again.
                        if (!first) {
                            Attribute tmp = (Attribute) parent.getItemAtPosition(position);
                            ChoixGood.put(key, tmp);
                            UPdateValuesUsedAttributed();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            }
            return convertView;
        }


    }

    /**
     * Returns a new, empty map on every call.
     */
    HashMap<String, ArrayList<Attribute>> getSelectedQuantity() {
        return new HashMap<String, ArrayList<Attribute>>();
    }

    /**
     * Builds the expandable text sections in a fixed order: Description for products or Highlights
     * for deals, then The Fine Print, then Deals Details. Business Info is added only when the
     * "Show_business_info" extra equals "show".
     */
    public void initializeHtmlComponents(InfosCompany infosCompany, String companyHtml) {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        List<ItemModel> data = new ArrayList<>();

        ItemModel e;
        if (isProduct) {
            e = new ItemModel("Description", R.color.white, R.color.white, Utils.createInterpolator(4), infosCompany.getHighlights());
        } else {
            e = new ItemModel("Highlights", R.color.white, R.color.white, Utils.createInterpolator(4), infosCompany.getHighlights());
        }

        data.add(e);

        e = new ItemModel("The Fine Print", R.color.white, R.color.white, Utils.createInterpolator(4), infosCompany.getFine_print());
        data.add(e);


        e = new ItemModel("Deals Details", R.color.white, R.color.white, Utils.createInterpolator(4), infosCompany.getDescription());
        data.add(e);


        // Inserts a line break before the first link, or at the end when companyHtml has no
        // "<a ".
        int index = companyHtml.indexOf("<a ");
        if (index < 0) index = companyHtml.length();
        // For example, "Cafe X <a href=...>site</a>" splits into "Cafe X " and the link, and the
        // section shows "Cafe X <br><a href=...>site</a>".
        String shortCompanyHtml = companyHtml.substring(0, index);
        try {
            // A missing extra makes getStringExtra return null. The equals call then throws, and
            // the catch skips the section.
            if (getIntent().getStringExtra("Show_business_info").equals("show")) {
                e = new ItemModel("Business Info", R.color.white, R.color.white, Utils.createInterpolator(4), shortCompanyHtml + "<br>" + companyHtml.substring(index));

                data.add(e);
            }
        } catch (Exception exception) {
            Log.e("ShopApp", "Show business info key was missing from the intent bundle");
        }

        for (int i = 0; i < data.size(); i++) {
            Log.d("dealDeatials", data.get(i).toString());
        }

        RecyclerViewRecyclerAdapter adapter = new RecyclerViewRecyclerAdapter(data);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Fills the title, address and prices, with the original value struck through. It also sets
     * the discount and sold count, shows the delivery row for goods and the business link for
     * deals, and picks the sold-out banner or the time display.
     */
    private void setUpSimpleTextInScreen(DealDetailsModel dealsDetailsList) {

        company_name.setText(dealsDetailsList.getCustomDealTextTitle());
        companylocation.setText(dealsDetailsList.getInfosCompany().getAddress());
        price_deal.setText("$" + dealsDetailsList.getDefaultValues().getValue());
        discount_price_deal.setText("$" + dealsDetailsList.getDefaultValues().getPrice());
        price_deal_discount.setText("Discount " + dealsDetailsList.getDefaultValues().getDiscount() + "%");
        deal_bought.setText("Bought " + dealsDetailsList.getSold());
        price_deal.setPaintFlags(price_deal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        business_contenu = dealsDetailsList.getCompanyHtml();
        if (dealsDetailsList.getIsGoods().equals("true")) {
            delivry_layout.setVisibility(View.VISIBLE);
            delivry_value.setText(dealsDetailsList.getDeliveryMessage());
            business_infos.setVisibility(View.INVISIBLE);
        } else {
            delivry_layout.setVisibility(View.GONE);
            business_infos.setVisibility(View.VISIBLE);
        }

        if (dealsDetailsList.getSoldout().equals("true")) {
            soldout_layout.setVisibility(View.VISIBLE);
            Soldout = true;
        } else {
            soldout_layout.setVisibility(View.GONE);
            Soldout = false;

            // time_left is in seconds. An empty or non-numeric string counts as 0.
            long timeLeft = 0;
            if (dealsDetailsList.getTime_left().matches("-?\\d+"))
                timeLeft = Long.parseLong(dealsDetailsList.getTime_left());
            // 172800 seconds is 48 hours. At or under that the day/hour/minute countdown shows;
            // above it the remaining_time text shows instead.
            if (timeLeft <= 172800) {
                time_left_layout.setVisibility(View.VISIBLE);
                remaining_time.setVisibility(View.GONE);
                calculateTime(timeLeft);
            } else {
                time_left_layout.setVisibility(View.GONE);
                remaining_time.setVisibility(View.VISIBLE);
            }

        }

    }


    /**
     * Splits seconds into whole days, hours and minutes by subtracting the larger units already
     * counted. For example, 90061 gives 1 day, 25 − 24 = 1 hour and 1501 − 1440 − 60 = 1 minute.
     */
    private void calculateTime(long timeLeft) {
        int days = (int) TimeUnit.SECONDS.toDays(timeLeft);
        long hours = TimeUnit.SECONDS.toHours(timeLeft) - TimeUnit.DAYS.toHours(days);
        long minutes = TimeUnit.SECONDS.toMinutes(timeLeft) - TimeUnit.DAYS.toMinutes(days) - TimeUnit.HOURS.toMinutes(hours);
        long seconds = TimeUnit.SECONDS.toSeconds(timeLeft) - TimeUnit.DAYS.toSeconds(days) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);

        day_value.setText("" + days);
        hours_value.setText("" + hours);
        minute_value.setText("" + minutes);

    }

    /**
     * Attaches every click handler once, at creation. The purchase, share and map handlers do
     * nothing until a deal has loaded.
     */
    private void eventsActions() {

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A screen opened from a notification may have no screen below it, so HomeActivity
                // is opened before this one closes.
                if (FromNotif) {
                    Intent intent = new Intent(DealDetails.this, HomeActivity.class);
                    startActivity(intent);
                }
                DealDetails.this.finish();
            }
        });

        // Buy checks in order: sold out, then attributes all chosen, then quantity not "0", then
        // login status. For deals it always sends quantity "1"; for products it sends the spinner
        // value. A successful add goes to checkout through AddToCartRequestBackup.
        buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_dealDetails == null) return;
                if (!Soldout) {
                    if (_widhGoodOptions) {
                        if (allmodified) {
                            if (spinnerQuantity.getSelectedItem().toString().equals("0")) {
                                PooUpError("Select Quantity");
                            } else {
                                // The login check compares the shared user's status,
                                // case-insensitively, with "TRUE" or "SUCCESS". Any other status
                                // opens the sign-in prompt.
                                if (LoginSignUpActivity.user.getStatus().toUpperCase().equals("TRUE") || LoginSignUpActivity.user.getStatus().toUpperCase().equals("SUCCESS")) {
                                    pricingOptionsList = null;
                                    // An ArrayList copy of the pricing options, needed as an
                                    // ArrayList for the parcelable extra below.
                                    pricingOptionsList = new ArrayList<DealOptionModel>(dealsDetailsList.get(0).getPricing());
                                    if (isProduct) {
                                        AddToCartRequestBackup(pricingOptionsList.get(_pos).getId(), spinnerQuantity.getSelectedItem().toString());
                                    } else {
                                        AddToCartRequestBackup(pricingOptionsList.get(_pos).getId(), "1");
                                    }
                                    AnalyticsLogs.logAnalytics_AddToCart(DealDetails.this, spinnerQuantity.getSelectedItem().toString(), isProduct ? "product" : "deal", pricingOptionsList.get(_pos).getId(), pricingOptionsList.get(_pos).getName(), "", pricingOptionsList.get(_pos).getValue(), pricingOptionsList.get(_pos).getPrice(), "USD");
                                } else {
                                    RedirectTologinScreen();
                                }
                            }
                        } else {
                            PooUpError("Select from options below");
                        }
                    } else {
                        // Without attributes, a deal passes with any quantity because it always
                        // sends "1". A product with "0" selected is rejected.
                        if(isProduct && spinnerQuantity.getSelectedItem().toString().equals("0")) {
                            PooUpError("Select Quantity");
                        } else {
                            if (LoginSignUpActivity.user.getStatus().toUpperCase().equals("TRUE") || LoginSignUpActivity.user.getStatus().toUpperCase().equals("SUCCESS")) {
                                pricingOptionsList = null;
                                pricingOptionsList = new ArrayList<DealOptionModel>(dealsDetailsList.get(0).getPricing());
                                // A single pricing option is added directly. Several options go to
                                // SelectOptionActivity with the full list and isProduct false.
                                if (pricingOptionsList.size() == 1) {
                                    if (isProduct) {
                                        AddToCartRequestBackup(pricingOptionsList.get(0).getId(), spinnerQuantity.getSelectedItem().toString());
                                    } else {
                                        AddToCartRequestBackup(pricingOptionsList.get(0).getId(), "1");
                                    }
                                    // _pos is 0 on this path, matching the index used above,
                                    // because only the attribute spinners change it.
                                    AnalyticsLogs.logAnalytics_AddToCart(DealDetails.this, spinnerQuantity.getSelectedItem().toString(), isProduct ? "product" : "deal", pricingOptionsList.get(_pos).getId(), pricingOptionsList.get(_pos).getName(), "", pricingOptionsList.get(_pos).getValue(), pricingOptionsList.get(_pos).getPrice(), "USD");
                                } else {
                                    Intent i = new Intent(DealDetails.this, SelectOptionActivity.class);
                                    i.putParcelableArrayListExtra("Pricing_Options", pricingOptionsList);
                                    i.putExtra("isProduct", false);
                                    startActivity(i);
                                }
                            }
                            else {
                                RedirectTologinScreen();
                            }

                        }
                    }
                } else {
                    PooUpError("This Deal is souldout");
                }
            }
        });

        // Add-to-cart runs the same checks as Buy but always sends the spinner quantity. It stays
        // on this screen and shows the Added To Cart dialog through AddToCartRequest.
        add_tocart_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_dealDetails == null) return;
                Log.d("alextest", "btunclicked \n deal details:\n" + dealsDetailsList.get(0).toString());
                if (!Soldout) {
                    Log.d("alextest", "if(!Soldout)");
                    if (_widhGoodOptions) {
                        Log.d("alextest", "if !Soldout)   if(_widhGoodOptions)");
                        if (allmodified) {
                            if (spinnerQuantity.getSelectedItem().toString().equals("0")) {
                                PooUpError("Select Quantity");
                            } else {
                                Log.d("alextest", "if(!Soldout)   if(_widhGoodOptions)   if(allmodified)");
                                if (LoginSignUpActivity.user.getStatus().toUpperCase().equals("TRUE") || LoginSignUpActivity.user.getStatus().toUpperCase().equals("SUCCESS")) {
                                    Log.d("alextest", "if(!Soldout)   if(_widhGoodOptions)   if(allmodified)   if(LoginSignUpActivity SUCCESS)");
                                    pricingOptionsList = null;
                                    pricingOptionsList = new ArrayList<DealOptionModel>(dealsDetailsList.get(0).getPricing());

                                    AddToCartRequest(pricingOptionsList.get(_pos).getId(), spinnerQuantity.getSelectedItem().toString());
                                    AnalyticsLogs.logAnalytics_AddToCart(DealDetails.this, spinnerQuantity.getSelectedItem().toString(), isProduct ? "product" : "deal", pricingOptionsList.get(_pos).getId(), pricingOptionsList.get(_pos).getName(), "", pricingOptionsList.get(_pos).getValue(), pricingOptionsList.get(_pos).getPrice(), "USD");
                                    Log.d("alextest", "quantity" + spinnerQuantity.getSelectedItem().toString());
                                    Log.d("alextest", "if(!Soldout)   if(_widhGoodOptions)   if(allmodified)   if(LoginSignUpActivity SUCCESS)  pricingOptionsList.get(_pos).getId()"+pricingOptionsList.get(_pos).getId());
                                } else {
                                    Log.d("alextest", "if(!Soldout)   if(_widhGoodOptions)   if(allmodified)  ****else(LoginSignUpActivity SUCCESS)");
                                    RedirectTologinScreen();
                                }
                            }
                        } else {
                            PooUpError("Select from options below");
                        }
                    } else {
                        if(isProduct && spinnerQuantity.getSelectedItem().toString().equals("0")) {
                            PooUpError("Select Quantity");
                        } else {
                            Log.d("alextest", "if (!Soldout)   ***else(_widhGoodOptions)");
                            if (LoginSignUpActivity.user.getStatus().toUpperCase().equals("TRUE") || LoginSignUpActivity.user.getStatus().toUpperCase().equals("SUCCESS")) {
                                Log.d("alextest", "if (!Soldout)   ***else(_widhGoodOptions)  if(LoginSignUpActivity SUCCESS)");
                                pricingOptionsList = null;
                                pricingOptionsList = new ArrayList<DealOptionModel>(dealsDetailsList.get(0).getPricing());
                                if (pricingOptionsList.size() == 1) {
                                    Log.d("alextest", "if (!Soldout)   ***else(_widhGoodOptions)  if(LoginSignUpActivity SUCCESS)  if (pricingOptionsList.size() == 1)");
                                    AddToCartRequest(pricingOptionsList.get(0).getId(), spinnerQuantity.getSelectedItem().toString());
                                    AnalyticsLogs.logAnalytics_AddToCart(DealDetails.this, spinnerQuantity.getSelectedItem().toString(), isProduct ? "product" : "deal", pricingOptionsList.get(_pos).getId(), pricingOptionsList.get(_pos).getName(), "", pricingOptionsList.get(_pos).getValue(), pricingOptionsList.get(_pos).getPrice(), "USD");
                                    Log.d("alextest", "quantity" + spinnerQuantity.getSelectedItem().toString());
                                } else {
                                    Log.d("alextest", "if (!Soldout)   ***else(_widhGoodOptions)  if(LoginSignUpActivity SUCCESS)  ***elseif (pricingOptionsList.size() == 1)");
                                    // Unlike Buy, this intent passes no isProduct extra.
                                    Intent i = new Intent(DealDetails.this, SelectOptionActivity.class);
                                    i.putParcelableArrayListExtra("Pricing_Options", pricingOptionsList);
                                    startActivity(i);
                                }
                            } else {
                                Log.d("alextest", "if (!Soldout)   ***else(_widhGoodOptions)  ***else(LoginSignUpActivity SUCCESS)");
                                RedirectTologinScreen();
                            }
                        }
                    }
                } else {
                    PooUpError("This Deal is souldout");
                }
            }
        });

        // Opens the cart and closes this screen, so back from the cart does not return here.
        btn_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DealDetails.this, CartActivity.class);
                startActivity(intent);
                DealDetails.this.finish();
            }
        });

        business_infos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the raw company HTML kept by setUpSimpleTextInScreen. It is empty until
                // the deal loads.
                PooUpBusiness(business_contenu);
            }
        });
        delivry_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_dealDetails == null) return;
                ShareDialog shareDialog = new ShareDialog(activity, _dealDetails);
                Drawable d = new ColorDrawable(Color.BLACK);
                // Alpha 130 of 255 dims the screen behind the share dialog to about half.
                d.setAlpha(130);
                shareDialog.getWindow().setBackgroundDrawable(d);
                shareDialog.show();
            }
        });

        imageViewoncarte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_dealDetails == null) return;
                // Passes the company coordinates, name and address from the first parsed model to
                // the map screen.
                Intent intent = new Intent(DealDetails.this, MapDeal.class);
                intent.putExtra("LAT", dealsDetailsList.get(0).getInfosCompany().getLat());
                intent.putExtra("LON", dealsDetailsList.get(0).getInfosCompany().getLon());
                intent.putExtra("Company_Name", dealsDetailsList.get(0).getCompany().getName());
                intent.putExtra("ADDRESS", dealsDetailsList.get(0).getInfosCompany().getAddress());
                Log.e("onCreateonCreate", "onCreateonCreate " + dealsDetailsList.get(0).getInfosCompany().getLat() + " " + dealsDetailsList.get(0).getInfosCompany().getLon() + " " + dealsDetailsList.get(0).getInfosCompany().getAddress() + " " + dealsDetailsList.get(0).getCompany().getName());
                startActivity(intent);

            }
        });


    }

    /**
     * Shows a sign-in prompt that cannot be dismissed without choosing. "Yes" opens login,
     * finishes HomeActivity if its static reference is set, and closes this screen. "No" only
     * closes the dialog.
     */
    private void RedirectTologinScreen() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Authentication required");
        builder.setMessage("You need to sign in before continuing");
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(DealDetails.this, LoginSignUpActivity.class);
                        startActivity(intent);
                        if (HomeActivity.homeActivity != null) {
                            HomeActivity.homeActivity.finish();
                        }
                        dialog.cancel();
                        DealDetails.this.finish();
                    }
                });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cart badge from the shared count, which the add-to-cart handlers update,
        // so returning to this screen shows the latest count.
        updateNotificationCount(SharedData.notificationCount);
    }

    public void updateNotificationCount(String count) {
        // Hides the badge for a zero count written either as "0" or as the Arabic-Indic digit
        // zero; any other text is shown as is.
        if (count.equals("0") || count.equals("\u0660")) {
            notificationCountText.setVisibility(View.GONE);

        } else {
            notificationCountText.setVisibility(View.VISIBLE);
            notificationCountText.setText(count);
        }
    }

    /**
     * Sends GET /api/addtocart/itemid/{id}/quantity/{quantity} behind a blocking progress dialog.
     * A non-empty parsed reply stores the cart total, opens CheckoutActivity with the product flag
     * and closes this screen. An empty reply shows a toast. A parse exception is only printed, and
     * a network failure only hides the dialog.
     */
    private void AddToCartRequestBackup(final String id, final String quantity) {
        Log.e("responseresponse", "responseresponse " + Common.host + "/api/addtocart/itemid/" + id + "/quantity/" + quantity);
        SplashScreenActivity.client.get(Common.host + "/api/addtocart/itemid/" + id + "/quantity/" + quantity, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                displayDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                Log.e("responseresponse", "responseresponse " + responseBody);
                hideDialog();
                try {
                    XmlPullParserHandlerAddToCart parser = new XmlPullParserHandlerAddToCart();
                    List<AddToCartModel> cart_list = parser.parse(responseBody);

                    if (cart_list.size() > 0) {
                        SharedData.notificationCount = cart_list.get(0).getTotalQuantity();
                        Intent intent = new Intent(DealDetails.this, CheckoutActivity.class);
                        intent.putExtra("isProduct", isProduct);
                        startActivity(intent);
                        DealDetails.this.finish();
                    } else {
                        Toast.makeText(DealDetails.this, "Error happened when adding this item to cart", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideDialog();

            }
        });
    }

    /**
     * Sends the same request as AddToCartRequestBackup, but on a non-empty reply it stays here. It
     * updates the stored count and the badge, then offers "GO To Cart" or "OK" through
     * dialogClickListener.
     */
    private void AddToCartRequest(final String id, final String quantity) {
        Log.e("responseresponse", "responseresponse " + Common.host + "/api/addtocart/itemid/" + id + "/quantity/" + quantity);
        SplashScreenActivity.client.get(Common.host + "/api/addtocart/itemid/" + id + "/quantity/" + quantity, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                displayDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                Log.e("responseresponse", "responseresponse " + responseBody);
                hideDialog();
                try {
                    XmlPullParserHandlerAddToCart parser = new XmlPullParserHandlerAddToCart();
                    List<AddToCartModel> cart_list = parser.parse(responseBody);

                    if (cart_list.size() > 0) {
                        SharedData.notificationCount = cart_list.get(0).getTotalQuantity();
                        updateNotificationCount(cart_list.get(0).getTotalQuantity());

                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(DealDetails.this);
                        builder.setMessage("Added To Cart !").setPositiveButton("GO To Cart", dialogClickListener)
                                .setNegativeButton("OK", dialogClickListener).show();

                    } else {
                        Toast.makeText(DealDetails.this, "Error happened when adding this item to cart", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideDialog();

            }
        });
    }

    /**
     * Creates a new modal progress dialog on each call and stores it in the static _progress. It
     * is called from onStart, and each completion path calls hideDialog.
     */
    private void displayDialog() {
        _progress = new ProgressDialog(DealDetails.this);
        _progress.setMessage(getString(R.string.wait));
        _progress.show();
        _progress.setCanceledOnTouchOutside(false);
        _progress.setCancelable(false);
    }

    private void hideDialog() {
        _progress.dismiss();
    }


    /**
     * Splits at the first "<a " like initializeHtmlComponents, or at the end when there is none.
     * &lt; and &gt; are unescaped so Html.fromHtml renders the server's escaped tags.
     * LinkMovementMethod makes links tappable.
     */
    private void PooUpBusiness(String messaage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DealDetails.this);
        builder.setTitle("Business Info");
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.custom_dialog, null);
        TextView text = (TextView) customView.findViewById(R.id.text);
        text.setMovementMethod(LinkMovementMethod.getInstance());
        int index = messaage.indexOf("<a ");
        if (index < 0) index = messaage.length();
        String shortCompanyHtml = messaage.substring(0, index);
        String shortCompanyHtml2 = messaage.substring(index);
        text.setText(Html.fromHtml((shortCompanyHtml + "<br>" + shortCompanyHtml2).replace("&lt;", "<").replace("&gt;", ">")));


        builder.setView(customView);
        builder.setPositiveButton("Exit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows a modal error with a single Exit button. The dialog cannot be cancelled by tapping
     * outside or pressing back.
     */
    private void PooUpError(String messageA) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error happened");
        builder.setMessage(messageA);
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("Exit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Runs after each attribute pick. It recomputes allmodified from ChoixGood, updates the
     * quantity range, finds the pricing option matching every chosen attribute and shows its
     * prices. While any attribute is unchosen it restores the default values and disables the
     * quantity spinner.
     */
    private void UPdateValuesUsedAttributed() {
        allmodified = true;
        for (HashMap.Entry<String, Attribute> entry : ChoixGood.entrySet()) {
            String key = entry.getKey();
            Attribute value = entry.getValue();
            if (value.getName().contains("Select a "))
                allmodified = false;
        }
        List<DealOptionModel> l = dealsDetailsList.get(0).getPricing();
        for (int i = 0; i < l.size(); i++) {
            Log.d("alexlist", l.get(i).toString());
        }
        if (allmodified) {
            spinnerQuantity.setEnabled(true);
            updateQuantitySpinner();
            int i;
            _pos = 0;
            boolean find_ = false;

            // Looks for the first pricing option whose options match every chosen attribute
            for (i = 0; i < _dealDetails.getPricing().size() && !find_; i++) {
                find_ = true;
                for (HashMap.Entry<String, Attribute> entry : ChoixGood.entrySet()) {
                    String key = entry.getKey();
                    Attribute value = entry.getValue();
                    if (!value.getName().equals(_dealDetails.getPricing().get(i).getOtherOptions().get(key)))
                        find_ = false;
                }
                _pos = i;
            }

            if (find_) {
                price_deal.setText("$" + _dealDetails.getPricing().get(_pos).getValue());
                discount_price_deal.setText("$" + _dealDetails.getPricing().get(_pos).getPrice());
                company_name.setText(_dealDetails.getPricing().get(_pos).getName());

                // Percent off, rounded, from price and value. For example, price 30 and value 40
                // give 100 − 3000/40 = 25, so "Discount 25%".
                int Dis = Math.round(100 - ((Float.parseFloat(_dealDetails.getPricing().get(_pos).getPrice()) * 100) / Float.parseFloat(_dealDetails.getPricing().get(_pos).getValue())));
                price_deal_discount.setText("Discount " + Dis + "%");
            }

        } else {
            spinnerQuantity.setEnabled(false);
            price_deal.setText("$" + _dealDetails.getDefaultValues().getValue());
            discount_price_deal.setText("$" + _dealDetails.getDefaultValues().getPrice());
            company_name.setText(_dealDetails.getCustomDealTextTitle());
            price_deal_discount.setText("Discount " + _dealDetails.getDefaultValues().getDiscount() + "%");
        }
    }

    /**
     * Acts only for products. It compares the chosen attributes' toString() text with each pricing
     * option's otherOptions, restricted to the chosen keys. Every matching option resets the
     * spinner range from its availableQuantity, so the last match wins, and no match leaves the
     * range unchanged.
     */
    private void updateQuantitySpinner() {

        if (isProduct) {
            HashMap<String, String> map = new HashMap<String, String>();
            List<String> ml = new ArrayList<String>();
            for (HashMap.Entry<String, Attribute> entry : ChoixGood.entrySet()) {
                String key = entry.getKey();
                Attribute value = entry.getValue();
                map.put(key, value.toString());
                Log.d("alexlistCom", "to key:" + key + ", value:" + value);
                ml.add(key);
            }
            List<DealOptionModel> l = dealsDetailsList.get(0).getPricing();
            for (int i = 0; i < l.size(); i++) {
                HashMap<String, String> otherOptions = l.get(i).getOtherOptions();
                HashMap<String, String> chosenKeyValues = new HashMap<String, String>();
                for (HashMap.Entry<String, String> entry : otherOptions.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (ml.contains(key)) {
                        chosenKeyValues.put(key, value);
                        Log.d("alexlistCom", "from key:" + key + ", value:" + value);
                    }
                }

                // HashMap equality needs the same keys and equal values. An option that lacks one
                // of the chosen keys therefore never matches.
                if (chosenKeyValues.equals(map)) {
                    Log.d("alexlistCom", "at[" + i + "]: true");
                    try {
                        // A missing or non-numeric availableQuantity falls back to 0..1, as for a
                        // product without options.
                        int quantity = Integer.parseInt(dealsDetailsList.get(0).getPricing().get(i).getOtherOptions().get("availableQuantity"));
                        setQuantityValue(quantity);
                    } catch (Exception e) {
                        setQuantityValue(1);
                    }
                } else {
                    Log.d("alexlistCom", "at[" + i + "]: false");
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Matches the back button's rule: when opened from a notification, HomeActivity is opened
        // before this screen closes.
        if (FromNotif) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }
        finish();
    }
}
