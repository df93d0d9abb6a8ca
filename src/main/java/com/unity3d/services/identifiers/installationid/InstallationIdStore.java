package com.unity3d.services.identifiers.installationid;

/** A store for the installation id. */
public interface InstallationIdStore {
   String get();

   void set(String id);
}
