package com.unity3d.services.identifiers.installationid;

import android.content.Context;
import android.content.SharedPreferences;

public final class c_2 implements a_2 {

   public final Context a;

   public final String b;

   public final String c;

   public c_2(Context context, String settingsFile, String key) {
      this.a = context;
      this.b = settingsFile;
      this.c = key;
   }

   @Override
   public final String a() {
      // Mode 0 is MODE_PRIVATE.
      SharedPreferences preferences = this.a.getSharedPreferences(this.b, 0);
      String stored = preferences.getString(this.c, (String)(""));
      String id = stored;
      // Never returns null: a missing key yields the default, and a null result is replaced.
      if(stored == null) {
         id = "";
      }

      return id;
   }

   @Override
   public final void a(String id) {
      SharedPreferences.Editor editor = this.a.getSharedPreferences(this.b, 0).edit();
      editor.putString(this.c, id);
      // apply writes to disk asynchronously, but later reads in this process see the new value.
      editor.apply();
   }
}
