// Stand-in for the maker's language-list base (not served): the list of languages and the selected row.
package com.medio.myutilities;

import java.util.ArrayList;
import java.util.Locale;

public class LanguagesBase {

    public static class language {
        public int langListItemImage;
        public Locale langListLocale;

        public language(int image, Locale locale) {
            langListItemImage = image;
            langListLocale = locale;
        }
    }

    public ArrayList<language> langList = new ArrayList<>();
    public int selectedItem = -1;
}
