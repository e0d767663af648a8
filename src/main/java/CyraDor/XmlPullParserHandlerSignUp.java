/*
 * Reads a sign-up response into a SignUpModel with a pull parser: the couponic start creates the
 * model, each named end tag copies the text read before it into the matching field, and
 * </couponic> adds the model to the list that parse returns.
 */
package CyraDor;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import models.SignUpModel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlPullParserHandlerSignUp {
	/**
	 * Only ever appended to, so repeated parse calls on one instance accumulate models.
	 */
	private List<SignUpModel> signupModels = new ArrayList<SignUpModel>();
	private SignUpModel signupModel;
    /**
     * Last TEXT event; not reset at start tags, so an empty element takes whatever text came
     * before it.
     */
    private String text;

    public List<SignUpModel> getsignupModels(){
        return signupModels;
    }

    public List<SignUpModel> parse(String xml){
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
                            signupModel = new SignUpModel();
                        }
                         break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;
                          
                    case XmlPullParser.END_TAG:
                        // The field tags must sit inside couponic, since signupModel is null until
                        // its start tag.
                        if(name.equalsIgnoreCase("couponic")){
                        	signupModels.add(signupModel);
                        } else if (name.equalsIgnoreCase("status")) {
                            signupModel.setStatus(text);
                        } else if (name.equalsIgnoreCase("errorCode")) {
                            signupModel.setErrorCode(text);
                        } else if (name.equalsIgnoreCase("errorMessage")) {
                            signupModel.setErrorMessage(text);
                        } else if (name.equalsIgnoreCase("session_name")) {
                            signupModel.setSession_name(text);
                        } else if (name.equalsIgnoreCase("session")) {
                            signupModel.setSession(text);
                        } else if (name.equalsIgnoreCase("firstName")) {
                            signupModel.setFirstName(text);
                        } else if (name.equalsIgnoreCase("lastName")) {
                            signupModel.setLastName(text);
                        } else if (name.equalsIgnoreCase("account")) {
                            signupModel.setAccount(text);
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // Parsing stops at the first error; models already added are still returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return signupModels;
    }
 
}
