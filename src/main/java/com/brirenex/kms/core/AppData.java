/*
 * Holds the app's language code and a language tag such as "en-us". The constructor derives both
 * from the device default locale against a fixed table of supported languages and their region or
 * script subtags, falling back to "en" and "en-us". initData then replaces either value with a
 * non-empty one stored in the private "appData" preferences and keeps the activity that the
 * setters need for their "not supported" Toasts. Nothing here writes the preferences back.
 */
package com.brirenex.kms.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AppData {
     private Activity activity;
     private String languageTag;
     private String language;
     /**
      * Maps each supported language code to lowercase subtags; the first entry is the default used
      * when nothing matches.
      */
     private HashMap<String, List<String>> supportLanguageTag;
     AppData(){
         supportLanguageTag = new HashMap<String, List<String>>();
         supportLanguageTag.put("en",new ArrayList<String>(){{add("us");}});
         supportLanguageTag.put("zh",new ArrayList<String>(){{add("hans");add("hant");}});
         supportLanguageTag.put("th",new ArrayList<String>(){{add("th");}});

         languageTag = "";
         this.language ="";
         String language = Locale.getDefault().getLanguage();
         String script = Locale.getDefault().getScript().toLowerCase();
         String country = Locale.getDefault().getCountry().toLowerCase();
         if (supportLanguageTag.containsKey(language)) {
              this.language = language;
               List<String> languages = supportLanguageTag.get(language);
               // A country match wins and stops the loop; otherwise an empty or unlisted script
               // takes the default subtag and keeps looping. Example zh, script "hant", country
               // "tw": index 0 matches nothing, index 1 matches the script, giving "zh-hant".
               // Example en with country "gb": "en-us".
               for (int i = 0; i < languages.size(); i++) {
                 if (country.toLowerCase().equals(languages.get(i))) {
                     this.languageTag = language + "-" + country.toLowerCase() ;
                     break;
                 }else if(script.isEmpty() || !languages.contains(script)){
                     this.languageTag = language + "-" + languages.get(0);
                 }else if (script.toLowerCase().equals(languages.get(i))) {
                          this.languageTag = language + "-" + script.toLowerCase() ;
                     break;
                 }
               }
         }else{
          this.language = "en";
          this.languageTag = "en-us";
         }
     }
     /**
      * Must run before any setter is given an unsupported language, since the Toast uses this
      * activity.
      */
     public void initData(Activity activity) {
         this.activity = activity;
         SharedPreferences pref =  activity.getSharedPreferences("appData",Context.MODE_PRIVATE);
         String language = pref.getString("language", "");
         if(!language.isEmpty()) {
             this.language = language;
        }

         String languageTag = pref.getString("languageTag", "");
         if(!languageTag.isEmpty()) {
            this.languageTag = languageTag;
          }

     }
    /**
     * Stores the tag without any check and leaves language unchanged.
     */
    public void setLanguageTag(String languageTag) {
        this.languageTag = languageTag;
    }
    /**
     * Unlike the constructor, script is tested before country. Example ("zh","Hant",""): index 0
     * falls to the empty-country branch and sets "zh-hans", then index 1 matches the script and
     * sets "zh-hant". Example ("en","","GB"): nothing matches, so the tag is unchanged while
     * language is still set to "en".
     */
    public void setLanguageTag(String language,String script,String country){
        if (supportLanguageTag.containsKey(language)) {
              this.language = language;
            List<String> languages = supportLanguageTag.get(language);
            for (int i = 0; i < languages.size(); i++) {
                if (script.toLowerCase().equals(languages.get(i))) {
                       this.languageTag = language + "-" + script.toLowerCase() ;
                      break;
                }else if(country.isEmpty()){
                    this.languageTag = language + "-" + languages.get(0);
                }else if (country.toLowerCase().equals(languages.get(i))) {
                    this.languageTag = language + "-" + country.toLowerCase() ;
                    break;
                }
            }
        }else{
            Toast toast= Toast.makeText(this.activity, "This language is not support", Toast.LENGTH_LONG);
            toast.show();
        }
    }
     public String getLanguageTag(){
         return  languageTag;
     }
     /**
      * Changes only the language code; the tag keeps its previous value.
      */
     public void setLanguage(String language) {
        if (supportLanguageTag.containsKey(language)) {
            this.language = language;
        }else{
            Toast toast= Toast.makeText(this.activity, "This language is not support", Toast.LENGTH_LONG);
            toast.show();
        }

     }
     public String getLanguage(){
         return language;
     }
}
