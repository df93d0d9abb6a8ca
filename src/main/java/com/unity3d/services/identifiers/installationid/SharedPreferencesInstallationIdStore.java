/*
 * Keeps the installation id as a string under one key of a named SharedPreferences file, opening
 * that file on each get and set, so several stores built with the same file and key share one
 * value.
 */
package com.unity3d.services.identifiers.installationid;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPreferencesInstallationIdStore implements InstallationIdStore {

   public final Context context;

   public final String settingsFile;

   public final String key;

   public SharedPreferencesInstallationIdStore(Context context, String settingsFile, String key) {
      this.context = context;
      this.settingsFile = settingsFile;
      this.key = key;
   }

   @Override
   public final String get() {
      SharedPreferences preferences = this.context.getSharedPreferences(this.settingsFile, Context.MODE_PRIVATE);
      // A missing key gives the empty string, and the null check means get never returns null.
      String id = preferences.getString(this.key, "");
      if(id == null) {
         id = "";
      }

      return id;
   }

   @Override
   public final void set(String id) {
      SharedPreferences.Editor editor = this.context.getSharedPreferences(this.settingsFile, Context.MODE_PRIVATE).edit();
      editor.putString(this.key, id);
      editor.apply();
   }
}
