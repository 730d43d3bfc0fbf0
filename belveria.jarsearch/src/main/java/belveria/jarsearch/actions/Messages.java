/*
 * Looks up the actions' user-visible strings by key in their own resource bundle; a missing key
 * returns the key wrapped in '!' marks, for example "!Foo.Label!".
 */
package belveria.jarsearch.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "belveria.jarsearch.actions.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
