/*
 * Parses a coupon-details XML string into one CouponDetails, filling a Company, a Businessinfos
 * and a list of Redemption objects along the way. Start tags create the object for each section
 * and set one of three flags naming the section being read. TEXT events fill the shared text
 * field, and end tags pass that text to a setter chosen by the tag name and, for shared names such
 * as id, name and address, by the flag. Closing a section attaches its object to the coupon, and
 * closing couponic attaches the redemption list.
 */
package CyraDor;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import models.Businessinfos;
import models.Company;
import models.CouponDetails;
import models.Redemption;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlPullParserHandlerGetCouponDetails {
	/**
	 * Holds the result of the last parse; getCouponDetails returns it, or null before any couponic
	 * element has been opened.
	 */
	private CouponDetails couponDetails;
	private Redemption redemption;
	private List<Redemption> redemptionList;
	private Company company;
	private Businessinfos businessinfos;
	private String text;
	/**
	 * At most one of the three flags is true at a time, since each section start sets its own and
	 * clears the other two.
	 */
	private boolean is_redemption = false;
	private boolean is_company = false;
	private boolean is_businessinfos = false;

	public XmlPullParserHandlerGetCouponDetails() {
	}

	public CouponDetails getCouponDetails() {
		return couponDetails;
	}

	public CouponDetails parse(String xml) {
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
						is_redemption = false;
						is_company = false;
						is_businessinfos = false;
						couponDetails = new CouponDetails();

					} else if (name.equalsIgnoreCase("coupon")) {
						// The redemption list exists only once a coupon tag opens; without one,
						// the closing couponic attaches null on a first parse, or the list left
						// from an earlier parse.
						redemptionList = new ArrayList<Redemption>();
					} else if (name.equalsIgnoreCase("company")) {
						// Flags are cleared by another section's start tag, by couponic and by
						// </company>, so an id or name after the company block goes to the coupon.
						is_company = true;
						is_redemption = false;
						is_businessinfos = false;
						company = new Company();
					} else if (name.equalsIgnoreCase("redemption")) {
						is_company = false;
						is_businessinfos = false;
						is_redemption = true;
						redemption = new Redemption();
					} else if (name.equalsIgnoreCase("businessinfos")) {
						is_company = false;
						is_redemption = false;
						is_businessinfos = true;
						businessinfos = new Businessinfos();
					}
					break;

				case XmlPullParser.TEXT:
					// Text is not cleared at start tags, so an empty element receives whatever
					// TEXT event came last, which may be the whitespace between tags.
					text = parser.getText();
					break;

				case XmlPullParser.END_TAG:
					if (name.equalsIgnoreCase("couponic")) {
						couponDetails.setRedemptionList(redemptionList);

					} else if (name.equalsIgnoreCase("status")) {
						couponDetails.setStatus(text);

					} else if (name.equalsIgnoreCase("errorCode")) {
						couponDetails.setErrorCode(text);

					} else if (name.equalsIgnoreCase("errorMessage")) {
						couponDetails.setErrorMessage(text);

					} else if (name.equalsIgnoreCase("id") && !is_company) {
						couponDetails.setId(text);

					} else if (name.equalsIgnoreCase("couponCode")) {
						couponDetails.setCouponCode(text);

					} else if (name.equalsIgnoreCase("deal")) {
						couponDetails.setDeal(text);

					} else if (name.equalsIgnoreCase("name") && !is_company) {
						couponDetails.setName(text);

					} else if (name.equalsIgnoreCase("firstname")) {
						couponDetails.setFirstname(text);

					} else if (name.equalsIgnoreCase("lastname")) {
						couponDetails.setLastname(text);

					} else if (name.equalsIgnoreCase("couponstatus")) {
						couponDetails.setCouponstatus(text);

					} else if (name.equalsIgnoreCase("couponvalidity")) {
						couponDetails.setCouponvalidity(text);

					} else if (name.equalsIgnoreCase("code")) {
						couponDetails.setCode(text);

					} else if (name.equalsIgnoreCase("redeemableAfter")) {
						couponDetails.setRedeemableAfter(text);

					} else if (name.equalsIgnoreCase("couponExpire")) {
						couponDetails.setCouponExpire(text);

					} else if (name.equalsIgnoreCase("qrCode")) {
						couponDetails.setQrCode(text);

					} else if (name.equalsIgnoreCase("qrCodeLink")) {
						couponDetails.setQrCodeLink(text);

					} else if (name.equalsIgnoreCase("fineprint")) {
						couponDetails.setFineprint(text);

					} else if (name.equalsIgnoreCase("highlights")) {
						couponDetails.setHighlights(text);

					} else if (name.equalsIgnoreCase("dealId")) {
						couponDetails.setDealId(text);

					}

					else if (name.equalsIgnoreCase("id") && is_company) {
						company.setId(text);

					} else if (name.equalsIgnoreCase("name") && is_company) {
						company.setName(text);

					} else if (name.equalsIgnoreCase("address") && is_company) {
						// Address is checked against each flag in turn; with none set, as after a
						// closed company with no later section, the value is dropped.
						company.setAddress(text);

					} else if (name.equalsIgnoreCase("website") && is_company) {
						company.setWebsite(text);

					} else if (name.equalsIgnoreCase("company")) {
						couponDetails.setCompany(company);
						is_company = false;

					}

					else if (name.equalsIgnoreCase("companyName")
							&& is_businessinfos) {
						businessinfos.setCompanyName(text);

					} else if (name.equalsIgnoreCase("phone")
							&& is_businessinfos) {
						businessinfos.setPhone(text);

					} else if (name.equalsIgnoreCase("mobile")
							&& is_businessinfos) {
						businessinfos.setMobile(text);

					} else if (name.equalsIgnoreCase("address")
							&& is_businessinfos) {
						businessinfos.setAddress(text);

					} else if (name.equalsIgnoreCase("map")
							&& is_businessinfos) {
						businessinfos.setMap(text);

					} else if (name.equalsIgnoreCase("businessinfos")) {
						couponDetails.setBusinessinfos(businessinfos);

					}

					else if (name.equalsIgnoreCase("country") && is_redemption) {
						redemption.setCountry(text);

					} else if (name.equalsIgnoreCase("city") && is_redemption) {
						redemption.setCity(text);

					} else if (name.equalsIgnoreCase("address")
							&& is_redemption) {
						redemption.setAddress(text);

					} else if (name.equalsIgnoreCase("zipCode")
							&& is_redemption) {
						redemption.setZipCode(text);

					} else if (name.equalsIgnoreCase("lon") && is_redemption) {
						redemption.setLon(text);

					} else if (name.equalsIgnoreCase("lat") && is_redemption) {
						redemption.setLat(text);

					}

					else if (name.equalsIgnoreCase("redemption")) {
						// Each redemption is added at its end tag; is_redemption is not cleared
						// here, so location tags after it still write to the object just added.
						redemptionList.add(redemption);

					}

					break;
				}

				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {

			// Errors are only printed; the method then returns the CouponDetails as filled so far,
			// or null if couponic was never opened.
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return couponDetails;
	}
}
