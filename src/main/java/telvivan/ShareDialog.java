/*
 * Shows a titleless dialog with three buttons that pass the deal's title and URL to ShareUtility
 * and then close the dialog. onCreate must request the missing title before setContentView, and
 * must look up the buttons before their listeners are wired.
 */
package telvivan;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import evvaza.lebanon.com.makhsoomuser.R;

import models.DealDetailsModel;

import utils.ShareUtility;

/**
 * Offers Facebook, Twitter and Mail for sharing a deal's title and link, through ShareUtility.
 */
public class ShareDialog extends Dialog {

    private Context context;
    private DealDetailsModel dealDetails;
    private Button btn_facebook, btn_twitter, btn_mail;

    public ShareDialog(Context context, DealDetailsModel dealDetails) {
        super(context);
        this.context = context;
        this.dealDetails = dealDetails;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android throws when window features are requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_dialog);
        initialize();
        // Runs after initialize, since the listeners go on the buttons it looks up.
        eventsAction();
    }

    private void initialize() {
        btn_facebook = (Button) findViewById(R.id.btn_facebook);
        btn_twitter = (Button) findViewById(R.id.btn_twitter);
        btn_mail = (Button) findViewById(R.id.btn_mail);
    }

    private void eventsAction() {
        btn_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Facebook gets only the URL, while Twitter and Mail also get the title.
                ShareUtility.shareFacebook(dealDetails.getUrl(), context);
                dismiss();
            }
        });
        btn_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtility.shareTwitter(dealDetails.getTitle(), dealDetails.getUrl(), context);
                dismiss();
            }
        });
        btn_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title serves as the subject and as the body's first line, with the URL on
                // the next line.
                ShareUtility.shareMail(dealDetails.getTitle(), dealDetails.getTitle() + "\n" + dealDetails.getUrl(), context);
                dismiss();
            }
        });
    }
}
