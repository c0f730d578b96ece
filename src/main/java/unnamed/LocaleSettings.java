package unnamed;

import com.ralrelio.relaxingmusicsleepsounds.Languages;

/**
 * The languages the main screen offers, with the one in use selected.
 */
public class LocaleSettings extends Languages {
}
