package com.ibm.ralsalor.install.common;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.agent.core.api.IProfile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A cache for information about the profile being installed or uninstalled, shared by all profile jobs of the
 * same panel data.
 */
public class ProfileJobData {

  /**
   * Keys are held weakly, so entries vanish once a job is no longer referenced elsewhere. The
   * values hold the profile.
   */
  private static final Map<IAgentJob, ProfileJobData> instanceTable = new WeakHashMap<IAgentJob, ProfileJobData>();

  // careful: we want profile data to persist, even if profile jobs don't, so don't keep strong references.

  public static synchronized ProfileJobData get(ICustomPanelData data) {
    IAgentJob[] jobs = data.getProfileJobs();
    // A call must come with at least one profile job. An empty array throws.
    if (jobs.length == 0)
      throw new IllegalStateException("ICustomPanelData without profile jobs"); //$NON-NLS-1$

    // check existing instance
    for (IAgentJob job : jobs) {
      // The first job that already has an entry decides the instance, so all jobs of the same
      // panel data share one.
      ProfileJobData pjd = instanceTable.get(job);
      if (pjd != null)
        return pjd; // found
    }

    // no existing instance, create a new one
    IProfile profile = data.getProfile();
    ProfileJobData pjd = new ProfileJobData(profile);
    // Register under every job, so a later lookup through any of them finds this instance.
    for (IAgentJob newjob : jobs) {
      instanceTable.put(newjob, pjd);
    }
    return pjd;
  }

  private final IProfile backingStore;
  private final Map<String, String> original = new HashMap<String, String>();

  private ProfileJobData(IProfile profile) {
    this.backingStore = profile;
  }

  public String getUserData(String parameter) {
    return backingStore.getUserData(parameter);
  }

  /**
   * remember original value if this is the first write
   */
  public void setUserData(String parameter, String value) {
    // Only the first write records the prior value. Later writes keep it, so revert goes back to
    // the state before any write. A recorded null means the key was absent.
    if (!original.containsKey(parameter)) {
      original.put(parameter, backingStore.getUserData(parameter));
    }
    if (value == null)
      backingStore.removeUserData(parameter);
    else
      backingStore.setUserData(parameter, value);
  }

  /*
   * restore the profile data values recorded before their first write
   */
  public void revert() {
    for (Iterator<Map.Entry<String, String>> it = original.entrySet().iterator(); it.hasNext();) {
      Map.Entry<String, String> entry = it.next();
      String parameter = entry.getKey();
      String value = entry.getValue();
      if (value == null)
        backingStore.removeUserData(parameter);
      else
        backingStore.setUserData(parameter, value);
    }
    // Clearing here lets the next write record a fresh original.
    original.clear();
  }

}
