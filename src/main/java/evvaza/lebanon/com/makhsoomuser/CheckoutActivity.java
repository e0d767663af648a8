/*
 * Runs the checkout screen: it loads the cart, the user's credit balance and the saved card
 * tokens, lets the user pick a payment method, apply a discount code or spend credit, and then
 * places the order with one GET request whose values travel as encoded path segments. Views and
 * the parsed cart live in static fields so the static request methods and their callbacks can
 * reach the screen, which is why onCreate sets _context and binds every view in initialize before
 * eventsAction and the first requests. GetCartRequest always chains into GetcreditRequest, and
 * only the credit request hides the progress bar again. Three labels act as shared state: total
 * holds the cart sum, value the discount and my_price the charge, and later steps read total and
 * value back by dropping their leading "$". The proceed button checks the visible fields in a
 * fixed order, then routes either to the credit path or to the request for the checked payment
 * radio button.
 */
package evvaza.lebanon.com.makhsoomuser;

import CyraDor.XmlPullParserHandlerDiscountCode;
import CyraDor.XmlPullParserHandlerGetCart;
import CyraDor.XmlPullParserHandlerGetCredit;
import CyraDor.XmlPullParserHandlerGetSavedCards;
import CyraDor.XmlPullParserHandlerEvvazaOffice;

import adapters.CheckoutCartAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import evvaza.lebanon.com.makhsoomuser.firebasepackage.AnalyticsLogs;

import models.Card;
import models.GetCartModel;
import models.ItemCart;
import models.EvvazaOfficeResponse;
import models.MyCredit;
import models.MyDiscountCode;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.apache.http.Header;

import utils.SharedData;
import utils.Common;

/**
 * Static members are written by the network callbacks and read by the listeners, so they hold
 * whatever the last created instance bound; instance members belong to this screen's listeners and
 * payment requests.
 */
public class CheckoutActivity extends Activity {


    /**
     * Parsed cart response; only element 0 is ever read. It is null before the first reply and is
     * set back to null at the start of each successful reply, so a parse failure leaves it null,
     * and the listeners and proceed checks treat null as "no cart".
     */
    private static List<GetCartModel> GetCartResponses;
    private static ListView listView_deals_in_cart;
    private static CheckoutCartAdapter adapter;
    /**
     * Set in onCreate and used for toasts and strings from static callbacks that have no instance
     * of their own.
     */
    private static Activity _context;
    /**
     * The proceed button maps these to requests: 1 goes to DebitCreditCardRequest, 2 to
     * PayRequest, 3 to BankDepositRequest, 4 to EvvazaOfficeRequest and 5 to PinPayRequest.
     */
    private static RadioButton radioButton_1,radioButton_2,radioButton_3,radioButton_4,radioButton_5;
    private static LinearLayout layout_container;
    private static ProgressBar progressBar_of_view;
    private static TextView notificationCountText;
    static LinearLayout payment_Linear;
    static TextView FillShippingTxt;
    static RadioGroup radioGroupPayment;
    /**
     * Set by isshipping from the cart reply; when true, an empty address blocks checkout unless
     * credit pickup is checked.
     */
    private static Boolean _isShepped=false;


    private Button proceed_to_checkout_btn;
    private Button btn_home,btn_card;
    private Button continue_shopping_btn;
    Toolbar toolbar;
    private static RelativeLayout use_credit_layout;
    private TextView name,discount;
    private static TextView value;
    private static LinearLayout container_discout_code;
    private static TextView total,use_credit,my_price;
    private CheckBox checkBox;
    private RelativeLayout have_discount;
    private static EditText editText_use;
    private static EditText editText_code;
    private Button remove;
    private Button apply;
    /**
     * Saved card tokens from GetSavedCards; null until that reply parses, and null or empty sends
     * card payment straight to the new-card request.
     */
    private List<Card> cards;
    private ProgressDialog progressDialog;
    /**
     * Starts false and is only set by the payment listener; while true, proceed demands a mobile
     * number and an OTP.
     */
    boolean checkPinPayProduct=false;

    EditText et_firstname,et_lastname,et_mobile,et_adress,et_note,et_otp;
    String firstname,lastname,number,address,note,otp;

    /**
     * Upper bound on the credit the user may type; it takes the balance from the credits reply and
     * stays 0 when the balance is "0" or no reply has parsed yet.
     */
    private static float  max_evvaza_card=0;
    private MyDiscountCode mydiscountCode;
    /**
     * "0" stands for "no discount code" and is what every payment URL carries until a code is
     * accepted; remove and a rejected code set it back to "0".
     */
    private String DiscountCode="0";
    /**
     * Rebuilt on every proceed click: "0", or the trimmed text of the credit field when that is
     * not empty.
     */
    private String Credit="0";


    /**
     * Sum of quantity times price over the cart, recomputed by setUpValues; it is also the amount
     * sent to analytics.
     */
    private static float total_price=0;
    private static TextView back;
    private static TextView pyemntMedthodEvvazaCard;
    /**
     * Set by setUpMyPriceValue and cleared only when the credit field is emptied; while true,
     * proceed goes to payByEvvazaCredit instead of the radio-based requests.
     */
    Boolean isPayingWithCredits=false;



    static RadioGroup creditsRadioButtonsGroup;
    LinearLayout evvazaCreditsDeliveryOptionsContainerLinearLayout;
    RadioButton evvazaCreditsPickupRadioButton;
    RadioButton evvazaCreditsShippingRadioButton;
    private TextView paymentMethodTextView;
    private LinearLayout priceTextView;
    private static MyCredit mycredit;

    /**
     * Hides the badge for a zero written with either an ASCII digit or the Arabic-Indic digit and
     * shows any other text as is. For example "3" shows "3", while "0" and "٠" hide the badge.
     * Called after the cart loads and from onResume.
     */
    public static void updateNotificationCount(String number_inst_string) {
        if(number_inst_string.equals("0") || number_inst_string.equals("٠")) {
            notificationCountText.setVisibility(View.GONE);
        } else {
            notificationCountText.setVisibility(View.VISIBLE);
            notificationCountText.setText(number_inst_string);
        }
    }

    boolean isProduct;


