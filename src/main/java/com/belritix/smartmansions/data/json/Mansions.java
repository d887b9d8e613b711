/*
 * Builds an ordered map of TMansion objects from the parsed mansion JSON, keyed by each mansion's
 * id, and turns it back into JSON of the same shape. Either constructor creates the map, and clear
 * only empties it and never replaces it. Lookups by id or by name therefore run against the same
 * instance that getMansionMap hands out.
 */
package com.belritix.smartmansions.data.json;

import android.text.TextUtils;

import com.belritix.smartmansions.data.TMansion;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides TMansion objects, keyed by mansion id, which mainly get data from JSON format
 */
public class Mansions implements MansionConstants {

   private Map<String, TMansion> mMansionMap;

   public Mansions() {
      mMansionMap = new LinkedHashMap<String, TMansion>();
   }

   /**
    * Throws JSONException if the root has no array under MANSIONS or if an element is not an
    * object. The LinkedHashMap keeps file order; if two entries share an id, the later one
    * replaces the earlier one but keeps its slot.
    */
   public Mansions(JSONObject aJsonInput) throws JSONException {
      mMansionMap = new LinkedHashMap<String, TMansion>();
      JSONArray mansionArrays = aJsonInput.getJSONArray(MANSIONS);
      for (int index = 0; index < mansionArrays.length(); index++) {
         JSONObject branchJson = mansionArrays.getJSONObject(index);
         TMansion mansionObject = new TMansion(branchJson);
         mMansionMap.put(mansionObject.getMansionId(), mansionObject);
      }
   }

   public TMansion find(String aKey) {
      TMansion mansionObject = null;
      if (mMansionMap != null && !mMansionMap.isEmpty()) {
         if (mMansionMap.containsKey(aKey)) {
            mansionObject = mMansionMap.get(aKey);
         }
      }
      return mansionObject;
   }

   /**
    * Emits mansions in map order, so a parsed file is written back in its original order.
    */
   public JSONObject asJson() throws JSONException {
      JSONObject root = new JSONObject();
      JSONArray contentArray = new JSONArray();
      for (TMansion aConfig : mMansionMap.values()) {
         contentArray.put(aConfig.asJson());
      }
      root.put(MANSIONS, contentArray);
      return root;
   }

   /**
    * Falls back to the default Object text when serialising fails, so toString never throws a
    * JSONException.
    */
   @Override
   public String toString() {
      String value = null;
      try {
         value = asJson().toString();
      } catch (JSONException jsonException) {
         value = super.toString();
      }
      return value;
   }

   public Map<String, TMansion> getMansionMap() {
      return mMansionMap;
   }

   /**
    * Removes all mansions
    */
   public void clear() {
      if (mMansionMap != null) {
         mMansionMap.clear();
      }
   }

   /**
    * Find mansion by TMansion name
    * 
    * @param name
    * @return the mansion with name in mMansionMap, else null
    */
   public TMansion findMansionByName(String name) {
      // Returns the first match in insertion order; a null or empty name gives null without a
      // scan.
      if (mMansionMap != null && !mMansionMap.isEmpty() && !TextUtils.isEmpty(name)) {
         for (TMansion mansion : mMansionMap.values()) {
            if (name.equals(mansion.getName())) {
               return mansion;
            }
         }
      }
      return null;
   }
}
