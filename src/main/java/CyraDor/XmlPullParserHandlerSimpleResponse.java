/*
 * Turns an XML reply string into SimpleResponseModel objects in one forward pass over pull-parser
 * events. A couponic start tag creates the current model and each text event is held in text. The
 * status, errorCode, errorMessage and message end tags copy that text into the model. The couponic
 * end tag appends it to the list that parse returns, with tag names matching in any letter case.
 */
package CyraDor;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import models.SimpleResponseModel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Pull parser for a response with only a status and a message. It produces one
 * SimpleResponseModel per couponic element.
 */
public class XmlPullParserHandlerSimpleResponse {
    private List<SimpleResponseModel> simpleResponseModels = new ArrayList<SimpleResponseModel>();
    private SimpleResponseModel simpleResponseModel;
    /**
     * Text of the latest TEXT event, read by the next end tag: in <message>Saved</message> the
     * message end tag stores "Saved".
     */
    private String text;

    public List<SimpleResponseModel> parse(String xml){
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
                            simpleResponseModel = new SimpleResponseModel();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("couponic")) {
                            simpleResponseModels.add(simpleResponseModel);
                        } else if (name.equalsIgnoreCase("status")) {
                            simpleResponseModel.setStatus(text);
                        } else if (name.equalsIgnoreCase("errorCode")) {
                            simpleResponseModel.setErrorCode(text);
                        } else if (name.equalsIgnoreCase("errorMessage")) {
                            simpleResponseModel.setErrorMessage(text);
                        } else if (name.equalsIgnoreCase("message")) {
                            simpleResponseModel.setMessage(text);
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // On malformed XML or a read error the trace is printed and the loop stops; models
            // whose couponic element closed are still returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return simpleResponseModels;
    }

}
