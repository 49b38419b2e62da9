/*
 * Holds the game's translation state in static fields and turns English strings into the chosen
 * language. initialize builds the dictionaries and then calls applyLocale, which goes through
 * setLocale and loadLocale. loadLocale reads the locale's CSV into currentStrings and
 * reverseStrings once and keeps the result in cachedLocales. localize looks strings up in
 * currentStrings and passes English, already-translated text and, through localizeNumbers, strings
 * with varying numbers. applyLocale also sets Game.isEnglishLocale for other classes.
 */
package com.taltavik.localization;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.Game;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.Storage;
import com.taltavik.platform.StringFileReader;
import com.taltavik.riextensions.ui.dialogbox.GetLocalizedText;

import java.io.IOException;

public class LocalizationManager implements GetLocalizedText
{
    public static DictionaryKeyValue bitmapCache=new DictionaryKeyValue();
    public static DictionaryKeyValue textureCache=new DictionaryKeyValue();
    
    public static StringFileReader csvReader;
    public static DictionaryKeyValue currentStrings, reverseStrings, numberStrings;
    public static DictionaryKeyValue cachedLocales;
    public static ArrayList stringList;
    public static ArrayList languageNames;
    public static locale currentLocale = locale.english;

    /**
     * Returns early when the locale is unchanged. Otherwise the strings are loaded first, and only
     * then is the choice saved under the setLocale key and made current.
     */
    public static void setLocale(final locale locale) {
        // Because currentLocale starts as english, initialize with english skips both loading and
        // saving.
        if (LocalizationManager.currentLocale == locale) {
            return;
        }
        loadLocale(locale);
        Storage.putString("setLocale", locale.toString());
        LocalizationManager.currentLocale = locale;
    }

    // Replaces each run of digits with TEMP, looks the pattern up and puts the numbers back in order
    public static String localizeNumbers(final String string) {
        int n = 0;
        String to_string = "";
        String s2 = null;
        for (int i = 0; i < string.length(); ++i) {
            if (Character.isDigit(string.charAt(i))) {
                // A comma is added only when a new run starts after an earlier one, so LEVEL 12 OF
                // 30 gives 12,30.
                if (n == 0 && !to_string.equals("")) {
                    to_string += ",";
                }
                to_string += string.charAt(i);
                n = 1;
            }
            else {
                n = 0;
            }
        }
        if (to_string.equals("")) {
            return string;
        }
        final String[] split = to_string.split(",");
        s2 = string;
        for (int j = 0; j < split.length; ++j) {
            // Every run of digits is swapped for TEMP in turn.
            s2 = s2.replaceFirst(split[j], "TEMP");
        }
        // Continuing the example, the key is level temp of temp; a stored value NIVEL TEMP DE TEMP
        // comes back as NIVEL 12 DE 30. With no digits, or no matching key, the input is returned
        // unchanged.
        String s3 = (String)LocalizationManager.currentStrings.get(s2.toLowerCase());
        if (s3 == null) {
            return string;
        }
        for (int k = 0; k < split.length; ++k) {
            s3 = s3.replaceFirst("TEMP", split[k]);
        }
        return s3;
    }

