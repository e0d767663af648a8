/*
 * Parses a cart response XML string into GetCartModel objects by walking the pull parser's events
 * once, up to END_DOCUMENT. A start tag clears the shared text buffer and opens a new model at
 * couponic or a new ItemCart at item. TEXT events fill the buffer, and each end tag copies the
 * buffer into the setter named by the tag, on the open model or item. A closing couponic attaches
 * the collected items and appends the model to the list that parse returns and
 * getItemsCartResponse exposes.
 */
package CyraDor;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import models.GetCartModel;
import models.ItemCart;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlPullParserHandlerGetCart {
	/**
	 * Created once per handler and only appended to, so a second parse on the same instance adds
	 * its models after those from earlier calls.
	 */
	private List<GetCartModel> GetItemsCartResponses = new ArrayList<GetCartModel>();
	private GetCartModel GetItemsCart;
	private List<ItemCart> itemsCartList;
	private ItemCart itemCart;
	private String text;

	public XmlPullParserHandlerGetCart() {
	}

	public List<GetCartModel> getItemsCartResponse() {
		return GetItemsCartResponses;
	}

	public List<GetCartModel> parse(String xml) {
		XmlPullParserFactory factory = null;
		XmlPullParser parser = null;
		try {
			factory = XmlPullParserFactory.newInstance();
			// With namespaces on, getName returns the local name, so prefixed tags still match the
			// plain names below.
			factory.setNamespaceAware(true);
			parser = factory.newPullParser();

			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for TEXT events, which is harmless because only the tag cases
				// read the name.
				String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					text = "";
					if (name.equalsIgnoreCase("couponic")) {
						GetItemsCart = new GetCartModel();
						itemsCartList = new ArrayList<ItemCart>();
					} else if (name.equalsIgnoreCase("item")) {
						itemCart = new ItemCart();
					}
					break;

				case XmlPullParser.TEXT:
					// Holds the most recent TEXT event since the last start tag, so an element with
					// no text gets "".
					text = parser.getText();
					break;

				case XmlPullParser.END_TAG:
					if (name.equalsIgnoreCase("couponic")) {
						GetItemsCart.setItemsCart(itemsCartList);
						GetItemsCartResponses.add(GetItemsCart);

					} else if (name.equalsIgnoreCase("status")) {
						GetItemsCart.setStatus(text);

					} else if (name.equalsIgnoreCase("errorCode")) {
						GetItemsCart.setErrorCode(text);

					} else if (name.equalsIgnoreCase("errorMessage")) {
						GetItemsCart.setErrorMessage(text);

					} else if (name.equalsIgnoreCase("isshipping")) {
						GetItemsCart.setIsshipping(text);

					} else if (name.equalsIgnoreCase("creditShippingTable")) {
						// Only a non-empty value is stored, so an empty creditShippingTable leaves
						// the model's earlier value in place.
						if (!text.equals("") && !text.equals(null))
							GetItemsCart.setIsCreditShipping(text);
					} else if (name.equalsIgnoreCase("creditPickup")) {
						GetItemsCart.setIsPickup(text);

					} else if (name.equalsIgnoreCase("credits")) {
						GetItemsCart.setIsCreditsAvailable(text);

					} else if (name.equalsIgnoreCase("totalQuantity")) {
						GetItemsCart.setTotalQuantity(text);

					} else if (name.equalsIgnoreCase("price")) {
						// Item fields go to the item opened by the last item start tag, so they
						// must sit inside an item to land on the right one.
						itemCart.setPrice(text);

					} else if (name.equalsIgnoreCase("quantity")) {
						itemCart.setQuantity(text);

					} else if (name.equalsIgnoreCase("description")) {
						itemCart.setDescription(text);

					} else if (name.equalsIgnoreCase("itemid")) {
						itemCart.setItemid(text);

					} else if (name.equalsIgnoreCase("image")) {
						itemCart.setImage(text);

					} else if (name.equalsIgnoreCase("bankaudi")) {
						GetItemsCart.setBankAudi(text);

					} else if (name.equalsIgnoreCase("bankaudideposit")) {
						GetItemsCart.setBankAudiDeposit(text);

					} else if (name.equalsIgnoreCase("cod")) {
						GetItemsCart.setCoD(text);

					} else if (name.equalsIgnoreCase("pinpay")) {
						GetItemsCart.setPinPay(text);

					} else if (name.equalsIgnoreCase("Pickup")) {
						GetItemsCart.setPickUp(text);

					} else if (name.equalsIgnoreCase("item")) {
						// An item joins the list only at its end tag.
						itemsCartList.add(itemCart);

					}

					break;
				}

				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {

			// Errors are only printed; the list returned holds the models closed before the
			// failure.
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return GetItemsCartResponses;
	}
}
