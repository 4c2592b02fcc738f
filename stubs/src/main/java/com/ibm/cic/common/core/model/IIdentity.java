// Stand-in for the installer host's API (not served by any registry): only the members the project calls.
package com.ibm.cic.common.core.model;

/** The identity of an offering. */
public interface IIdentity {

    String getId();
}