    public static void closeCsvReader() {
        try {
            LocalizationManager.csvReader.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each name is written in its own language; readCsvEntries maps every one to itself, so the
     * language list stays as written whatever locale is loaded.
     */
    public static void addLanguageNames() {
        LocalizationManager.languageNames.add("ENGLISH");
        LocalizationManager.languageNames.add("PORTUGU\u00caS");
        LocalizationManager.languageNames.add("ESPA\u00d1OL");
        LocalizationManager.languageNames.add("\u0420\u0423\u0421\u0421\u041a\u0418\u0419");
        LocalizationManager.languageNames.add("FRAN\u00c7AIS");
        LocalizationManager.languageNames.add("DEUTSCHE");
    }

    /**
     * Maps each of the keys 0 to 999 onto itself.
     */
    public static void fillNumberStrings() {
        for (int i = 0; i < 1000; ++i) {
            LocalizationManager.numberStrings.put("" + i, "" + i);
        }
    }

    public static locale getCurrentLocale() {
        return LocalizationManager.currentLocale;
    }

    /**
     * Every locale is read as UTF-8.
     */
    public static String getEncoding(final locale locale) {
        return "UTF-8";
    }

    /**
     * English returns the input as is. A string that is already a translated value is also
     * returned as is, so a second call on the same text keeps it. An unknown string goes to
     * localizeNumbers.
     */
    public static String localize(final String s) {
        if (LocalizationManager.currentLocale == locale.english) {
            return s;
        }
        final String s2 = (String)LocalizationManager.currentStrings.get(s);
        if (LocalizationManager.reverseStrings.containsKey(s)) {
            return s;
        }
        if (s2 == null) {
            return localizeNumbers(s);
        }
        return (String)LocalizationManager.currentStrings.get(s);
    }

    public static String translate(final String s) {
        return localize(s);
    }

    /**
     * Gives the path without an extension, and openCsvReader adds .csv. Locales without their own
     * case, english among them, get the default path.
     */
    public static String getLocaleFolder(final locale locale) {
        switch (locale) {
            case french: {
                return "locale/France";
            }
            case spanish: {
                return "locale/Spanish";
            }
            case portuguese: {
                return "locale/Portuguese";
            }
            case germany: {
                return "locale/Germany";
            }
            case italy: {
                return "locale/Italy";
            }
            case indonesian: {
                return "locale/Indonesian";
            }
            case russian: {
                return "locale/Russian";
            }
            case viatnam: {
                return "locale/Vietnamese";
            }
            default: {
                return "locale/French";
            }
        }
    }

    /**
     * Must run before localize or setLocale, because it creates the dictionaries they use.
     * Language names are added before the locale is applied, so readCsvEntries can map them.
     */
    public static void initialize(final locale locale) {
        LocalizationManager.currentStrings = new DictionaryKeyValue();
        LocalizationManager.reverseStrings = new DictionaryKeyValue();
        LocalizationManager.cachedLocales = new DictionaryKeyValue();
        LocalizationManager.stringList = new ArrayList();
        LocalizationManager.languageNames = new ArrayList();
        addLanguageNames();
        LocalizationManager.numberStrings = new DictionaryKeyValue();
        fillNumberStrings();
        applyLocale(locale);
    }

    public static void loadLocale(final locale locale) {
        // English needs no file, so currentStrings is left as it is.
        if (locale == locale.english) {
            return;
        }
        // A locale read before is taken from cachedLocales. Only a successful read is cached, so a
        // failed read is tried again next time.
        LocalizationManager.currentStrings = (DictionaryKeyValue)LocalizationManager.cachedLocales.get(locale);
        if (LocalizationManager.currentStrings == null) {
            LocalizationManager.currentStrings = new DictionaryKeyValue();
            LocalizationManager.reverseStrings = new DictionaryKeyValue();
            openCsvReader(locale);
            try {
                readCsvEntries();
                LocalizationManager.cachedLocales.put(locale, LocalizationManager.currentStrings);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            closeCsvReader();
        }
    }

    public static void openCsvReader(final locale locale) {
        try {
            String localeFolder = getLocaleFolder(locale);
             localeFolder = localeFolder+".csv";
            LocalizationManager.csvReader = new StringFileReader(localeFolder, getEncoding(locale));
        }
        catch (Exception ex) {
            Debug.print("Locale file not found");
            ex.printStackTrace();
        }
    }

    /**
     * Reads lines of the form key;value and keeps only lines that split into exactly two fields.
     * The value is upper-cased, so Play;jugar stores Play to JUGAR and, in reverse, JUGAR to play.
     */
    public static void readCsvEntries() throws IOException {
        String b;
        String[] split;
        while ((b = LocalizationManager.csvReader.readLine()) != null) {
            split = b.split(";");
            if (split.length == 2) {
                split[1] = split[1].toUpperCase();
                LocalizationManager.currentStrings.put(split[0].trim(), split[1].trim());
                LocalizationManager.reverseStrings.put(split[1].trim(), split[0].trim().toLowerCase());
            }
        }
        // Language names go in last, so they override any CSV line with the same key.
        for (int i = 0; i < LocalizationManager.languageNames.size(); ++i) {
            final String s = (String) LocalizationManager.languageNames.get(i);
            LocalizationManager.currentStrings.put(s, s);
        }
    }

    public static void applyLocale(final locale currentLocale) {
        setLocale(currentLocale);
        LocalizationManager.currentLocale = currentLocale;
        // The English flag is derived from the locale that is now current.
        if (getCurrentLocale() == locale.english) {
            Game.isEnglishLocale = true;
        } else {
            Game.isEnglishLocale = false;
        }
    }

    public enum locale
    {
        english,
        portuguese,
        spanish,
        french,
        germany,
        italy,
        indonesian,
        russian,
        viatnam;

        /**
         * Copies all nine constants in declaration order into a new array.
         */
        public static locale[] getAll() {
            locale[] array = new locale[9];
            locale[] locales = values();
            int n = 0;
            int i = 0;
            while (i < 9) {
                array[n] = locales[i];
                ++i;
                ++n;
            }
            return array;
        }
    }
}
