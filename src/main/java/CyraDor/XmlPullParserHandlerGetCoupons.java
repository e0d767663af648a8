/*
 * Parses a coupon-list XML string into a MyCoupon holding Coupon objects, each with an optional
 * Company. A couponic start tag creates the result, coupons starts a fresh list, and each coupon
 * or company start tag creates the object that later end tags fill from the shared text field.
 * is_company decides whether id, name, address and website go to the company or to the coupon, and
 * closing coupons hands the list to the result.
 */
package CyraDor;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import models.Company;
import models.Coupon;
import models.MyCoupon;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlPullParserHandlerGetCoupons {
	private MyCoupon myCoupon;
	/**
	 * Replaced at each coupons start tag, so each list passed to setCoupons holds only that
	 * element's coupons.
	 */
	private List<Coupon> couponsList = new ArrayList<Coupon>();
	private Coupon coupon;
	private Company company;
	private String text;
	private boolean is_company = false;

	public XmlPullParserHandlerGetCoupons() {
	}

	public MyCoupon parse(String xml) {
		XmlPullParserFactory factory = null;
		XmlPullParser parser = null;
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			parser = factory.newPullParser();

			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (name.equalsIgnoreCase("couponic")) {
						myCoupon = new MyCoupon();
					} else if (name.equalsIgnoreCase("coupons")) {
						couponsList = new ArrayList<Coupon>();
					} else if (name.equalsIgnoreCase("coupon")) {
						// Clearing the flag here sends an id in a new coupon to the coupon even if
						// the previous company was never closed.
						is_company = false;
						coupon = new Coupon();
					} else if (name.equalsIgnoreCase("company")) {
						is_company = true;
						company = new Company();
					}
					break;

				case XmlPullParser.TEXT:
					text = parser.getText();
					break;

				case XmlPullParser.END_TAG:
					if (name.equalsIgnoreCase("coupons")) {
						myCoupon.setCoupons(couponsList);
					} else if (name.equalsIgnoreCase("status")) {
						// Top-level tags write to the MyCoupon, so they rely on a couponic start
						// tag having come first.
						myCoupon.setStatus(text);
					} else if (name.equalsIgnoreCase("errorCode")) {
						myCoupon.setErrorCode(text);
					} else if (name.equalsIgnoreCase("errorMessage")) {
						myCoupon.setErrorMessage(text);

					} else if (name.equalsIgnoreCase("id") && !is_company) {
						coupon.setId(text);

					} else if (name.equalsIgnoreCase("couponId")) {
						coupon.setCouponId(text);

					} else if (name.equalsIgnoreCase("coupon_status")) {
						coupon.setCoupon_status(text);

					} else if (name.equalsIgnoreCase("title")) {
						coupon.setTitle(text);

					} else if (name.equalsIgnoreCase("date")) {
						coupon.setDate(text);

					} else if (name.equalsIgnoreCase("printable")) {
						coupon.setPrintable(text);

					} else if (name.equalsIgnoreCase("image")) {
						coupon.setImage(text);
					} else if (name.equalsIgnoreCase("coupon")) {
						// A coupon enters the list only at its end tag, and the list reaches the
						// result only at the closing coupons tag; with no coupons element the
						// result's coupons are never set.
						couponsList.add(coupon);
					} else if (name.equalsIgnoreCase("id") && is_company) {
						company.setId(text);
					} else if (name.equalsIgnoreCase("name") && is_company) {
						company.setName(text);
					} else if (name.equalsIgnoreCase("address") && is_company) {
						company.setAddress(text);
					} else if (name.equalsIgnoreCase("website") && is_company) {
						company.setWebsite(text);

					} else if (name.equalsIgnoreCase("company")) {
						coupon.setCompany(company);
						is_company = false;
					}

					break;
				}

				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {

			// Errors are only printed; the method returns the MyCoupon as built so far, or null if
			// no couponic start tag was read.
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return myCoupon;
	}
}
