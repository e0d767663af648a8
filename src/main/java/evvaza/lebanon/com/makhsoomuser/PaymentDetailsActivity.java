/*
 * A details form that reads a credit amount and a discount code from the launching intent. It
 * binds the name, mobile, address and note fields plus the toolbar buttons, and prepares a
 * non-cancelable spinner dialog. eventsAction attaches the click handlers. The proceed button
 * checks the required fields one by one and marks the first empty one with an error.
 */
package evvaza.lebanon.com.makhsoomuser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

public class PaymentDetailsActivity extends Activity {

    private Button proceed,btn_card, btn_home;
    private TextView back,notificationCountText;
    private EditText editText_firstname ,editText_lastname , editText_mobile,
            editText_adress, editText_note;
    private ProgressDialog progressDialog;

    Toolbar toolbar;
    /**
     * Both default to "0" and keep that value when the intent has no extras at all.
     */
    private String credit="0",discountcode="0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_info);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // If extras are present but a key is missing, Bundle.getString returns null and
            // overwrites the "0" default.
            credit = extras.getString("credit");
            discountcode = extras.getString("discountcode");
        }

        back = findViewById(R.id.back);
        back.setText("Cach On Delivery");
        editText_firstname = (EditText) findViewById(R.id.editText_firstname);
        editText_lastname = (EditText) findViewById(R.id.editText_lastname);
        editText_mobile = (EditText) findViewById(R.id.editText_mobile);
        editText_adress = (EditText) findViewById(R.id.editText_adress);
        editText_note= (EditText) findViewById(R.id.editText_note);
        proceed = findViewById(R.id.proceed);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        notificationCountText = (TextView) toolbar.findViewById(R.id.notification_count);
        btn_home = (Button) toolbar.findViewById(R.id.btn_home);
        btn_card = (Button) toolbar.findViewById(R.id.btn_card);

        progressDialog = new ProgressDialog (this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
        eventsAction();
    }

    private void eventsAction() {
        // The cart button opens CartActivity and finishes this screen, so pressing back in the
        // cart does not return here.
        btn_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PaymentDetailsActivity.this, CartActivity.class);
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
        // Home simply closes this screen, the same as the back label.
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String firstName = editText_firstname.getText().toString().trim();
                String lastName = editText_lastname.getText().toString().trim();
                String mobileNumber = editText_mobile.getText().toString().trim();
                String fulladress = editText_adress.getText().toString().trim();
                String notes = editText_note.getText().toString().trim();

                // Fields are checked in the order first name, last name, mobile, address. Only the
                // first empty one gets an error, and errors on the fields before it are cleared.
                // For example, with both names filled and mobile empty, both name errors are
                // removed and the mobile field shows the error. Errors on fields after the failing
                // one are left as they were.
                if (TextUtils.isEmpty(firstName)) {
                    editText_firstname.setError(getString(R.string.empty_first_name_error));
                } else if (TextUtils.isEmpty(lastName)) {
                    editText_firstname.setError(null);
                    editText_lastname.setError(getString(R.string.empty_last_name_error));
                } else if (TextUtils.isEmpty(mobileNumber)) {
                    editText_firstname.setError(null);
                    editText_lastname.setError(null);
                    editText_mobile.setError(getString(R.string.empty_mobile_number_error));
                } else if (TextUtils.isEmpty(fulladress)) {
                    editText_firstname.setError(null);
                    editText_lastname.setError(null);
                    editText_mobile.setError(null);
                    editText_adress.setError(getString(R.string.empty_full_address_error));
                } else {
                    // Reached only when all four required fields are non-empty after trimming; the
                    // note is optional and never checked.
                    editText_adress.setError(null);

                }
            }

        });
    }
}
