/*
 * Collects the text of four XML elements during SAX parsing and copies it into static fields on
 * WelComeActivity. currentValue is reset at every start tag and added to in characters, and
 * endElement stores it. Element names are matched case-insensitively, and if an element repeats,
 * its last value wins.
 */
package mark.dhikurullah;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyXMLHandlerNotificatins extends DefaultHandler {

	public String currentValue = null;


	MyXMLHandlerNotificatins() {
		super();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Resetting at every start tag means a parent element's value holds only the text after
		// its last child began.
		currentValue = "";
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (localName.equalsIgnoreCase("NotificationName")) {
			WelComeActivity.notificationreminder = currentValue;
		} else if (localName.equalsIgnoreCase("NotificationMessage")) {
			WelComeActivity.notificationmessage = currentValue;
		} else if (localName.equalsIgnoreCase("CurrentDate")) {
			WelComeActivity.startdate = currentValue;
		} else if (localName.equalsIgnoreCase("result")) {
			WelComeActivity.insertuserdata = currentValue;
		}
		}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// The parser may hand an element's text over in several chunks; they are joined from its
		// start tag on.
		currentValue = currentValue + new String(ch,start,length);
	}

}
