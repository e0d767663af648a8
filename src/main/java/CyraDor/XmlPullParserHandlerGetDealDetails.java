/*
 * Turns the XML text of a deal-details response into DealDetailsModel objects with a pull parser,
 * one model per couponic element. Start tags create the objects of each section (pricing options,
 * cities, slideshow, company, info, default values, goods properties) and set the section flags.
 * TEXT events store the current text. End tags copy that text into whichever object the tag name
 * and flags select, and attach finished sections to the deal. All parser state lives in fields, so
 * the results list keeps growing across calls to parse on the same instance.
 */
package CyraDor;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import models.Attribute;
import models.Company;
import models.DealDetailsModel;
import models.DealOptionModel;
import models.DefaultValuesCompany;
import models.InfosCompany;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlPullParserHandlerGetDealDetails {
	/**
	 * Holds one model per closed couponic element; nothing ever removes from it, so parse and
	 * getdealDetails return the same list, including results of earlier calls on this instance.
	 */
	private List<DealDetailsModel> dealDetailss = new ArrayList<DealDetailsModel>();
    /**
     * Deal being filled, created at a couponic start tag, so every deal-level tag must sit inside
     * couponic or its setter is called on null.
     */
    private DealDetailsModel dealDetails;
    /**
     * Holds the most recent TEXT event since the last start tag. End-tag handlers read it, so a
     * value is taken from the last text seen before its closing tag, and an empty element gives "".
     */
    private String text;
    /**
     * Options of the current pricing element; made at <pricing> and handed to the deal at
     * </pricing>, so option elements must be nested in pricing.
     */
    private List<DealOptionModel> pricing;
    private DealOptionModel dealOptionModel;
    /**
     * Section flags. Tags such as id, name, address, price and value occur in several sections,
     * and the flag that is set decides which object receives them. Opening a section clears the
     * others, and the end tags of option, company, attribute and goodsProperty clear their own, so
     * tags after such a section go to the deal again.
     */
    private boolean is_option = false;
    private List<String> cities;
    private List<String> slideshow;
    private Company company;
    private InfosCompany infosCompany;
    private boolean is_company = false;
    private boolean is_infos_company = false;
    private DefaultValuesCompany  defaultValues;
    private boolean is_default_values_company = false;
    private boolean is_goodsProperty = false;
    /**
     * Maps each child tag of goodsProperty to the attributes listed under it, e.g. a color child
     * holding one attribute with id 1 and name Red gives color mapped to that one-element list.
     */
    private HashMap<String,ArrayList<Attribute>> goodsProperty;
    /**
     * Name of the goodsProperty child currently open; its own end tag stores listAttributes under
     * this key.
     */
    private String _goodsPropertyCurentTag = "";
    /**
     * Attributes gathered for the open group; a new list is made when the next group starts, so
     * each key keeps its own list.
     */
    private ArrayList<Attribute> listAttributes = new ArrayList<Attribute>();
    private boolean is_attribute = false;
    /**
     * Attribute being filled; the id and name end tags write to it while is_attribute is set.
     */
    private Attribute attribute;
    /**
     * Returns the same list that parse fills and returns.
     */
    public List<DealDetailsModel> getdealDetails(){
        return dealDetailss;
    }
    /**
     * Returns the collected list; on malformed XML or a read error the stack trace is printed and
     * the models finished before the error are still returned.
     */
    public List<DealDetailsModel> parse(String xml){
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace processing on, getName gives the local name without a prefix, which
            // all the tag comparisons below depend on.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xml));
            int eventType = xpp.getEventType();
             
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for TEXT events, but name is only compared in the START_TAG and
                // END_TAG cases.
                String name = xpp.getName();
                switch (eventType){
                    case XmlPullParser.START_TAG:
                        text = "";
                        // A couponic start begins a new deal and clears every section flag, so no
                        // section from an earlier couponic stays active.
                        if(name.equalsIgnoreCase("couponic")){
                        	is_option = false;
                        	is_company = false;
                        	is_infos_company = false;
                        	 is_default_values_company=false;
                        	 is_goodsProperty = false;
                        	 is_attribute = false;
                             dealDetails = new DealDetailsModel();
                        }else if (name.equalsIgnoreCase("pricing")) {
                            pricing = new ArrayList<DealOptionModel>();
                        }else if (name.equalsIgnoreCase("option")){
                        	is_option = true;
                        	is_company = false;
                        	is_infos_company = false;
                        	 is_default_values_company=false;
                        	 is_goodsProperty = false;
                        	 is_attribute = false;
                        	dealOptionModel = new DealOptionModel();
                        } else if(name.equalsIgnoreCase("cities")){
                        	cities = new ArrayList<String>();
                        }else if(name.equalsIgnoreCase("slideshow")){
                        	slideshow = new ArrayList<String>();
                        }else if (name.equalsIgnoreCase("company")){
                        	is_company = true;
                        	is_option = false;
                        	is_infos_company = false;
                       	    is_default_values_company=false;
                       	    is_goodsProperty = false;
                       	    is_attribute = false;
                        	company = new Company();
                        }else if (name.equalsIgnoreCase("info")){
                        	is_company = false;
                        	is_option = false;
                       	    is_default_values_company=false;
                       	    is_infos_company = true;
                       	    is_attribute = false;
                       	    is_goodsProperty = false;
                        	infosCompany = new InfosCompany();
                        }else if (name.equalsIgnoreCase("defaultValues")){
                        	is_company = false;
                        	is_option = false;
                        	is_infos_company = false;
                       	    is_default_values_company=true;
                       	    is_goodsProperty = false;
                       	    is_attribute = false;
                        	defaultValues = new DefaultValuesCompany();
                        }else if (name.equalsIgnoreCase("goodsProperty")){
                        	is_company = false;
                        	is_option = false;
                        	is_infos_company = false;
                       	    is_default_values_company=false;
                       	    is_goodsProperty = true;
                       	    goodsProperty = new HashMap<String,ArrayList<Attribute>>();
                       	    is_attribute = false;
                        }else if (name.equalsIgnoreCase("attribute")){
                        	is_company = false;
                        	is_option = false;
                        	is_infos_company = false;
                       	    is_default_values_company=false;
                       	    is_goodsProperty = true;
                       	    is_attribute = true;
                        	attribute = new Attribute();
                        }else if(is_goodsProperty){
                      	   // id and name are excluded so the child tags of an attribute do not
                      	   // replace the open group.
                      	   if(!name.equalsIgnoreCase("attribute") && !name.equalsIgnoreCase("id") && !name.equalsIgnoreCase("name"))
                      	   {
                      		   listAttributes = new ArrayList<Attribute>();
                      		   _goodsPropertyCurentTag = name;
                      	   }
                         }
                         break;
                    case XmlPullParser.TEXT:
                        // In indented XML the whitespace between tags is also a TEXT event; the
                        // next start tag resets text, so such whitespace only reaches end tags
                        // that close a parent element.
                        text = xpp.getText();
                        break;
                          
                    case XmlPullParser.END_TAG:
                    	// Sections attached earlier stay referenced by the deal added here; one
                    	// couponic yields exactly one model.
                    	if(name.equalsIgnoreCase("couponic")){
                            dealDetailss.add(dealDetails);
                        }else if (name.equalsIgnoreCase("option")){
                        	pricing.add(dealOptionModel);
                        	is_option = false;
                        }else if (name.equalsIgnoreCase("pricing")){
                        	dealDetails.setPricing(pricing);
                        }else if (name.equalsIgnoreCase("status")){
                        	dealDetails.setStatus(text);
                        }  else if (name.equalsIgnoreCase("errorCode")){
                        	dealDetails.setErrorCode(text);
                        } else if (name.equalsIgnoreCase("errorMessage")){
                            dealDetails.setErrorMessage(text);
                        } else if (name.equalsIgnoreCase("id") && !is_option && !is_company && !is_attribute){
                        	dealDetails.setId(text);
                        } else if(name.equalsIgnoreCase("url")) {
                            dealDetails.setUrl(text);
                        } else if(name.equalsIgnoreCase("title")) {
                            dealDetails.setTitle(text);
                        } else if(name.equalsIgnoreCase("customDealTextTitle")) {
                            dealDetails.setCustomDealTextTitle(text);
                        } else if(name.equalsIgnoreCase("companyHtml")) {
                            dealDetails.setCompanyHtml(text);
                        } else if(name.equalsIgnoreCase("sold")) {
                            dealDetails.setSold(text);
                        } else if(name.equalsIgnoreCase("soldout")) {
                            dealDetails.setSoldout(text);
                        } else if (name.equalsIgnoreCase("isshipping")){
                        	dealDetails.setIsshipping(text);
                        } else if(name.equalsIgnoreCase("dealStatus")) {
                            dealDetails.setDealStatus(text);
                        } else if(name.equalsIgnoreCase("start")) {
                            dealDetails.setStart(text);
                        } else if(name.equalsIgnoreCase("end")) {
                            dealDetails.setEnd(text);
                        } else if(name.equalsIgnoreCase("time_left")) {
                            dealDetails.setTime_left(text);
                        } else if(name.equalsIgnoreCase("tipped")) {
                            dealDetails.setTipped(text);
                        } else if(name.equalsIgnoreCase("tipping_point")) {
                            dealDetails.setTipping_point(text);
                        } else if(name.equalsIgnoreCase("purchase_max")) {
                            dealDetails.setPurchase_max(text);
                        } else if(name.equalsIgnoreCase("tipped_time")) {
                            dealDetails.setTipped_time(text);
                            text = "0";
                        }else if(name.equalsIgnoreCase("isGoods")) {
                            dealDetails.setIsGoods(text);
                        }else if (name.equalsIgnoreCase("deliveryMessage")) {
                            dealDetails.setDeliveryMessage(text);
                        }else if(name.equalsIgnoreCase("isHideTime")) {
                            dealDetails.setIsHideTime(text);
                        }else if(name.equalsIgnoreCase("haveAttributes")) {
                            dealDetails.setHaveAttributes(text);
                        }else if(name.equalsIgnoreCase("city")) {
                            cities.add(text);
                        }else if (name.equalsIgnoreCase("cities")){
                        	dealDetails.setCities(cities);
                        }else if(name.equalsIgnoreCase("resource")){
                        	slideshow.add(text);
                        }else if (name.equalsIgnoreCase("slideshow")){
                        	dealDetails.setSlideshow(slideshow);
                        }else if (name.equalsIgnoreCase("id") && is_company){
                        	company.setId(text);
                        }else if (name.equalsIgnoreCase("name") && is_company){
                        	company.setName(text);
                        }else if (name.equalsIgnoreCase("address") && is_company){
                        	company.setAddress(text);
                        }else if (name.equalsIgnoreCase("website") && is_company){
                        	company.setWebsite(text);
                        }else if (name.equalsIgnoreCase("phone") && is_company){
                        	company.setPhone(text);
                        }else if (name.equalsIgnoreCase("phone2") && is_company){
                        	company.setPhone2(text);
                        }else if (name.equalsIgnoreCase("facebook") && is_company){
                        	company.setFacebook(text);
                        }else if (name.equalsIgnoreCase("company")){
                        	dealDetails.setCompany(company);
                        	is_company = false;
                        }else if (name.equalsIgnoreCase("fine_print") && is_infos_company){
                    		  infosCompany.setFine_print(text);
                        }else if (name.equalsIgnoreCase("highlights") && is_infos_company){
                    		  infosCompany.setHighlights(text);
                        }else if (name.equalsIgnoreCase("description") && is_infos_company){
                    		  infosCompany.setDescription(text);
                        }else if (name.equalsIgnoreCase("address") && is_infos_company){
                    		  infosCompany.setAddress(text);
                        }else if (name.equalsIgnoreCase("lon") && is_infos_company){
                    		  infosCompany.setLon(text);
                        }else if (name.equalsIgnoreCase("lat") && is_infos_company){
                    		  infosCompany.setLat(text);
                        }else if (name.equalsIgnoreCase("info")) {
                       	  dealDetails.setInfosCompany(infosCompany);
                        }else if (name.equalsIgnoreCase("price") && is_default_values_company){
                       	  defaultValues.setPrice(text);
                        }else if (name.equalsIgnoreCase("value") && is_default_values_company){
                       	  defaultValues.setValue(text);
                        }else if (name.equalsIgnoreCase("discount") && is_default_values_company){
                       	  defaultValues.setDiscount(text);
                        }else if (name.equalsIgnoreCase("savings") && is_default_values_company){
	                      	  defaultValues.setSavings(text);
	                    }else if (name.equalsIgnoreCase("defaultValues")){
	                      	  dealDetails.setDefaultValues(defaultValues);
	                    }else if (name.equalsIgnoreCase("id") && is_attribute){
	                    	attribute.setId(text);
	                    }
	                  	else if (name.equalsIgnoreCase("name") && is_attribute){
	                    	attribute.setName(text);
	                    }
						// This second chain runs for every end tag after the first, so one tag can
						// feed both; it fills the open option and then handles the goodsProperty
						// closing tags.
						if (name.equalsIgnoreCase("id") && is_option){
							dealOptionModel.setId(text);
						}else if (name.equalsIgnoreCase("name") && is_option){
							dealOptionModel.setName(text);
						}else if (name.equalsIgnoreCase("main") && is_option){
							dealOptionModel.setMain(text);
						}else if (name.equalsIgnoreCase("price") && is_option){
							dealOptionModel.setPrice(text);
						}else if (name.equalsIgnoreCase("value") && is_option){
							dealOptionModel.setValue(text);
						}else if (name.equalsIgnoreCase("couponPrice") && is_option){
							dealOptionModel.setCouponPrice(text);
						}else if (name.equalsIgnoreCase("discount") && is_option){
							dealOptionModel.setDiscount(text);
						}else if (name.equalsIgnoreCase("optionsoldout") && is_option){
							dealOptionModel.setOptionsoldout(text);
						}else if (is_option){
							dealOptionModel.getOtherOptions().put(name, text);
						}else if(name.equalsIgnoreCase("attribute")) {
                         	   listAttributes.add(attribute);
                         	   is_attribute = false;
                		}else if (name.equalsIgnoreCase(_goodsPropertyCurentTag)){
                			  goodsProperty.put(_goodsPropertyCurentTag, listAttributes);
                		}else  if (name.equalsIgnoreCase("goodsProperty")) {
           					dealDetails.setGoodsProperty(goodsProperty);
           					is_goodsProperty = false;
                        }
                        break;
                }
                // next moves to the following event; the loop ends once END_DOCUMENT is reached.
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // Parsing stops at the first error; models already added stay in the returned list.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dealDetailss;
    }
}
