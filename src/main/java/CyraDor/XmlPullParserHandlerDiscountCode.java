/*
 * Reads an XML reply string into one MyDiscountCode in a single forward pass over pull-parser
 * events. The couponic start tag creates the object and each text event is held in text. The
 * status, errorCode, errorMessage, discountName, discountBaseValue and discountAmount end tags
 * copy that held text into it, matching names in any letter case. Nothing runs on the couponic end
 * tag, because the object itself is returned rather than collected.
 */
package CyraDor;

import java.io.IOException;
import java.io.StringReader;

import models.MyDiscountCode;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses a discount code response into a single MyDiscountCode, the last one created by a
 * couponic start tag.
 */
public class XmlPullParserHandlerDiscountCode {
    /**
     * Stays null when the reply has no couponic element, and parse then returns null.
     */
    private MyDiscountCode myDiscountCode;
    /**
     * Latest text event, read by the next end tag: in <discountAmount>5</discountAmount> the
     * discountAmount end tag stores "5".
     */
    private String text;

    public MyDiscountCode parse(String xml){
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
                            myDiscountCode = new MyDiscountCode();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("status")) {
                            myDiscountCode.setStatus(text);
                        } else if (name.equalsIgnoreCase("errorCode")) {
                            myDiscountCode.setErrorCode(text);
                        } else if (name.equalsIgnoreCase("errorMessage")) {
                            myDiscountCode.setErrorMessage(text);
                        } else if (name.equalsIgnoreCase("discountName")) {
                            myDiscountCode.setDiscountName(text);
                        } else if (name.equalsIgnoreCase("discountBaseValue")) {
                            myDiscountCode.setDiscountBaseValue(text);
                        } else if (name.equalsIgnoreCase("discountAmount")) {
                            myDiscountCode.setDiscountAmount(text);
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
        return myDiscountCode;
    }

}
