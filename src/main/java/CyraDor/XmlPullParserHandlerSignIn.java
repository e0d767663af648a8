/*
 * Reads a sign-in response into a User with a pull parser: the couponic start creates the user,
 * each named end tag copies the text read before it into the matching field, and </couponic> adds
 * the user to the list that parse returns.
 */
package CyraDor;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import models.User;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlPullParserHandlerSignIn {
    /**
     * Only ever appended to, so repeated parse calls on one instance accumulate users.
     */
    private List<User> users = new ArrayList<User>();
    private User user;
    /**
     * Last TEXT event; not reset at start tags, so an empty element takes whatever text came
     * before it.
     */
    private String text;

    public List<User> getusers(){
        return users;
    }

    public List<User> parse(String xml){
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
                        if(name.equalsIgnoreCase("couponic")){
                            user = new User();
                            // A response without a phonenumber element keeps this single space as
                            // the phone number.
                            user.setPhonenumber(" ");
                        }
                         break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;
                          
                    case XmlPullParser.END_TAG:
                    	// The field tags must sit inside couponic, since user is null until its
                    	// start tag.
                    	if(name.equalsIgnoreCase("couponic")){
                            users.add(user);
                        } else if (name.equalsIgnoreCase("status")){
                        	user.setStatus(text);
                        }  else if (name.equalsIgnoreCase("errorCode")){
                        	user.setErrorCode(text);
                        } else if (name.equalsIgnoreCase("errorMessage")){
                          	user.setErrorMessage(text);
                        } else if (name.equalsIgnoreCase("session_name")){
                          	user.setSession_name(text);
                        } else if (name.equalsIgnoreCase("session")) {
                        	user.setSession(text);
                        } else if (name.equalsIgnoreCase("firstName")) {
                        	user.setFirstName(text);
                        } else if (name.equalsIgnoreCase("lastName")) {
                        	user.setLastName(text);
                        } else if (name.equalsIgnoreCase("isPhoneVerified")) {
                        	user.setIsPhoneVerified(text);
                        } else if (name.equalsIgnoreCase("phonenumber")) {
                        	user.setPhonenumber(text);
                        } else if (name.equalsIgnoreCase("credits")) {
                        	user.setCredits(text);
                        } 
                        break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // Parsing stops at the first error; users already added are still returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return users;
    }
 
}
