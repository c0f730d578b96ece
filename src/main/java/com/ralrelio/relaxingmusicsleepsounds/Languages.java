/*
 * Builds the fixed list of selectable languages, pairing a flag drawable with a Locale, and
 * selects the first entry. Each language's index in langList is the value held in selectedItem, so
 * the order of the adds decides which language an index means.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import android.os.Build;

import com.medio.myutilities.LanguagesBase;

import java.util.Locale;

public class Languages extends LanguagesBase{

    public Languages(){
        super();
        
        langList.add(new language(R.drawable.gb, new Locale("en","GB")));
        langList.add(new language(R.drawable.pl, new Locale("pl","PL")));
        langList.add(new language(R.drawable.de, new Locale("de","DE")));
        langList.add(new language(R.drawable.pt, new Locale("pt","PT")));
        langList.add(new language(R.drawable.br, new Locale("pt","BR")));
        langList.add(new language(R.drawable.ru, new Locale("ru","RU")));
        langList.add(new language(R.drawable.it, new Locale("it","IT")));
        langList.add(new language(R.drawable.es, new Locale("es","ES")));
        langList.add(new language(R.drawable.hu, new Locale("hu","HU")));
        // Several Indian languages share the same flag drawable.
        langList.add(new language(R.drawable.in, new Locale("hi","IN")));
        langList.add(new language(R.drawable.ae, new Locale("ar","EG")));
        langList.add(new language(R.drawable.cn, new Locale("zh","CN")));
        langList.add(new language(R.drawable.fr, new Locale("fr","FR")));
        langList.add(new language(R.drawable.cz, new Locale("cs","CZ")));
        langList.add(new language(R.drawable.sk, new Locale("sk","SK")));
        langList.add(new language(R.drawable.jp, new Locale("ja","JP")));
        langList.add(new language(R.drawable.se, new Locale("sv","SE")));
        langList.add(new language(R.drawable.dk, new Locale("da","DK")));
        langList.add(new language(R.drawable.bg, new Locale("bg","BG")));
        langList.add(new language(R.drawable.el, new Locale("el","GR")));
        langList.add(new language(R.drawable.ro, new Locale("ro","RO")));
        langList.add(new language(R.drawable.tr, new Locale("tr","TR")));
        langList.add(new language(R.drawable.vn, new Locale("vi","VN")));
        langList.add(new language(R.drawable.hr, new Locale("hr","HR")));
        langList.add(new language(R.drawable.ir, new Locale("fa","IR")));
        langList.add(new language(R.drawable.ks, new Locale("ko","KR")));
        // "in" and "iw" are the older ISO codes that Java's Locale uses for Indonesian and Hebrew.
        langList.add(new language(R.drawable.id, new Locale("in","ID")));
        langList.add(new language(R.drawable.nl, new Locale("nl","NL")));
        langList.add(new language(R.drawable.no, new Locale("no","NO")));
        langList.add(new language(R.drawable.fi, new Locale("fi","FI")));
        langList.add(new language(R.drawable.ph, new Locale("tl","PH")));
        langList.add(new language(R.drawable.ua, new Locale("uk","UA")));
        langList.add(new language(R.drawable.ms, new Locale("ms","MY")));

        // These entries depend on the API level, so the four entries after them move. There are 33
        // fixed entries before this point, so Serbian is at index 33 below API 14, 36 on API
        // 14–15, 37 on API 16–21 and 39 from API 22.
        if(Build.VERSION.SDK_INT >=14){
            langList.add(new language(R.drawable.bd, new Locale("bn","BD")));
            langList.add(new language(R.drawable.in, new Locale("mr","IN")));
            langList.add(new language(R.drawable.in, new Locale("ta","IN")));
        }
        if(Build.VERSION.SDK_INT >=16){
            langList.add(new language(R.drawable.in, new Locale("te","IN")));
        }
        if(Build.VERSION.SDK_INT >=22) {
            // Filipino is added under "fil" on API 22 and later, alongside the "tl" entry that is
            // always present.
            langList.add(new language(R.drawable.ph, new Locale("fil", "PH")));
            langList.add(new language(R.drawable.in, new Locale("kn","IN")));
        }
        
        langList.add(new language(R.drawable.rs, new Locale("sr","RS")));
        langList.add(new language(R.drawable.sl, new Locale("sl","SI")));
        langList.add(new language(R.drawable.th, new Locale("th","TH")));
        langList.add(new language(R.drawable.iw, new Locale("iw","IL")));

        // Index 0 selects English (GB).
        selectedItem = 0;
    }
}
