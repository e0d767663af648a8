/*
 * Turns an XML verification reply string into SMSVerificationModel objects in one forward pass
 * over pull-parser events. A couponic start tag creates the current model and each text event is
 * held in text. The status, errorCode and errorMessage end tags copy that text into the model. The
 * couponic end tag appends the model to the returned list, with tag names matching in any letter
 * case.
 */
package CyraDor;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import models.SMSVerificationModel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Pull parser for a phone or SMS code verification response. It produces one
 * SMSVerificationModel per couponic element.
 */
public class XmlPullParserHandlerSMSVerification {
    private List<SMSVerificationModel> sMSVerificationModels = new ArrayList<SMSVerificationModel>();
    private SMSVerificationModel sMSVerificationModel;
    /**
     * Text of the latest TEXT event, read by the next end tag: in <status>true</status> the status
     * end tag stores "true".
     */
    private String text;

    public List<SMSVerificationModel> parse(String xml){
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName gives the local name, so a prefixed tag still matches by
            // its local part.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xml));
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Null for text events; it is only compared in the two tag cases.
                String name = xpp.getName();
                switch (eventType){
                    case XmlPullParser.START_TAG:
                        if(name.equalsIgnoreCase("couponic")){
                            sMSVerificationModel = new SMSVerificationModel();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("couponic")) {
                            sMSVerificationModels.add(sMSVerificationModel);
                        } else if (name.equalsIgnoreCase("status")) {
                            sMSVerificationModel.setStatus(text);
                        } else if (name.equalsIgnoreCase("errorCode")) {
                            sMSVerificationModel.setErrorCode(text);
                        } else if (name.equalsIgnoreCase("errorMessage")) {
                            sMSVerificationModel.setErrorMessage(text);
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sMSVerificationModels;
    }

}
