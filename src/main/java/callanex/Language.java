/*
 * Looks up the callanex/resources/Strings bundle, chosen by the JVM's default locale.
 */
package callanex;

import java.util.ResourceBundle;

/**
 * класс для локализации
 */
public class Language {
    
    public static ResourceBundle getResourceBundle()
    {
        return ResourceBundle.getBundle("callanex/resources/Strings");
    }
}
