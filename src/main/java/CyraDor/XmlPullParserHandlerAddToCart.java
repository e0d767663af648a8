/*
 * Turns an XML reply string into AddToCartModel objects in one forward pass over pull-parser
 * events. A couponic start tag creates the current model and each text event is held in text. The
 * status, errorCode, errorMessage and totalQuantity end tags copy that held text into the current
 * model. The couponic end tag appends the model to the list that parse returns, and tag names
 * match in any letter case.
 */
package CyraDor;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import models.AddToCartModel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Pull parser for an add-to-cart response. It produces one AddToCartModel per couponic element.
 */
public class XmlPullParserHandlerAddToCart {
    private List<AddToCartModel> addToCartModels = new ArrayList<AddToCartModel>();
    private AddToCartModel addToCartModel;
    /**
     * Text of the latest TEXT event, read by the next end tag: in <totalQuantity>3</totalQuantity>
     * the totalQuantity end tag stores "3".
     */
    private String text;

    public List<AddToCartModel> parse(String xml){
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName gives the local name, so a prefixed tag such as x:status
            // still matches status.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xml));
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events; it is only compared in the two tag cases.
                String name = xpp.getName();
                switch (eventType){
                    case XmlPullParser.START_TAG:
                        if(name.equalsIgnoreCase("couponic")){
                            addToCartModel = new AddToCartModel();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("couponic")) {
                            addToCartModels.add(addToCartModel);
                        } else if (name.equalsIgnoreCase("status")) {
                            addToCartModel.setStatus(text);
                        } else if (name.equalsIgnoreCase("errorCode")) {
                            addToCartModel.setErrorCode(text);
                        } else if (name.equalsIgnoreCase("errorMessage")) {
                            addToCartModel.setErrorMessage(text);
                        } else if (name.equalsIgnoreCase("totalQuantity")) {
                            addToCartModel.setTotalQuantity(text);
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
        return addToCartModels;
    }

}
