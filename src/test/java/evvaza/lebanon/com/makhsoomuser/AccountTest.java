/*
 * Drives the account screens against the test server: My account shows and updates the signed-in
 * user and the deal-notification setting, the phone screen adds a number, and the SMS screen
 * verifies the texted code. Most tests log in, build an activity with Robolectric, click a button,
 * idle the main looper and wait for the server's reply before checking field errors, toasts and
 * whether the screen finished. Helpers such as next, text, waitFor, waitForReplies, logInAs and
 * server are inherited from ServerTest.
 */
package evvaza.lebanon.com.makhsoomuser;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import utils.Mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My account (fields, update, deal notifications), adding a phone, SMS verification. */
public class AccountTest extends ServerTest {

    /** Logs in on LOG IN / SIGN UP, then opens My account from Home once its setting has come. */
    private MyAccountActivity myAccount() {
        Intent home = LogInTest.logIn(LogInTest.logInScreen(""), "rana@example.com", "rana123", false);
        HomeActivity screen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        screen.findViewById(R.id.btn_my_account).performClick();
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class, next(screen)).setup().get();
        // Waiting for the scroll view keeps the checks from reading fields before the account data
        // has arrived.
        waitFor(() -> account.findViewById(R.id.scrollview_myaccount).getVisibility() == View.VISIBLE);
        return account;
    }


    private static void clickOn(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling the main looper runs what the click posted, so later checks see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myAccountShowsTheUserThenSavesTheUpdate() {
        MyAccountActivity account = myAccount();
        assertEquals("Rana", text(account, R.id.first_name_user_edittext));
        assertEquals("Haddad", text(account, R.id.last_name_user_edittext));
        assertEquals("rana@example.com", text(account, R.id.email_user_edittext));
        assertEquals("+961", text(account, R.id.phone_code));
        // The stored number is shown through the mobile mask, grouped with dashes.
        assertEquals("31-234-56", text(account, R.id.mobile_number_edittext));

        ((EditText) account.findViewById(R.id.first_name_user_edittext)).setText("Rania");
        clickOn(account, R.id.btn_update_account);
        // The screen closes itself only once the update has gone through.
        waitFor(account::isFinishing);
        assertEquals("Your profile has been successfully updated", ShadowToast.getTextOfLatestToast());
        // Reopening loads the account again, showing the change was saved and not just left on
        // screen.
        assertEquals("Rania", text(myAccount(), R.id.first_name_user_edittext));
    }

    @Test
    public void theUpdateSendsTheNewMobileAndKeepsThePasswordOutOfTheAddress() {
        MyAccountActivity account = myAccount();
        // A thread-safe list, since requests may be recorded away from the test thread.
        List<String> sent = new CopyOnWriteArrayList<>();
        ((DefaultHttpClient) SplashScreenActivity.client.getHttpClient()).addRequestInterceptor(
                (request, context) -> sent.add(request.getRequestLine().getMethod() + " " + request.getRequestLine().getUri()));
        ((EditText) account.findViewById(R.id.mobile_number_edittext)).setText("3654321");
        clickOn(account, R.id.btn_update_account);
        waitForReplies();
        // Exactly one request, a POST to a path with no query string, so neither the password nor
        // any other field travels in the address.
        assertEquals("[POST /lb/api/userinfo]", sent.toString());
        assertTrue(account.isFinishing());
        assertEquals("36-543-21", text(myAccount(), R.id.mobile_number_edittext));
    }

    @Test
    public void aMaskWithASpaceKeepsTheTypedDigits() {
        EditText number = new EditText(RuntimeEnvironment.getApplication());
        // Each # takes one typed digit and the space is inserted between groups: "1234" then "5"
        // gives "123 45".
        number.addTextChangedListener(Mask.insert("### ###", number));
        number.setText("1234");
        number.append("5");
        assertEquals("123 45", number.getText().toString());
    }

    @Test
    public void updateChecksRunInOrderAndTheDealBoxKeepsTheServersSetting() {
        MyAccountActivity account = myAccount();
        // Each row is a field id, the expected error string id and the bad value; only that one
        // field is made invalid per row.
        Object[][] steps = {
                {R.id.first_name_user_edittext, R.string.empty_first_name_error, ""},
                {R.id.last_name_user_edittext, R.string.empty_last_name_error, ""},
                {R.id.email_user_edittext, R.string.empty_login_error, ""},
                {R.id.email_user_edittext, R.string.ivalid_email_format, "rana@example"},
                {R.id.password_edittext, R.string.empty_password_error, ""},
                {R.id.password_edittext, R.string.password_very_short_error, "rana1"},
                {R.id.mobile_number_edittext, R.string.empty_mobile_number_error, ""},
        };
        for (Object[] step : steps) {
            EditText field = account.findViewById((Integer) step[0]);
            // Restoring the value and clearing the error afterwards lets the next row start from a
            // valid form.
            String kept = field.getText().toString();
            field.setText((String) step[2]);
            clickOn(account, R.id.btn_update_account);
            assertEquals(account.getString((Integer) step[1]), String.valueOf(field.getError()));
            field.setText(kept);
            field.setError(null);
        }
        // No rejected update closed the screen.
        assertFalse(account.isFinishing());

        CheckBox deals = account.findViewById(R.id.checkBoxdealNotification);
        // The box starts checked from the server's setting; clicking it sends the change at once,
        // without the update button.
        assertTrue(deals.isChecked());
        deals.performClick();
        waitFor(() -> "Successfully Updated".equals(ShadowToast.getTextOfLatestToast()));
        // Reopening shows the unchecked state came back from the server.
        assertFalse(((CheckBox) myAccount().findViewById(R.id.checkBoxdealNotification)).isChecked());
    }

    @Test
    public void aPhoneNumberOfAnotherAccountIsRefusedOnTheScreen() throws Exception {
        logInAs("sami@example.com", "sami123");
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        ((EditText) phone.findViewById(R.id.mobile_number_edittext)).setText("3123456");
        clickOn(phone, R.id.btn_send_sms);
        waitForReplies();
        assertEquals("This phone number is already taken", ShadowToast.getTextOfLatestToast());
        assertFalse(phone.isFinishing());
    }

    @Test
    public void addsThePhoneOfTheChosenCountryThenVerifiesTheTextedCode() throws Exception {
        logInAs("sami@example.com", "sami123");
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        EditText number = phone.findViewById(R.id.mobile_number_edittext);
        clickOn(phone, R.id.btn_send_sms);
        assertEquals(phone.getString(R.string.empty_mobile_number_error), String.valueOf(number.getError()));
        clickOn(phone, R.id.phone_code);
        // Picks the second entry of the country list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("+971", text(phone, R.id.phone_code));
        number.setText("501234567");
        // Nine digits are masked into groups of two, three and four.
        assertEquals("50-123-4567", number.getText().toString());
        clickOn(phone, R.id.btn_send_sms);
        waitFor(phone::isFinishing);
        // The code the test server recorded as texted to this account.
        String code = server.sentCode("sami@example.com");

        SMSVerification sms = Robolectric.buildActivity(SMSVerification.class).setup().get();
        EditText field = sms.findViewById(R.id.editText_sms_code);
        clickOn(sms, R.id.btn_send_sms);
        assertEquals(sms.getString(R.string.empty_smsCode_error), String.valueOf(field.getError()));
        // A code sure to differ from the real one.
        field.setText(code.equals("0000") ? "1111" : "0000");
        clickOn(sms, R.id.btn_send_sms);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Your phone number not verified\nWrong verification code", ShadowToast.getTextOfLatestToast());
        assertFalse(sms.isFinishing());
        field.setText(code);
        clickOn(sms, R.id.btn_send_sms);
        waitFor(sms::isFinishing);
        assertEquals("Your phone number has been verified", ShadowToast.getTextOfLatestToast());
    }
}
