/*
 * Reads an XML reply string into one EvvazaOfficeResponse in a single forward pass over
 * pull-parser events. The couponic start tag creates the object and each text event is held in
 * text. The status, errorCode, errorMessage, emailBody, redirectUrl and html end tags copy that
 * held text into it, matching names in any letter case. Nothing runs on the couponic end tag,
 * because the object itself is returned rather than collected.
 */
package CyraDor;

import java.io.IOException;
import java.io.StringReader;

import models.EvvazaOfficeResponse;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses a payment response into a single EvvazaOfficeResponse, the last one created by a
 * couponic start tag.
 */
public class XmlPullParserHandlerEvvazaOffice {
    /**
     * Stays null when the reply has no couponic element, and parse then returns null.
     */
    private EvvazaOfficeResponse evvazaOfficeResponse;
    /**
     * Latest text event, read by the next end tag: in <status>true</status> the status end tag
     * stores "true".
     */
    private String text;

    public EvvazaOfficeResponse parse(String xml){
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xml));
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Null for text events, but it is only compared in the two tag cases.
                String name = xpp.getName();
                switch (eventType){
                    case XmlPullParser.START_TAG:
                        if(name.equalsIgnoreCase("couponic")){
                            evvazaOfficeResponse = new EvvazaOfficeResponse();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("status")) {
                            evvazaOfficeResponse.setStatus(text);
                        } else if (name.equalsIgnoreCase("errorCode")) {
                            evvazaOfficeResponse.setErrorCode(text);
                        } else if (name.equalsIgnoreCase("errorMessage")) {
                            evvazaOfficeResponse.setErrorMessage(text);
                        } else if (name.equalsIgnoreCase("emailBody")) {
                            evvazaOfficeResponse.setEmailBody(text);
                        } else if (name.equalsIgnoreCase("redirectUrl")) {
                            evvazaOfficeResponse.setRedirectUrl(text);
                        } else if (name.equalsIgnoreCase("html")) {
                            evvazaOfficeResponse.setHtml(text);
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
        return evvazaOfficeResponse;
    }

}
