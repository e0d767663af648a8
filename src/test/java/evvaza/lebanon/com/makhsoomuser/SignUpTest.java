/*
 * Tests the SIGN UP form inside LoginSignUpActivity against the API server. signUpTab opens the
 * login screen through LogInTest.logInScreen and keeps the SignUp fragment's view in form, which
 * field and pick then search, so signUpTab must run first in each test. The first test fills a
 * valid form and follows the app to Home and then to checkout. The second walks the validation
 * errors one failing field at a time and ends with the server's reply for a taken email.
 */
package evvaza.lebanon.com.makhsoomuser;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import telvivan.SignUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The SIGN UP tab: its checks in order, the pickers and mask, sign-up with the phone signs in, a taken email. */
public class SignUpTest extends ServerTest {

    /**
     * Null until signUpTab runs, so field and pick throw if called before it.
     */
    private View form;

    private LoginSignUpActivity signUpTab() {
        LoginSignUpActivity screen = LogInTest.logInScreen("");
        // Every fragment is scanned; if more than one were a SignUp, the last one's view would be
        // kept.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof SignUp) {
                form = f.getView();
            }
        }
        return screen;
    }

    private EditText field(int id) {
        return form.findViewById(id);
    }

    /**
     * Clicks the zero-based item in the latest AlertDialog: position 1 of the gender picker gives
     * Female, and position 6 of the code picker gives +33.
     */
    private void pick(int button, int item) {
        form.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
    }

    @Test
    public void signsUpWithThePhoneOfTheChosenCountryThenOpensHomeSignedInToBuy() {
        LoginSignUpActivity screen = signUpTab();
        pick(R.id.gender_user, 1);
        assertEquals("Female", ((Button) form.findViewById(R.id.gender_user)).getText().toString());
        field(R.id.mobile_number_edittext).setText("71123456");
        // The mask groups digits as they are typed: 71123456 shows as 71-123-456 under the
        // starting country code.
        assertEquals("71-123-456", field(R.id.mobile_number_edittext).getText().toString());
        pick(R.id.phone_code, 6);
        assertEquals("+33", ((Button) form.findViewById(R.id.phone_code)).getText().toString());
        // Choosing a new country code empties the number, and the new code brings its own
        // grouping: 612345678 becomes 6-12-34-56-78.
        assertEquals("", field(R.id.mobile_number_edittext).getText().toString());
        field(R.id.mobile_number_edittext).setText("612345678");
        assertEquals("6-12-34-56-78", field(R.id.mobile_number_edittext).getText().toString());

        field(R.id.first_name_user_edittext).setText("Lina");
        field(R.id.last_name_user_edittext).setText("Saad");
        field(R.id.email_user_edittext).setText("lina@example.com");
        field(R.id.password_edittext).setText("lina123");
        field(R.id.retype_password_edittext).setText("lina123");
        form.findViewById(R.id.btn_signup).performClick();
        assertEquals(HomeActivity.class.getName(), next(screen).getComponent().getClassName());
        // The server must hold a record for this email, which shows the sign-up request reached it
        // before Home opened.
        assertNotNull(server.sentCode("lina@example.com"));

        // Reaching checkout from buy shows the new user is treated as signed in without a separate
        // login.
        DealDetails deal = DealDetailsTest.openDeal("101");
        deal.findViewById(R.id.buy_btn).performClick();
        assertEquals(CheckoutActivity.class.getName(), next(deal).getComponent().getClassName());
    }

    @Test
    public void checksRunInTheCodesOrderThenATakenEmailShowsTheAccountMessage() {
        LoginSignUpActivity screen = signUpTab();
        // Each row gives the field the next click must flag, the value then typed to clear that
        // check, and the expected error; rana@example passes the empty check and fails the format
        // check on the next row, and 12345 does the same for the length check.
        Object[][] steps = {
                {R.id.first_name_user_edittext, "Rana", R.string.empty_first_name_error},
                {R.id.last_name_user_edittext, "Haddad", R.string.empty_last_name_error},
                {R.id.email_user_edittext, "rana@example", R.string.empty_login_error},
                {R.id.email_user_edittext, "rana@example.com", R.string.ivalid_email_format},
                {R.id.password_edittext, "12345", R.string.empty_password_error},
                {R.id.password_edittext, "123456", R.string.password_very_short_error},
                {R.id.retype_password_edittext, "654321", R.string.empty_retype_password_error},
        };
        for (Object[] step : steps) {
            form.findViewById(R.id.btn_signup).performClick();
            EditText flagged = field((Integer) step[0]);
            assertEquals(screen.getString((Integer) step[2]), String.valueOf(flagged.getError()));
            // Clearing the error by hand makes each later assertion read only an error set by its
            // own click.
            flagged.setError(null);
            flagged.setText((String) step[1]);
        }
        // With 123456 against 654321, both password fields get the mismatch error and the first
        // one is emptied, so both are filled again below.
        form.findViewById(R.id.btn_signup).performClick();
        String mismatch = screen.getString(R.string.password_not_match_error);
        assertEquals(mismatch, String.valueOf(field(R.id.password_edittext).getError()));
        assertEquals(mismatch, String.valueOf(field(R.id.retype_password_edittext).getError()));
        assertEquals("", field(R.id.password_edittext).getText().toString());

        field(R.id.password_edittext).setText("123456");
        field(R.id.retype_password_edittext).setText("123456");
        form.findViewById(R.id.btn_signup).performClick();
        // The mobile number is checked only after the passwords match.
        assertEquals(screen.getString(R.string.empty_mobile_number_error),
                String.valueOf(field(R.id.mobile_number_edittext).getError()));

        field(R.id.mobile_number_edittext).setText("71123456");
        form.findViewById(R.id.btn_signup).performClick();
        // The taken-email answer comes back from the server asynchronously, so the looper runs
        // until a toast appears; no screen may be started.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This email is already registered", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
