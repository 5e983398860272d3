/*
 * Holds the name, description and status that a threading report exposes; subclasses supply them
 * through the constructor, and no method here changes them afterwards.
 */
package com.pellarix.thread.monitor;

import com.pellarix.common.env.MTLStatus;

public abstract class AbstractThreadingReport implements ThreadingReport
{

   private MTLStatus         mStatus;
   private final String      mDescription;
   private final String      mName;
   public AbstractThreadingReport(String name, String description, MTLStatus status)
   {
      super();
      mDescription = description;
      mStatus = status;
      mName = name;
   }

   public MTLStatus getStatus()
   {
      return mStatus;
   }

   public String getIDDescription()
   {
      return mDescription;
   }

   public String getIDName()
   {
      return mName;
   }

}
