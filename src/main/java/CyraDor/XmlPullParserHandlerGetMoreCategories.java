/*
 * Counts the category elements of an XML reply string. Each category end tag, in any letter case,
 * appends a newly created MoreCategoriesModel to the list that parse returns. Only end tags are
 * handled and no text or attribute of the element is read, so each model holds whatever its
 * constructor sets.
 */
package CyraDor;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import models.MoreCategoriesModel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Pull parser for a more-categories response. It adds one MoreCategoriesModel per category
 * element.
 */
public class XmlPullParserHandlerGetMoreCategories {
    private List<MoreCategoriesModel> moreCategoriesModels = new ArrayList<MoreCategoriesModel>();

    public List<MoreCategoriesModel> parse(String xml){
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xml));
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Null for text events; only end tags compare it.
                String name = xpp.getName();
                switch (eventType){
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("category")) {
                            moreCategoriesModels.add(new MoreCategoriesModel());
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
        return moreCategoriesModels;
    }

}