    /**
     * Loads the cart and drives the whole first fill of the screen. A non-empty cart sets up the
     * payment radios, list and totals, the shipping flag and the badge count; an empty cart clears
     * the list, zeroes the badge and hides the shipping form. Any exception, including get(0) on
     * an empty list, is printed and leaves whatever had already run in place. Success and failure
     * both end by calling GetcreditRequest, which is what hides the progress bar again.
     */
    public static void GetCartRequest() {
        SplashScreenActivity.client.get(   Common.host + "/api/getcart" , new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressBar_of_view.setVisibility(View.VISIBLE);
                layout_container.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(int i, Header[] headers, String response) {
                // Cleared first so that a parse that throws leaves null rather than the previous
                // cart.
                GetCartResponses = null;
                try {

                    GetCartResponses = new XmlPullParserHandlerGetCart().parse(response);

                    Log.e("getIs","getIs "+GetCartResponses.get(0).getIsshipping()+"  "+response);


                    // get(0) on an empty parsed list throws here and lands in the catch, so in
                    // that case neither branch runs and the badge is not updated.
                    if (GetCartResponses.get(0).getItemsCart().size()>0) {

                        setUpViews(GetCartResponses.get(0).getItemsCart());
                        isshipping(GetCartResponses.get(0).getIsshipping());
                        SharedData.notificationCount=GetCartResponses.get(0).getTotalQuantity();

                        listView_deals_in_cart.setVisibility(View.VISIBLE);


                    } else {

                        Toast.makeText(_context,"No items Found in your Cart",Toast.LENGTH_LONG).show();

                        listView_deals_in_cart.setAdapter(null);
                        listView_deals_in_cart.setVisibility(View.GONE);
                        SharedData.notificationCount="0";
                        // With an empty list the loop adds nothing, so total shows "$0.0" and
                        // my_price shows zero minus any credit still typed that is within the
                        // balance.
                        setUpValues(GetCartResponses.get(0).getItemsCart());
                        isshipping("0");

                        // Hidden after isshipping("0") so the shipping form cannot be filled for
                        // an empty cart.
                        payment_Linear.setVisibility(View.GONE);
                        FillShippingTxt.setVisibility(View.GONE);
                    }

                    updateNotificationCount(SharedData.notificationCount);
                } catch (Exception ex) {
                    // if parsing fails.
                    ex.printStackTrace();
                }
                // Credits are fetched only after the cart reply, so the credit row is decided once
                // the totals exist; this call also brings the container back into view.
                GetcreditRequest();


            }

            @Override public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(_context, "Issue happened when retrieving items from your cart",
                        Toast.LENGTH_LONG).show();
                GetcreditRequest();
            }
        });
    }



    /**
     * Hides each payment radio whose cart flag is "0", then checks the first one still visible in
     * the order 1 to 5. It never makes a button visible again, so a button hidden once stays
     * hidden for the life of the activity. Then it rebuilds the adapter, sizes the list and
     * recomputes the totals.
     */
    private static void setUpViews(List<ItemCart> itemCartList) {

        if (GetCartResponses.get(0).getBankAudi().equals("0")) radioButton_1.setVisibility(View.GONE);
        if(GetCartResponses.get(0).getCoD().equals("0"))       radioButton_2.setVisibility(View.GONE);
        if(GetCartResponses.get(0).getBankAudiDeposit().equals("0"))       radioButton_3.setVisibility(View.GONE);
        if(GetCartResponses.get(0).getPickUp().equals("0"))       radioButton_4.setVisibility(View.GONE);
        if(GetCartResponses.get(0).getPinPay().equals("0"))       radioButton_5.setVisibility(View.GONE);

        // If all five buttons are hidden, none is checked and the proceed button sends no
        // radio-based request.
        if (radioButton_1.getVisibility()==View.VISIBLE){ radioButton_1.setChecked(true);}
        else if (radioButton_2.getVisibility()==View.VISIBLE) radioButton_2.setChecked(true);
        else if (radioButton_3.getVisibility()==View.VISIBLE) radioButton_3.setChecked(true);
        else if (radioButton_4.getVisibility()==View.VISIBLE) radioButton_4.setChecked(true);
        else if (radioButton_5.getVisibility()==View.VISIBLE) radioButton_5.setChecked(true);

        // Create the adapter to convert the array to views
        adapter = new CheckoutCartAdapter(_context, itemCartList);
        // Attach the adapter to a ListView
        listView_deals_in_cart.setAdapter(adapter);
        // Must follow setAdapter, because the height is measured from the adapter's rows.
        setListViewHeightBasedOnChildren(listView_deals_in_cart);

        setUpValues(itemCartList);


    }


    /**
     * Sums quantity times price into total_price and writes both labels. The typed credit counts
     * only while the credit row is visible and the text parses; a credit above max_evvaza_card is
     * dropped to 0, not capped. The discount is not subtracted here. Example: items 2 x 5 and 1 x
     * 3.5 give "$13.5"; credit "4" with balance 10 gives my_price "$9.5", while credit "12" gives
     * "$13.5". A non-numeric quantity or price throws to the caller.
     */
    public static void setUpValues(List<ItemCart> itemCart) {


        float max_value_to_use_from_my_card = 0;
        total_price = 0;
        if (use_credit_layout.getVisibility()==View.VISIBLE){
            if(!editText_use.getText().toString().equals("")) {
                try {
                    max_value_to_use_from_my_card = Float.parseFloat(editText_use.getText().toString());
                } catch (Exception e) {
                    max_value_to_use_from_my_card = 0;
                }
            } else {
                max_value_to_use_from_my_card = 0;
            }
        } else {
            max_value_to_use_from_my_card = 0;
        }

        for (int i=0;i<itemCart.size();i++){
            int quantity = Integer.parseInt(itemCart.get(i).getQuantity());
            float price = Float.parseFloat(itemCart.get(i).getPrice());
            total_price += quantity*price;
        }

        // "%s" on a float prints its plain string form, e.g. 13.5f gives "$13.5" and 10f gives
        // "$10.0"; code elsewhere strips exactly the first character to parse this back, so the
        // single leading "$" must stay.
        total.setText(String.format("$%s",total_price));

        if (max_value_to_use_from_my_card>max_evvaza_card){
            max_value_to_use_from_my_card=0;
        }
        float price=0;
        price = total_price - max_value_to_use_from_my_card;
        my_price.setText(String.format("$%s",price));
    }


    /**
     * Only the exact string "1" turns the flag on; anything else, including null-safe values like
     * "0" or "true", turns it off.
     */
    public static void isshipping(String isShipping) {
        _isShepped = isShipping.equals("1");
    }

    /**
     * Uri.encode percent-encodes every character outside the unreserved set, "/" included, so a
     * user value cannot add extra path segments. A value made only of "." or ".." would still read
     * as a dot segment, so its dots become "%2E": ".." becomes "%2E%2E", while "a.b" stays as it
     * is.
     */
    private static String encodePathSegment(String value) {
        String encoded = Uri.encode(value);
        if (encoded.equals(".") || encoded.equals("..")) {
            encoded = encoded.replace(".", "%2E");
        }
        return encoded;
    }

    /**
     * Sums the measured height of every row plus the dividers between them and fixes the list to
     * that height, so all items show at once. measure(0, 0) passes MeasureSpec.UNSPECIFIED,
     * letting each row report its natural size. Example: three rows of 120 px and a 2 px divider
     * give 360 + 2 x 2 = 364.
     */
    private static void setListViewHeightBasedOnChildren(ListView listView) {

        if (adapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView_deals_in_cart);
            ItemCart item = (ItemCart) adapter.getItem(i);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight() ;

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }




    /**
     * Loads the credit balance, writes the credit label and shows the credit row with
     * max_evvaza_card as its cap, or hides it. Both success and failure hide the progress bar and
     * show the container, which GetCartRequest left hidden. A parse failure keeps the previous
     * max_evvaza_card.
     */
    public static void GetcreditRequest() {
        SplashScreenActivity.client.get(   Common.host + "/api/getcredits" , new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressBar_of_view.setVisibility(View.VISIBLE);
                layout_container.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(int i, Header[] headers, String response) {

                Log.e("GetcreditRequest","GetcreditRequest "+response);
                mycredit = null;
                try {
                    mycredit = new XmlPullParserHandlerGetCredit().parse(response);
                    use_credit.setText( String.format("Use My evvaza credit: $%s", mycredit.getCredit()));
                    // Only the exact string "0" hides the credit row. Any other value shows it and
                    // becomes max_evvaza_card, the cap on typed credit.
                    if(!mycredit.getCredit().equals("0")) {
                        use_credit_layout.setVisibility(View.VISIBLE);
                        // If the balance is not numeric, parseFloat throws after the row is
                        // already visible, leaving the old cap in force.
                        max_evvaza_card=Float.parseFloat(mycredit.getCredit());
                    } else {
                        use_credit_layout.setVisibility(View.GONE);
                        max_evvaza_card=0;
                    }

                    Log.e("Evvaza","The value of my credits is "+max_evvaza_card);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                progressBar_of_view.setVisibility(View.GONE);
                layout_container.setVisibility(View.VISIBLE);

            }

            @Override public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(_context, "Issue happened when retrieving  your evvaza credit",
                        Toast.LENGTH_LONG).show();
                progressBar_of_view.setVisibility(View.GONE);
                layout_container.setVisibility(View.VISIBLE);
            }
        });
    }








    /**
     * Clears the credit field first; setText("") runs the credit TextWatcher at once, which resets
     * the payment radios and sets my_price to the total. It then overwrites my_price with the
     * total label minus the discount and shows the payment group and the shipping form. Example:
     * total "$13.5" and discount 3 give "$10.5". If the total label is empty the charge stays 0
     * and reads "$0.0".
     */
    public static void setUpTotalPriceWithDiscount(float value_of_discount) {
        editText_use.setText("");
        float price_using_discount = 0;
        // substring(1) drops the "$" that setUpValues puts in front; the same rule is used in
        // setUpMyPriceValue.
        String total_to_float = total.getText().toString().length()>0? total.getText().toString().substring(1): "";
        if(total_to_float.length() > 0) {
            price_using_discount = Float.parseFloat(total_to_float) - value_of_discount;
        }
        my_price.setText(String.format("$%s", (price_using_discount)));

        pyemntMedthodEvvazaCard.setVisibility(View.GONE);
        radioGroupPayment.setVisibility(View.VISIBLE);
        payment_Linear.setVisibility(View.VISIBLE);
        FillShippingTxt.setVisibility(View.VISIBLE);

    }




    /**
     * The order matters: _context and the views must be set before the requests start, because
     * their callbacks write to the static views and toast through _context.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        _context=this;

        // The starting Intent must carry extras; a missing "isProduct" key reads as false, which
        // hides the shipping form in initialize.
        isProduct = getIntent().getExtras().getBoolean("isProduct");
        Log.e("isProduct", "" + isProduct);
        initialize();
        eventsAction();
        GetCartRequest();
        GetSavedCards();

    }

    /**
     * Binds every view to its field, hides the sections that start closed and registers the
     * listeners for the credit field, the credit delivery group, the payment group and the
     * keyboard. Fields used by static methods are assigned here, so none of the request methods
     * may run before it.
     */
    private void initialize() {
        progressBar_of_view =(ProgressBar)findViewById(R.id.progressBar_of_view);
        back =(TextView)findViewById(R.id.back) ;
        have_discount=(RelativeLayout)findViewById(R.id.have_discount);
        priceTextView = (LinearLayout)findViewById(R.id.priceTextView);
        paymentMethodTextView = (TextView)findViewById(R.id.paymentMethodTextView);

        creditsRadioButtonsGroup = (RadioGroup)findViewById(R.id.creditsRadioButtonsGroup);
        evvazaCreditsDeliveryOptionsContainerLinearLayout =(LinearLayout) findViewById(R.id.evvazaCreditsDeliveryOptionsContainerLinearLayout);
        evvazaCreditsPickupRadioButton =(RadioButton) findViewById(R.id.evvazaCreditsPickupRadioButton);
        evvazaCreditsShippingRadioButton =(RadioButton) findViewById(R.id.evvazaCreditsShippingRadioButton);

        toolbar = (Toolbar)findViewById(R.id.tool_bar);

        // The discount entry opens only when the checkbox is ticked.
        have_discount.setVisibility(View.GONE);



        checkBox =(CheckBox) findViewById(R.id.checkBox);

        notificationCountText = (TextView) toolbar.findViewById(R.id.notification_count);
        pyemntMedthodEvvazaCard=(TextView) findViewById(R.id.payment_by_evvaza);

        btn_home =(Button)toolbar.findViewById(R.id.btn_home) ;
        btn_card =(Button)toolbar.findViewById(R.id.btn_card) ;
        continue_shopping_btn =(Button)findViewById(R.id.continue_shopping_btn) ;
        proceed_to_checkout_btn =(Button)findViewById(R.id.proceed_to_checkout_btn) ;
        et_firstname =(EditText) findViewById(R.id.et_firstname);
        et_lastname =(EditText)findViewById(R.id.et_lastname) ;
        et_mobile =(EditText)findViewById(R.id.et_mobile) ;
        et_adress =(EditText)findViewById(R.id.et_address) ;
        et_note =(EditText)findViewById(R.id.et_note) ;
        et_otp =(EditText)findViewById(R.id.et_otp);
        radioGroupPayment = (RadioGroup)findViewById(R.id.radiopayment);

        radioButton_1=(RadioButton)findViewById(R.id.radioButton_1);
        radioButton_2=(RadioButton)findViewById(R.id.radioButton_2);
        radioButton_3=(RadioButton)findViewById(R.id.radioButton_3);
        radioButton_4=(RadioButton)findViewById(R.id.radioButton_4);
        radioButton_5=(RadioButton)findViewById(R.id.radioButton_5);
        layout_container=(LinearLayout)findViewById(R.id.layout_container);
        payment_Linear=(LinearLayout) findViewById(R.id.paymentLinear);
        FillShippingTxt=(TextView) findViewById(R.id.textView2);

        // For a non-product checkout the shipping form starts hidden; the payment listener may
        // show it again.
        if (!isProduct){
            payment_Linear.setVisibility(View.GONE);
            FillShippingTxt.setVisibility(View.GONE);
        }


        editText_code =(EditText)findViewById(R.id.editText_code);
        editText_use =(EditText)findViewById(R.id.editText_use);

        // Runs only once a cart is loaded. An empty field returns to normal payment: credit mode
        // off, charge set to the total label, credit delivery choices cleared and hidden, and the
        // default radio chosen again. Any other text goes to setUpMyPriceValue. When that method
        // caps the value it writes the field again, which runs this watcher once more; the capped
        // value needs no further cap, so it stops there. Example: balance 25, typed "30", field
        // rewritten to "25.0", second pass changes nothing.
        editText_use.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                if (GetCartResponses != null) {
                    try {
                        if(editText_use.getText().toString().equals("")) {
                            isPayingWithCredits = false;
                            paymentMethodTextView.setVisibility(View.VISIBLE);
                            radioGroupPayment.setVisibility(View.VISIBLE);
                            my_price.setText(total.getText().toString());
                            creditsRadioButtonsGroup.clearCheck();
                            evvazaCreditsDeliveryOptionsContainerLinearLayout.setVisibility(View.GONE);
                            // clearCheck here lets setUpViews choose the first visible radio
                            // afresh instead of keeping an old choice.
                            radioGroupPayment.clearCheck();
                            setUpViews(GetCartResponses.get(0).getItemsCart());
                            if (GetCartResponses.get(0).getBankAudi().equals("0")) radioButton_1.setVisibility(View.GONE);
                            if (GetCartResponses.get(0).getCoD().equals("0")) radioButton_2.setVisibility(View.GONE);
                            if (GetCartResponses.get(0).getBankAudiDeposit().equals("0"))
                                radioButton_3.setVisibility(View.GONE);
                            if (GetCartResponses.get(0).getPickUp().equals("0")) radioButton_4.setVisibility(View.GONE);
                            if (GetCartResponses.get(0).getPinPay().equals("0")) radioButton_5.setVisibility(View.GONE);
                            if (radioButton_1.getVisibility() == View.VISIBLE) {
                                radioButton_1.setChecked(true);
                            } else if (radioButton_2.getVisibility() == View.VISIBLE) {
                                radioButton_2.setChecked(true);
                            } else if (radioButton_3.getVisibility() == View.VISIBLE) {
                                radioButton_3.setChecked(true);
                            } else if (radioButton_4.getVisibility() == View.VISIBLE) {
                                radioButton_4.setChecked(true);
                            } else if (radioButton_5.getVisibility() == View.VISIBLE) {
                                radioButton_5.setChecked(true);
                            }
                        } else {
                            float max_value_to_use_from_my_card = Float.parseFloat(editText_use.getText().toString());
                            setUpMyPriceValue(max_value_to_use_from_my_card);
                        }
                    } catch (Exception ex) {
                        // Reached for text that parseFloat rejects, such as "-" or ".", and for
                        // any exception thrown inside setUpMyPriceValue; credit mode still
                        // switches on, but with zero credit.
                        Log.e("Evvaza", "Error at...", ex);
                        setUpMyPriceValue(0);

                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        editText_use.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });


        listView_deals_in_cart=(ListView)findViewById(R.id.listView_cart) ;
        total  =(TextView)findViewById(R.id.total) ;
        use_credit  =(TextView)findViewById(R.id.use_credit) ;
        my_price  =(TextView)findViewById(R.id.my_price) ;

        back.setText("Checkout");

        // Picks the delivery mode for credit payment. Pickup unchecks every payment radio, hides
        // the shipping form and shows the method text and price row; shipping does the opposite
        // and shows the form. When clearCheck leaves neither checked, nothing changes.
        creditsRadioButtonsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if(evvazaCreditsPickupRadioButton.isChecked()) {
                    radioButton_1.setChecked(false);
                    radioButton_2.setChecked(false);
                    radioButton_3.setChecked(false);
                    radioButton_4.setChecked(false);
                    radioButton_5.setChecked(false);
                    evvazaCreditsShippingRadioButton.setChecked(false);
                    payment_Linear.setVisibility(View.GONE);
                    FillShippingTxt.setVisibility(View.GONE);
                    paymentMethodTextView.setVisibility(View.VISIBLE);
                    priceTextView.setVisibility(View.VISIBLE);

                } else if(evvazaCreditsShippingRadioButton.isChecked()) {
                    radioButton_1.setChecked(false);
                    radioButton_2.setChecked(false);
                    radioButton_3.setChecked(false);
                    radioButton_4.setChecked(false);
                    radioButton_5.setChecked(false);
                    evvazaCreditsPickupRadioButton.setChecked(false);
                    payment_Linear.setVisibility(View.VISIBLE);
                    FillShippingTxt.setVisibility(View.VISIBLE);
                    paymentMethodTextView.setVisibility(View.GONE);
                    priceTextView.setVisibility(View.GONE);
                }

            }
        });


        // Sets which parts of the shipping form show for the checked payment radio. For a product
        // order, radio 4 hides the form, radio 2 shows it only when there is no cart, and radio 5
        // shows it with the OTP field. Every other case falls to the inner chain, where only
        // non-product orders match radios 1, 3, 4 and 5. Example: a product order with radio 1, or
        // with radio 2 and a non-empty cart, reaches the last branch and gets the full shipping
        // form without OTP. If this runs while no radio is checked, it also ends in that last
        // branch.
        radioGroupPayment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {


                if (radioButton_4.isChecked() && isProduct) {
                    payment_Linear.setVisibility(View.GONE);
                    FillShippingTxt.setVisibility(View.GONE);
                } else  if (radioButton_2.isChecked() && (GetCartResponses == null || GetCartResponses.isEmpty() || GetCartResponses.get(0).getItemsCart().size()==0) && isProduct){
                    payment_Linear.setVisibility(View.VISIBLE);
                    FillShippingTxt.setVisibility(View.VISIBLE);
                    FillShippingTxt.setText("Fill in Shipping details");
                }
                else  if (radioButton_5.isChecked() && isProduct){

                    // Only the OTP field is shown here; the name, address and note fields keep
                    // whatever visibility they had last.
                    et_otp.setVisibility(View.VISIBLE);
                    payment_Linear.setVisibility(View.VISIBLE);
                    FillShippingTxt.setVisibility(View.VISIBLE);
                    FillShippingTxt.setText("Fill in Pinpay details");
                } else {


                    if (radioButton_1.isChecked() && !isProduct) {
                        payment_Linear.setVisibility(View.GONE);
                        FillShippingTxt.setVisibility(View.GONE);

                    }else if (radioButton_3.isChecked() && !isProduct) {
                        payment_Linear.setVisibility(View.GONE);
                        FillShippingTxt.setVisibility(View.GONE);
                        checkPinPayProduct = false;

                    }else if (radioButton_4.isChecked() && !isProduct) {
                        payment_Linear.setVisibility(View.GONE);
                        FillShippingTxt.setVisibility(View.GONE);

                    } else if (radioButton_5.isChecked() && !isProduct){
                        // In this layout the name fields are hidden, so the name, number and
                        // address checks in proceed are skipped, because they all require
                        // et_firstname to be visible.
                        et_otp.setVisibility(View.VISIBLE);
                        payment_Linear.setVisibility(View.VISIBLE);
                        FillShippingTxt.setVisibility(View.VISIBLE);
                        FillShippingTxt.setText("Fill in Pinpay details");
                        et_note.setVisibility(View.GONE);
                        et_adress.setVisibility(View.GONE);
                        et_firstname.setVisibility(View.GONE);
                        et_lastname.setVisibility(View.GONE);
                        // checkPinPayProduct is set only here and cleared by the non-product
                        // radioButton_3 branch and by the last branch, which shows the shipping
                        // form. When set, checkout requires mobile and OTP.
                        checkPinPayProduct = true;



                    }else{
                        payment_Linear.setVisibility(View.VISIBLE);
                        FillShippingTxt.setVisibility(View.VISIBLE);
                        checkPinPayProduct = false;

                        et_otp.setVisibility(View.GONE);
                        et_note.setVisibility(View.VISIBLE);
                        et_adress.setVisibility(View.VISIBLE);
                        et_firstname.setVisibility(View.VISIBLE);
                        et_lastname.setVisibility(View.VISIBLE);
                        FillShippingTxt.setText("Fill in Shipping details");
                    }

                }

            }
        });





        container_discout_code=(LinearLayout)findViewById(R.id.container_discout_code) ;
        name  =(TextView)findViewById(R.id.name) ;
        discount  =(TextView)findViewById(R.id.discount) ;
        value  =(TextView)findViewById(R.id.value) ;
        remove  =(Button)findViewById(R.id.remove) ;
        apply   =(Button)findViewById(R.id.apply) ;

        use_credit_layout=(RelativeLayout)findViewById(R.id.use_credit_layout) ;

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);

        // Drops focus from the credit field when the soft keyboard closes.
        KeyboardVisibilityEvent.setEventListener(
                this,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        if (!isOpen) {

                            editText_use.clearFocus();
                        }
                    }
                });



    }

    /**
     * Wires the navigation buttons, the proceed button and the discount controls.
     */
    private void eventsAction() {

        btn_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Goes to CartActivity and closes checkout, so checkout is not left behind on the
                // back stack.
                Intent intent= new Intent(CheckoutActivity.this, CartActivity.class);
                startActivity(intent);
                finish();

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });


        continue_shopping_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // Reads the form, then runs the checks in order, and the first one that fails stops the
        // click: address when shipping is required (unless credit pickup), empty cart, no phone on
        // the account, the mobile and OTP checks of the non-product radio 5 layout, then name,
        // number, address and OTP, each only while the form and the first name field are visible.
        // Once all pass, it logs analytics and sends one payment request.
        proceed_to_checkout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 firstname =et_firstname.getText().toString().trim();
                 lastname =et_lastname.getText().toString().trim();
                 number =et_mobile.getText().toString().trim();
                 address =et_adress.getText().toString().trim();
                 note =et_note.getText().toString().trim();
                // otp is only refreshed while the OTP field is visible, so an OTP typed earlier
                // stays in the field after it is hidden.
                if (et_otp.getVisibility() == View.VISIBLE)
                otp=et_otp.getText().toString().trim();

                Credit="0";
                if (!editText_use.getText().toString().trim().equals("")) Credit=editText_use.getText().toString().trim();


                if (_isShepped && TextUtils.isEmpty(et_adress.getText().toString().trim()) && !evvazaCreditsPickupRadioButton.isChecked())
                {
                    PooUpError(_context.getString(R.string.empty_full_address_error));
                } else if (GetCartResponses == null || GetCartResponses.isEmpty() || GetCartResponses.get(0).getItemsCart().size()==0)
                {
                    PooUpError("No items Found in your Cart.");
                    payment_Linear.setVisibility(View.GONE);
                    FillShippingTxt.setVisibility(View.GONE);

                }else if (LoginSignUpActivity.user.getPhonenumber().equals("0")) {
                    PooUpPhoneError();
                }

                else
                if (checkPinPayProduct && TextUtils.isEmpty(number) && payment_Linear.getVisibility()==View.VISIBLE ) {
                    et_mobile.setError(getString(R.string. empty_mobile_number_error));
                    et_mobile.requestFocus();
                }
                else if (checkPinPayProduct && TextUtils.isEmpty(otp) && payment_Linear.getVisibility()==View.VISIBLE )  {
                    et_otp.setError("Please enter your otp");
                    et_otp.requestFocus();
                }
               else
                if (TextUtils.isEmpty(firstname) && payment_Linear.getVisibility()==View.VISIBLE && et_firstname.getVisibility()==View.VISIBLE  ) {
                    Log.e("Value===",""+TextUtils.isEmpty(firstname));
                    et_firstname.setError(getString(R.string. empty_first_name_error));
                    et_firstname.requestFocus();
                }else if (TextUtils.isEmpty(lastname) && payment_Linear.getVisibility()==View.VISIBLE && et_firstname.getVisibility()==View.VISIBLE ) {
                    // Clearing the errors of the fields checked before keeps only the current
                    // problem marked.
                    et_firstname.setError(null);
                    et_lastname.setError(getString(R.string. empty_last_name_error));
                    et_lastname.requestFocus();
                }
                else if (TextUtils.isEmpty(number) && payment_Linear.getVisibility()==View.VISIBLE && et_firstname.getVisibility()==View.VISIBLE ) {
                    et_firstname.setError(null);
                    et_lastname.setError(null);
                    et_mobile.setError(getString(R.string. empty_mobile_number_error));
                    et_mobile.requestFocus();
                }
                else if (TextUtils.isEmpty(address) && payment_Linear.getVisibility()==View.VISIBLE && et_firstname.getVisibility()==View.VISIBLE ) {
                    et_firstname.setError(null);
                    et_lastname.setError(null);
                    et_mobile.setError(null);
                    et_adress.setError(getString(R.string. empty_full_address_error));
                    et_adress.requestFocus();
                }

                else if (et_otp.getVisibility() == View.VISIBLE && TextUtils.isEmpty(otp) && payment_Linear.getVisibility() == View.VISIBLE && et_firstname.getVisibility() == View.VISIBLE)  {
                    et_firstname.setError(null);
                    et_lastname.setError(null);
                    et_mobile.setError(null);
                    et_adress.setError(null);
                    et_otp.setError("Please enter your otp");
                    et_otp.requestFocus();
                }

                else
                {

                    // Logged before the request is sent, so it counts attempts, including ones the
                    // server later rejects.
                    AnalyticsLogs.logAnalytics_CheckOut(CheckoutActivity.this,DiscountCode,"USD",""+total_price);

                // Credit mode goes first: in that case no radio-based request is sent, whatever
                // radio may still be checked.
                if (pyemntMedthodEvvazaCard.getVisibility()==View.VISIBLE || evvazaCreditsPickupRadioButton.isChecked() || evvazaCreditsShippingRadioButton.isChecked() || isPayingWithCredits) {

                    payByEvvazaCredit(DiscountCode);

                } else {
                    if (radioButton_1.isChecked()) {

                        // With no saved cards the request goes out at once with "0" as the
                        // selected card.
                        if (cards == null || cards.size()== 0 ) {
                            DebitCreditCardRequest(Credit,DiscountCode,et_adress.getText().toString().trim(),et_note.getText().toString().trim(),et_mobile.getText().toString().trim(),"0");
                        } else {

                            AlertDialog.Builder builder = new AlertDialog.Builder(CheckoutActivity.this);
                            builder.setTitle("");
                            builder.setMessage("Select Card");

                            builder.setCancelable(false);
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setPositiveButton("Use New Card", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DebitCreditCardRequest(Credit,DiscountCode,et_adress.getText().toString().trim(),et_note.getText().toString().trim(),et_mobile.getText().toString().trim(),"0");
                                    dialog.cancel();
                                }
                            });

                            builder.setNegativeButton("Use Saved Card", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(CheckoutActivity.this);
                                    final List<CharSequence> cardnames = new ArrayList<>();
                                    for (Card card : cards) {
                                        cardnames.add(card.getName());
                                    }
                                    // Item 0 is only preselected; the request goes out when a row
                                    // is tapped, carrying that card's token.
                                    builderSingle.setSingleChoiceItems(cardnames.toArray(new CharSequence[0]), 0, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            DebitCreditCardRequest(Credit,DiscountCode,et_adress.getText().toString().trim(),et_note.getText().toString().trim(),et_mobile.getText().toString().trim(),cards.get(which).getTokenId());
                                            dialog.cancel();
                                        }
                                    });

                                    builderSingle.setNegativeButton("Cancel", null);
                                    builderSingle.setTitle("Select a card");
                                    builderSingle.show();
                                    // The first dialog closes right after the card list opens, so
                                    // Cancel on the list leaves neither dialog open and nothing is
                                    // sent.
                                    dialog.cancel();


                                }
                            });


                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();

                        }

                    } else if (radioButton_2.isChecked())
                    {
                        PayRequest(et_adress.getText().toString().trim(),et_mobile.getText().toString().trim(),et_note.getText().toString().trim(),Credit,DiscountCode);
                    }
                    else if (radioButton_3.isChecked())
                    {
                        BankDepositRequest(Credit,DiscountCode,et_adress.getText().toString().trim(),et_note.getText().toString().trim(),et_mobile.getText().toString().trim());
                    } else if (radioButton_4.isChecked())
                    {
                        // The pickup request carries only the credit and the discount code, no
                        // address or phone.
                        EvvazaOfficeRequest(Credit,DiscountCode);
                    }
                     else if (radioButton_5.isChecked())
                    {
                        Log.e("radioButton_5.isChecked","TRUE");
                        PinPayRequest(otp,address,number,note,Credit,DiscountCode);
                    }

                }

          }
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkBox.isChecked())
                    have_discount.setVisibility(View.VISIBLE);
                else
                    have_discount.setVisibility(View.GONE);

            }
        });

        // Drops the accepted code, resets the discount controls and leaves credit mode. Clearing
        // the credit field runs the credit TextWatcher before the following lines, which then set
        // the charge back to the total and make the heading match the form's visibility.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container_discout_code.setVisibility(View.GONE);
                editText_code.setText("");
                DiscountCode="0";

                checkBox.setChecked(false);
                have_discount.setVisibility(View.GONE);

                editText_use.setText("");
                my_price.setText(total.getText().toString());
                pyemntMedthodEvvazaCard.setVisibility(View.GONE);
                radioGroupPayment.setVisibility(View.VISIBLE);
                FillShippingTxt.setVisibility(payment_Linear.getVisibility());
            }
        });

        // A blank code is refused locally; anything else is checked by the server, and its reply
        // decides whether DiscountCode changes.
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String getCode=editText_code.getText().toString().trim();
                if (TextUtils.isEmpty(getCode)) {
                    editText_code.setError(getString(R. string. empty_discount_code_error));
                }else {
                    GetDiscountCodeRequest(getCode);
                    editText_code.setError(null);
                }
            }
        });


    }

    /**
     * Places a credit-paid order. The URL carries the code (blank becomes "0"), address, phone, a
     * pickup flag and the note, each encoded. The flag is 1 only when credit shipping is checked;
     * pickup or neither gives 0. Example: code "SAVE", shipping checked gives
     * ".../discountcode/SAVE/address/.../phone/.../pickup/1/note/...". The typed credit amount is
     * not part of this URL. A status of "true" or "success" shows the success dialog; any other
     * status shows the server's error message.
     */
    private void payByEvvazaCredit(String discountCode) {
        String discountCodeSentToServer = (discountCode.equals("")) ? "0": discountCode;
        String argumentsString = Common.host + "/api/paycredits/discountcode/"+encodePathSegment(discountCodeSentToServer);
        argumentsString +="/address/"+encodePathSegment(et_adress.getText().toString().trim());
        argumentsString +="/phone/"+encodePathSegment(et_mobile.getText().toString().trim());

        if(evvazaCreditsPickupRadioButton.isChecked()) {
            // Locale.US keeps %d in ASCII digits; with a default Arabic locale, for example, the
            // digit could come out as "٠" and the path would change.
            argumentsString +=String.format(Locale.US, "%s%d", "/pickup/", 0);
        } else if(evvazaCreditsShippingRadioButton.isChecked()) {
            argumentsString +=String.format(Locale.US, "%s%d", "/pickup/", 1);
        } else {
            argumentsString +=String.format(Locale.US, "%s%d", "/pickup/", 0);
        }

        argumentsString +=String.format("%s%s", "/note/", encodePathSegment(et_note.getText().toString().trim()));

        SplashScreenActivity.client.get( argumentsString, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                showDismissProgressDialog(true);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                              try {
                            EvvazaOfficeResponse ans = new XmlPullParserHandlerEvvazaOffice().parse(new String(responseBody, StandardCharsets.UTF_8));
                            if (ans.getStatus().equals("true") || ans.getStatus().equals("success")) {
                                PooUpESuccess();
                            } else {
                                PooUpError(ans.getErrorMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                showDismissProgressDialog(false);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                Toast.makeText(CheckoutActivity.this, "Issue happened during checkout",
                        Toast.LENGTH_LONG).show();
                showDismissProgressDialog(false);
            }

        });

    }


    /**
     * Places a bank deposit order with the segments credits, address, note, phone and discountcode
     * in that order. On success it opens PaymentActivity with the reply's email body, sets the
     * shared badge count to "0" and closes checkout; otherwise it shows the server's error
     * message.
     */
    private void BankDepositRequest(String credit,String discountcode,String adress,String note,String phoneNumber) {


        Log.e("onSuccessonSuccess","onSuccessonSuccess "+ Common.host + "/api/paycashdeposit/credits/" + credit + "/address/" + adress + "/note/" + note + "/phone/" + phoneNumber + "/discountcode/" + discountcode);
        SplashScreenActivity.client.get(  String.format("%s%s%s%s%s%s%s%s%s%s%s%s",Common.host,"/api/paycashdeposit", "/credits/" , encodePathSegment(credit) ,
                "/address/",encodePathSegment(adress),"/note/",encodePathSegment(note),"/phone/",encodePathSegment(phoneNumber),"/discountcode/",encodePathSegment(discountcode))
                , new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                showDismissProgressDialog(true);

            }

            @Override public void onSuccess(int i, Header[] headers, byte[] bytes) {

                String json=new String(bytes, StandardCharsets.UTF_8);

                Log.e("onSuccessonSuccess","onSuccessonSuccess "+json);

                EvvazaOfficeResponse ans=null;
                try {

                    XmlPullParserHandlerEvvazaOffice item = new XmlPullParserHandlerEvvazaOffice();
                    ans = item.parse(json);


                    if(ans.getStatus().equals("true") || ans.getStatus().equals("success")) {

                        Intent intent = new Intent(CheckoutActivity.this, PaymentActivity.class);
                        intent.putExtra("title",  "Bank Deposit");


                        intent.putExtra("description", ans.getEmailBody());
                        startActivity(intent);


                        // The order now holds the cart, so the shared count is zeroed for the
                        // screens that read it when they resume.
                        SharedData.notificationCount="0";
                        finish();
                    } else {
                        PooUpError(ans.getErrorMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showDismissProgressDialog(false);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                Toast.makeText(CheckoutActivity.this, "Issue happened during checkout",
                        Toast.LENGTH_LONG).show();
                showDismissProgressDialog(false);
            }

        });

    }


    /**
     * Refreshes the badge from the shared count, for example after coming back from PhoneActivity.
     */
    @Override public void onResume() {
        super.onResume();

        updateNotificationCount(SharedData.notificationCount);
    }

    /**
     * Switches checkout to credit mode. The regular payment group and shipping form are hidden and
     * isPayingWithCredits is set, so the proceed button routes to payByEvvazaCredit. The charge
     * is the total label, minus the discount row when it is visible, minus the credit. The credit
     * is capped first at max_evvaza_card and then at what is left. Example: total $50, discount
     * $10, balance 25, entry 30 gives credit 25 and $15.0. Entry 45 with balance 60 gives credit
     * 40 and $0.0.
     */
    public void setUpMyPriceValue( float value_to_use)
    {
        // Only radios 2 to 5 are unchecked here; radio 1 keeps its state while the group is
        // hidden.
        radioButton_2.setChecked(false);
        radioButton_3.setChecked(false);
        radioButton_4.setChecked(false);
        radioButton_5.setChecked(false);
        paymentMethodTextView.setVisibility(View.GONE);
        pyemntMedthodEvvazaCard.setVisibility(View.GONE);

        // Hiding the group and the form comes after the unchecks, so anything the payment listener
        // shows in response to them is hidden again.
        radioGroupPayment.setVisibility(View.GONE);
        FillShippingTxt.setVisibility(View.GONE);
        payment_Linear.setVisibility(View.GONE);
        isPayingWithCredits = true;

        // The delivery choices show only if at least one cart flag is "1". With pickup "1", pickup
        // is checked, and its listener shows the price row, which the next lines hide again. With
        // only credit shipping "1", shipping is checked and the form shown. If neither flag is
        // "1", the container keeps whatever visibility it had.
        if(GetCartResponses.get(0).getIsCreditShipping().equals("1") || GetCartResponses.get(0).getIsPickup().equals("1")) {
            evvazaCreditsDeliveryOptionsContainerLinearLayout.setVisibility(View.VISIBLE);

            if(GetCartResponses.get(0).getIsPickup().equals("1")) {
                evvazaCreditsPickupRadioButton.setChecked(true);
                paymentMethodTextView.setVisibility(View.GONE);
                priceTextView.setVisibility(View.GONE);
            } else {
                evvazaCreditsPickupRadioButton.setVisibility(View.GONE);
            }

            if(GetCartResponses.get(0).getIsCreditShipping().equals("1") && GetCartResponses.get(0).getIsPickup().equals("0")) {
                evvazaCreditsShippingRadioButton.setChecked(true);
                paymentMethodTextView.setVisibility(View.GONE);
                priceTextView.setVisibility(View.GONE);
                payment_Linear.setVisibility(View.VISIBLE);
                FillShippingTxt.setVisibility(View.VISIBLE);
            }
        }

        float price = 0;
        String total_to_float = total.getText().toString().length()>0? total.getText().toString().substring(1): "";
        if(total_to_float.length() > 0) {
            price = Float.parseFloat(total_to_float);
        }
        float discount_value=0;
        if(container_discout_code.getVisibility() == View.VISIBLE)
        {
            String dis_value = value.getText().toString();
            // The discount label has the form "$x", so dropping the first character leaves the
            // amount; zero or negative amounts leave the price as it is.
            discount_value = Float.parseFloat(dis_value.substring(1));
            if(discount_value > 0) {
                price =  price - discount_value;
            }
        }

        float value_of_dues_to_use=value_to_use;

        if (value_to_use>max_evvaza_card)
        {
            value_of_dues_to_use=max_evvaza_card;
            // Writing the field runs the credit TextWatcher again with the capped value; see the
            // note there on why that pass stops.
            editText_use.setText(String.format("%s",value_of_dues_to_use));

        }

        // Keeps the charge from going below zero; with price 10 and credit 15, the credit becomes
        // 10 and the charge reads "$0.0".
        if(value_of_dues_to_use > price) {
            value_of_dues_to_use = price;
            editText_use.setText(String.format("%s",value_of_dues_to_use));
        }

        float my_final_p=price - value_of_dues_to_use;

        my_price.setText(String.format("$%s",my_final_p));




    }


    /**
     * Asks the server about a code. An accepted code ("true") fills the name, base value and
     * amount labels, stores the code and closes the entry row; any other status resets the code to
     * "0" and toasts the server's message. Both outcomes then reprice from the reply's amount, so
     * a missing or non-numeric amount throws into the catch and skips the lines after it.
     */
    private void GetDiscountCodeRequest(String code) {
        SplashScreenActivity.client.get(   String.format("%s%s%s",Common.host,"/api/discountcodeinfo/discountcode/",encodePathSegment(code))
                , new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                showDismissProgressDialog(true);

            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {

                mydiscountCode = null;
                try {

                    XmlPullParserHandlerDiscountCode item = new XmlPullParserHandlerDiscountCode();
                    String xmlStr=new String(response, StandardCharsets.UTF_8);
                    mydiscountCode = item.parse(xmlStr);

                    if (mydiscountCode.getStatus().equals("true")) {
                        name.setText(mydiscountCode.getDiscountName());
                        discount.setText(String.format("Discount:%s",mydiscountCode.getDiscountBaseValue()));

                        value.setText(String.format("$%s",mydiscountCode.getDiscountAmount()));
                        // Stores the field's text as entered, without the trim used for the
                        // request.
                        DiscountCode=editText_code.getText().toString();



                        container_discout_code.setVisibility(View.VISIBLE);
                        have_discount.setVisibility(View.GONE);
                        checkBox.setChecked(false);


                    } else {
                        DiscountCode="0";

                        Toast.makeText(_context, "" + mydiscountCode.getErrorMessage(),
                                Toast.LENGTH_LONG).show();
                    }

                    // setUpTotalPriceWithDiscount shows the shipping form, so the non-product
                    // check below must run after it to hide the form again.
                    setUpTotalPriceWithDiscount(Float.parseFloat(mydiscountCode.getDiscountAmount()));

                    if (!isProduct){
                        payment_Linear.setVisibility(View.GONE);
                        FillShippingTxt.setVisibility(View.GONE);
                    }

                } catch (Exception ex) {

                    // if parsing fails.
                    ex.printStackTrace();
                }
                showDismissProgressDialog(false);

            }

            @Override public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(_context, "Issue happened when retrieving  your discount",
                        Toast.LENGTH_LONG).show();
                showDismissProgressDialog(false);
            }
        });
    }


    /**
     * One dialog is shared by every request method of this instance, so the first request to
     * finish dismisses it even if another is still running.
     */
    private void showDismissProgressDialog(boolean showProgress) {

        if(showProgress) progressDialog.show();
        else progressDialog.dismiss();
    }



    /**
     * The dialog cannot be dismissed by tapping outside or pressing back; only Exit closes it, and
     * the screen stays open.
     */
    private void PooUpError(String error) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Error happened");
        builder.setMessage(error);

        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();


            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();



    }

    /**
     * Shown after a credit payment succeeds; Go Back also finishes checkout.
     */
    private void PooUpESuccess() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Payment Success");
        builder.setMessage("Thank you for shopping with Evvaza");

        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
                finish();

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();



    }

    /**
     * Fetches the saved card tokens used by the card payment path. A failure or a parse error
     * leaves cards as it was, null on the first run, which makes the card path go straight to a
     * new card.
     */
    private void GetSavedCards() {
        SplashScreenActivity.client.get(  String.format("%s%s", Common.host, "/api/tokenslist")
                , new AsyncHttpResponseHandler() {


            @Override
            public void onStart() {
                showDismissProgressDialog(true);

            }

            @Override public void onSuccess(int i, Header[] headers, byte[] bytes) {

                String json=new String(bytes, StandardCharsets.UTF_8);

                Log.e("onSuccessonSuccess", "onSuccessonSuccess getsavedcards" + json);


                try {

                    XmlPullParserHandlerGetSavedCards item = new XmlPullParserHandlerGetSavedCards();

                    cards = item.parse(json);



                } catch (Exception e) {
                    e.printStackTrace();
                }
                showDismissProgressDialog(false);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                showDismissProgressDialog(false);
            }

        });

    }



    /**
     * Places a pickup order with only credits and discountcode. On success it opens
     * PaymentActivity with the email body, zeroes the shared badge count and closes checkout;
     * otherwise it shows the server's error message.
     */
    private void EvvazaOfficeRequest(String credit,String discountCode) {
        SplashScreenActivity.client.get(  String.format("%s%s%s%s%s%s",Common.host,"/api/paypickup", "/credits/" , encodePathSegment(credit) , "/discountcode/",encodePathSegment(discountCode))
                , new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                showDismissProgressDialog(true);

            }

            @Override public void onSuccess(int i, Header[] headers, byte[] bytes) {

                String json = new String(bytes, StandardCharsets.UTF_8);

                Log.e("onSuccessonSuccess", "onSuccessonSuccess " + json);


                EvvazaOfficeResponse ans = null;
                try {

                    XmlPullParserHandlerEvvazaOffice item = new XmlPullParserHandlerEvvazaOffice();
                    ans = item.parse(json);

                    if (ans.getStatus().equals("true") || ans.getStatus().equals("success")) {

                        Intent intent = new Intent(CheckoutActivity.this, PaymentActivity.class);
                        intent.putExtra("title",  "Evvaza Office");

                        intent.putExtra("description", ans.getEmailBody());
                        startActivity(intent);



                        SharedData.notificationCount="0";
                        finish();
                    } else {
                        PooUpError(ans.getErrorMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showDismissProgressDialog(false);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                Toast.makeText(CheckoutActivity.this, "Issue happened during checkout",
                        Toast.LENGTH_LONG).show();
                showDismissProgressDialog(false);
            }

        });

    }


    /**
     * Starts a card payment; the segments go in the order credits, address, note, phone,
     * discountcode, selectedcard, where "0" asks for a new card and anything else is a saved
     * token. On success it opens DebitCreditActivity, zeroes the badge count and closes checkout.
     */
    private void DebitCreditCardRequest(String credit,String discountCode,String adress, String note,String phone,String selectedCard) {

        SplashScreenActivity.client.get(  String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s",
                Common.host,
                "/api/paympgsbob",
                "/credits/" , encodePathSegment(credit) ,
                "/address/",encodePathSegment(adress),
                "/note/",encodePathSegment(note),
                "/phone/",encodePathSegment(phone),
                "/discountcode/",encodePathSegment(discountCode),
                "/selectedcard/",encodePathSegment(selectedCard))
                , new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                showDismissProgressDialog(true);

            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                String json = new String(bytes, StandardCharsets.UTF_8);

                Log.e("onSuccessonSuccess", "onSuccessonSuccess" + " " + json);


                EvvazaOfficeResponse ans = null;
                try {

                    XmlPullParserHandlerEvvazaOffice item = new XmlPullParserHandlerEvvazaOffice();
                    ans = item.parse(json);

                    if (ans.getStatus().equals("true") || ans.getStatus().equals("success")) {

                        Intent intent = new Intent(CheckoutActivity.this, DebitCreditActivity.class);
                        intent.putExtra("title", "");

                        // A redirect URL of "0" means the reply carries HTML instead, and that
                        // HTML is passed as the description.
                        if (ans.getRedirectUrl().equals("0")) {
                            intent.putExtra("description", ans.getHtml());
                        } else {
                            intent.putExtra("description", ans.getRedirectUrl());
                        }

                        startActivity(intent);



                        SharedData.notificationCount = "0";
                        finish();
                    } else {
                        PooUpError(ans.getErrorMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showDismissProgressDialog(false);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                Toast.makeText(CheckoutActivity.this, "Issue happened during checkout",
                        Toast.LENGTH_LONG).show();
                showDismissProgressDialog(false);
            }

        });

    }

    /**
     * Places a cash-on-delivery order; note that this path orders its segments address, phone,
     * note, credits, discountcode, unlike the others. It uses the handler overload that receives
     * the body as a String, while the other payment calls receive bytes and decode them as UTF-8.
     */
    private void PayRequest(String adress, String phone, String note, String credit, String discountCode) {


        Log.e("onSuccessonSuccess","onSuccessonSuccess "+ Common.host + "/api/paycod/address/" + adress + "/phone/" + phone + "/note/" + note  + "/credits/" + credit +
                "/discountcode/" + discountCode);

        SplashScreenActivity.client.get(  Common.host + "/api/paycod"+ "/address/" + encodePathSegment(adress) + "/phone/" + encodePathSegment(phone) + "/note/" + encodePathSegment(note)  + "/credits/" + encodePathSegment(credit) +
                "/discountcode/" + encodePathSegment(discountCode)

                , new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                showDismissProgressDialog(true);

            }



            @Override public void onSuccess(int i, Header[] headers, String response) {


                Log.e("onSuccessonSuccess","onSuccessonSuccess "+response);


                EvvazaOfficeResponse ans;
                try {

                    XmlPullParserHandlerEvvazaOffice item = new XmlPullParserHandlerEvvazaOffice();
                    ans = item.parse(response);

                    if(ans.getStatus().equals("true") || ans.getStatus().equals("success")) {

                        Intent intent = new Intent(CheckoutActivity.this, PaymentActivity.class);
                        intent.putExtra("title",  "Cach On Delivery");

                        intent.putExtra("description", ans.getEmailBody());
                        startActivity(intent);


                        SharedData.notificationCount="0";
                        finish();
                    } else {
                        PooUpError(ans.getErrorMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showDismissProgressDialog(false);
            }

            @Override public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(CheckoutActivity.this, "Issue happened during checkout",
                        Toast.LENGTH_LONG).show();
                showDismissProgressDialog(false);
            }



        });

    }

    /**
     * Places a PinPay order with the OTP as the first segment, then address, phone, note, credits
     * and discountcode. The values come from the fields read in proceed, so otp holds the last
     * value read while the OTP field was visible.
     */
    private void PinPayRequest(String otp,String adress, String phone, String note,  String credit, String discountCode) {

        // the one-time password is masked so it does not end up in the log
        Log.e("PinPayRequest", "PinPayRequest " + Common.host + "/api/paypinpay/otp/" + "***" + "/address/" + adress + "/phone/" + phone + "/note/" + note + "/credits/" + credit + "/discountcode/" + discountCode);

        SplashScreenActivity.client.get(      String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s",Common.host
                ,"/api/paypinpay/otp/" , encodePathSegment(otp)
                ,"/address/" , encodePathSegment(adress)
                ,"/phone/" , encodePathSegment(phone)
                ,"/note/" , encodePathSegment(note)
                ,"/credits/" , encodePathSegment(credit)
                ,"/discountcode/" , encodePathSegment(discountCode))

                , new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                showDismissProgressDialog(true);

            }


            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes, StandardCharsets.UTF_8);


                Log.e("onSuccessonSuccess", "onSuccessonSuccess " + json);


                EvvazaOfficeResponse ans = null;
                try {

                    XmlPullParserHandlerEvvazaOffice item = new XmlPullParserHandlerEvvazaOffice();
                    ans = item.parse(json);


                    if (ans.getStatus().equals("true") || ans.getStatus().equals("success")) {

                        Intent intent = new Intent(CheckoutActivity.this, PaymentActivity.class);
                        intent.putExtra("title", "PinPay");


                        intent.putExtra("description", ans.getEmailBody());
                        startActivity(intent);


                        SharedData.notificationCount = "0";
                        finish();
                    } else {
                        PooUpError(ans.getErrorMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showDismissProgressDialog(false);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                Toast.makeText(CheckoutActivity.this, "Issue happened during checkout",
                        Toast.LENGTH_LONG).show();
                showDismissProgressDialog(false);
            }

        });

    }



    /**
     * Offers only "Add Phone Number", which opens PhoneActivity without finishing checkout, so the
     * user comes back to the same form.
     */
    private void PooUpPhoneError() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Error happened");
        builder.setMessage("Your Phone Number is not added.");

        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("Add Phone Number", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();

                Intent i = new Intent(CheckoutActivity.this, PhoneActivity.class);
                startActivity(i);


            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();



    }
}
