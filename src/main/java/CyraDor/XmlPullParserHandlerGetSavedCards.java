/*
 * Reads an XML reply string into a list of Card objects in one forward pass over pull-parser
 * events. A card start tag creates the current card and each text event is held in text. The name
 * and tokenId end tags copy that text into the card, and the card end tag appends it to the
 * returned list. Tag names match in any letter case.
 */
package CyraDor;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import models.Card;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Pull parser for a saved cards response. It builds one Card per card element.
 */
public class XmlPullParserHandlerGetSavedCards {
    private List<Card> cards = new ArrayList<Card>();
    private Card card;
    /**
     * Latest text event, read by the next end tag: in <name>Main</name> the name end tag stores
     * "Main".
     */
    private String text;

    public List<Card> parse(String xml){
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
                        if(name.equalsIgnoreCase("card")){
                            card = new Card();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("card")) {
                            cards.add(card);
                        } else if (name.equalsIgnoreCase("name")) {
                            card.setName(text);
                        } else if (name.equalsIgnoreCase("tokenId")) {
                            card.setTokenId(text);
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
        return cards;
    }

}
