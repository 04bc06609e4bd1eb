/*
 * Persists a map of strings to longs in SharedPreferences as one JSON string under ALARMS_KEY,
 * converting it with a Jackson mapper from JacksonMapperFactory. Each save replaces the whole
 * stored map. Loading uses "{}" when nothing is stored. JSON errors in either direction are
 * swallowed and turn into an empty map.
 */
package net.zalvotix.androidresub.notification.local;

import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import net.zalvotix.androidresub.network.JacksonMapperFactory;

class AlarmPrefs {

   private static final String ALARMS_KEY = "alarms_key";

   private final SharedPreferences prefs;

   AlarmPrefs(final SharedPreferences prefs) {
      this.prefs = prefs;
   }

   void saveAlarmsName(final Map<String, Long> name) {
      prefs.edit()
            .putString(ALARMS_KEY, mapToJson(name))
            .apply();
   }

   Map<String, Long> loadAlarmsName() {
      return mapToList(prefs.getString(ALARMS_KEY, "{}"));
   }

   void clear() {
      // Clears every key in this SharedPreferences instance, not only ALARMS_KEY.
      prefs.edit().clear().apply();
   }

   private String mapToJson(final Map<String, Long> name) {

      final ObjectMapper mapper = JacksonMapperFactory.create();
      String jsonString;
      try {
         jsonString = mapper.writeValueAsString(name);
      } catch (final JsonProcessingException e) {
         // A failed serialization still gets saved, so the previously stored map is overwritten
         // with an empty one.
         jsonString = "{}";
      }
      return jsonString;
   }

   private Map<String, Long> mapToList(final String jsonData) {

      final ObjectMapper mapper = JacksonMapperFactory.create();
      Map<String, Long> name;
      try {
         name = mapper.readValue(
               jsonData,
               new TypeReference<Map<String, Long>>() {
               }
         );
      } catch (final JsonProcessingException e) {
         // Unparsable stored text yields a new empty HashMap, so callers never get null from
         // loadAlarmsName.
         name = new HashMap<>();
      }

      return name;
   }
}
