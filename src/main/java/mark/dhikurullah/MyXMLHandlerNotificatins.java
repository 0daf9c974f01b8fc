package mark.dhikurullah;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that copies the text of known elements into static fields of WelComeActivity.
 */
public class MyXMLHandlerNotificatins extends DefaultHandler {

	public String currentValue = null;


	MyXMLHandlerNotificatins() {
		super();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Elements are matched by localName, ignoring case.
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

		// Each call replaces currentValue, so an element's value is the last characters() chunk
		// before its end tag.
		currentValue = new String(ch,start,length);
	}

}
