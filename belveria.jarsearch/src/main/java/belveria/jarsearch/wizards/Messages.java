package belveria.jarsearch.wizards;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Simple message bundle class to centralize user displayed messages.
 *
 */
public class Messages {

	private static final String BUNDLE_NAME = "belveria.jarsearch.wizards.messages"; //$NON-NLS-1$

	/**
	 * The bundle is loaded once, when the class is initialized.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Return message value matching given key
	 * @param key Key of searched message
	 * @return String String matching the key
	 */
	public static String getString(String key) {

		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields "!key!" instead of an exception, so a missing message shows up
			// visibly in the UI.
			return '!' + key + '!';
		}
	}
}
