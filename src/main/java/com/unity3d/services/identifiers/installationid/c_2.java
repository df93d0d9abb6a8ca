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
      SharedPreferences preferences = this.a.getSharedPreferences(this.b, Context.MODE_PRIVATE);
      String id = preferences.getString(this.c, "");
      // Never returns null: a missing key yields the default, and a null result is replaced.
      if(id == null) {
         id = "";
      }

      return id;
   }

   @Override
   public final void a(String id) {
      SharedPreferences.Editor editor = this.a.getSharedPreferences(this.b, Context.MODE_PRIVATE).edit();
      editor.putString(this.c, id);
      // apply writes to disk asynchronously, but later reads in this process see the new value.
      editor.apply();
   }
}
