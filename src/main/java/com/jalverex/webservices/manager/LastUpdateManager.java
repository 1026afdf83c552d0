package com.jalverex.webservices.manager;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

/**
 * Classe che serve a gestire l'update delle letture della tabella di un determinato Elemento jSon
 */

public class LastUpdateManager {

    /**
     * Single shared instance; init must run before any other method, or configuration is null.
     */
    public static LastUpdateManager getInstance() {
        return ourInstance;
    }

    private static final LastUpdateManager ourInstance = new LastUpdateManager();
    private Configuration configuration;

    public void init(Configuration configuration) {
        this.configuration = configuration;
    }

    private LastUpdateManager() {

    }

    /**
     * Salva l'istante di aggiornamento della tabella che contiene degli elementi
     */
    public void setLastUpdate(Class resource){
        String key = buildKey(resource);

        SharedPreferences.Editor sharedPrefEditor=configuration.sharedPref.edit();
        // Stored as epoch milliseconds under "LastUpdate:" plus the class simple name.
        sharedPrefEditor.putLong("LastUpdate:"+key, Calendar.getInstance().getTimeInMillis());
        sharedPrefEditor.apply();

        // apply() updates the in-memory preferences at once, so this read already sees the new
        // value.
        Log.v("WS","Set last Update for "+key+" to "+ configuration.sharedPref.getLong("LastUpdate:"+key, 0));
    }

    /**
     * Ritorna l'istante di aggiornamento della tabella che contiene degli elementi
     */
    public long getLastUpdate(Class resource){
        String key = buildKey(resource);

        // Returns 0 when never set or after remove, so needUpdate reports true.
        return configuration.sharedPref.getLong("LastUpdate:"+key, 0);
    }

    /**
     *
     * Controlla se è necessario avviare l'update di una tabella di elementi
     *
     */
    public boolean needUpdate(Class resource) {
        Date date = new Date();
        // delayBetweenUpdates is in milliseconds. Example: with a delay of 60000, a last update 30
        // s ago gives false and one 90 s ago gives true.
        return date.getTime() - getLastUpdate(resource) > configuration.delayBetweenUpdates;
    }

    /**
     * Rimuove il tempo di aggiornamento per la risorsa passata
     */
    public void remove(Class resource) {
        String key = buildKey(resource);

        configuration.sharedPref.edit().remove("LastUpdate:" + key).apply();
    }

    private String buildKey(Class resource) {
        // Only the simple name is used, so classes with the same simple name in different packages
        // share one timestamp.
        return resource.getSimpleName();
    }

    public static class Configuration {
        private SharedPreferences sharedPref;
        private long delayBetweenUpdates;
    }

    public static class ConfigurationBuilder {
        final Configuration configuration = new Configuration();

        public ConfigurationBuilder setSharedPreferences(SharedPreferences sharedPref) {
            configuration.sharedPref = sharedPref;
            return this;
        }

        public ConfigurationBuilder setDelayBetweenUpdates(long delayBetweenUpdates) {
            configuration.delayBetweenUpdates = delayBetweenUpdates;
            return this;
        }

        /**
         * Only the preferences are checked. An unset delay stays 0, so any elapsed millisecond
         * triggers an update.
         */
        public Configuration build() {
            if (configuration.sharedPref == null) {
                throw new IllegalArgumentException("Shared preferences must be initialized!!");
            } else {
                return configuration;
            }
        }
    }
}
