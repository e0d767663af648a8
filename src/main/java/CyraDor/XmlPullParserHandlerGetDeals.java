/*
 * Parses a deals-list response into DealModel objects, one per deal element, with a pull parser.
 * Start tags create the deal, pricing list and option objects, and TEXT events store the current
 * text. Each end tag first goes through a chain that fills the current deal, then through a second
 * chain that fills the current option.
 */
package CyraDor;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import models.DealModel;
import models.DealOptionModel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlPullParserHandlerGetDeals {

    /**
     * Only ever appended to, so a second parse on the same instance adds to the first call's
     * results.
     */
    private List<DealModel> dealModels = new ArrayList<DealModel>();
    private DealModel dealModel;
    /**
     * Not reset at start tags, so an empty element takes the last TEXT event before it, such as
     * the whitespace before its start tag.
     */
    private String text;
    private List<DealOptionModel> pricing;
    private DealOptionModel dealOptionModel;
    /**
     * Set at <option> and cleared only when the next deal starts, so an id after a deal's first
     * option goes to an option rather than the deal.
     */
    private boolean is_option = false;

    public List<DealModel> getdealModels(){
        return dealModels;
    }

    public List<DealModel> parse(String xml){
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xml));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();
                switch (eventType){
                    case XmlPullParser.START_TAG:
                        // The model made here holds the status and error fields. It is added at
                        // </couponic> when the response has no deal element, so the caller gets them.
                        if(name.equalsIgnoreCase("couponic")){
                            dealModel = new DealModel();
                        } else if (name.equalsIgnoreCase("deal")){
                            is_option = false;
                            dealModel = new DealModel();
                        }else if (name.equalsIgnoreCase("pricing")) {
                            pricing = new ArrayList<DealOptionModel>();
                        }else if (name.equalsIgnoreCase("option")){
							is_option = true;
							 dealOptionModel = new DealOptionModel();
                        }
                         break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;
                          
                    case XmlPullParser.END_TAG:
					   if (name.equalsIgnoreCase("deal")){
						   dealModels.add(dealModel);
                       } else if (name.equalsIgnoreCase("couponic") && dealModels.isEmpty()){
                    	   dealModels.add(dealModel);
                       } else if (name.equalsIgnoreCase("option")){
                    	   pricing.add(dealOptionModel);
                       } else if (name.equalsIgnoreCase("pricing")){
                    	   dealModel.setPricing(pricing);
                       } else if (name.equalsIgnoreCase("status")){
                        	dealModel.setStatus(text);
                        }  else if (name.equalsIgnoreCase("errorCode")){
                            dealModel.setErrorCode(text);
                        } else if (name.equalsIgnoreCase("errorMessage")){
                            dealModel.setErrorMessage(text);
                        } else if (name.equalsIgnoreCase("id") && !is_option){
                            dealModel.setId(text);
                        } else if (name.equalsIgnoreCase("image")) {
                            dealModel.setImage(text);
                        } else if (name.equalsIgnoreCase("url")) {
                            dealModel.setUrl(text);
                        } else if (name.equalsIgnoreCase("title")) {
                            dealModel.setTitle(text);
                        } else if (name.equalsIgnoreCase("company")) {
                            dealModel.setCompany(text);
                        }else if (name.equalsIgnoreCase("companylocation")) {
                            dealModel.setCompanylocation(text);
                            text = "0";
                         }else if(name.equalsIgnoreCase("sold")) {
                            dealModel.setSold(text);
                        } else if(name.equalsIgnoreCase("availability")) {
                            dealModel.setAvailability(text);
                        } else if(name.equalsIgnoreCase("soldout")) {
                            dealModel.setSoldout(text);
                        } else if(name.equalsIgnoreCase("address")) {
                            dealModel.setAddress(text);
                        } else if(name.equalsIgnoreCase("lon")) {
                            dealModel.setLon(text);
                        } else if(name.equalsIgnoreCase("lat")) {
                            dealModel.setLat(text);
                        }
					   // Runs after the first chain for every end tag; apart from id these names
					   // carry no is_option check and write to the latest option, so they must not
					   // occur before any option has started.
					   if (name.equalsIgnoreCase("id") && is_option){
							dealOptionModel.setId(text);
						}else if (name.equalsIgnoreCase("name")){
							dealOptionModel.setName(text);
						}else if (name.equalsIgnoreCase("main")){
							dealOptionModel.setMain(text);
						}else if (name.equalsIgnoreCase("price")){
							dealOptionModel.setPrice(text);
						}else if (name.equalsIgnoreCase("value")){
							dealOptionModel.setValue(text);
						}else if (name.equalsIgnoreCase("couponPrice")){
							dealOptionModel.setCouponPrice(text);
						}else if (name.equalsIgnoreCase("discount")){
							dealOptionModel.setDiscount(text);
						}else if (name.equalsIgnoreCase("optionsoldout")){
							dealOptionModel.setOptionsoldout(text);
						}
                        break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // Parsing stops at the first error; deals already added stay in the returned list.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dealModels;
    }
}
