/*
 * Reads an XML reply string into one MyCredit in a single forward pass over pull-parser events.
 * The couponic start tag creates the object and each text event is held in text. The status,
 * errorCode, errorMessage and credit end tags copy that held text into it, with tag names matching
 * in any letter case.
 */
package CyraDor;

import java.io.IOException;
import java.io.StringReader;

import models.MyCredit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses a credits response into a single MyCredit, the last one created by a couponic start
 * tag.
 */
public class XmlPullParserHandlerGetCredit {
    /**
     * Stays null when the reply has no couponic element, and parse then returns null.
     */
    private MyCredit myCredit;
    /**
     * Latest text event, read by the next end tag: <credit>25</credit> sets credit to "25".
     */
    private String text;

    public MyCredit parse(String xml){
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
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
                            myCredit = new MyCredit();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("status")) {
                            myCredit.setStatus(text);
                        } else if (name.equalsIgnoreCase("errorCode")) {
                            myCredit.setErrorCode(text);
                        } else if (name.equalsIgnoreCase("errorMessage")) {
                            myCredit.setErrorMessage(text);
                        } else if (name.equalsIgnoreCase("credit")) {
                            myCredit.setCredit(text);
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
        return myCredit;
    }

}
