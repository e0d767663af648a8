/*
 * Reads an XML reply string into one MyVersion in a single forward pass over pull-parser events.
 * The couponic start tag creates the object and each text event is held in text. The status,
 * errorCode, errorMessage and version end tags copy that held text into it, with tag names
 * matching in any letter case.
 */
package CyraDor;

import java.io.IOException;
import java.io.StringReader;

import models.MyVersion;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses a required-version response into a single MyVersion, the last one created by a
 * couponic start tag.
 */
public class XmlPullParserHandlerGetVersion {
    /**
     * Stays null when the reply has no couponic element, and parse then returns null.
     */
    private MyVersion myVersion;
    /**
     * Latest text event, read by the next end tag: <version>2</version> sets version to "2".
     */
    private String text;

    public MyVersion parse(String xml){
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
                            myVersion = new MyVersion();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("status")) {
                            myVersion.setStatus(text);
                        } else if (name.equalsIgnoreCase("errorCode")) {
                            myVersion.setErrorCode(text);
                        } else if (name.equalsIgnoreCase("errorMessage")) {
                            myVersion.setErrorMessage(text);
                        } else if (name.equalsIgnoreCase("version")) {
                            myVersion.setVersion(text);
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
        return myVersion;
    }

}
