package com.unity3d.services.identifiers.installationid;

/** A store for the installation id. */
public interface a_2 {
   String a();

   void a(String id);
}
