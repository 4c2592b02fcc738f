package com.ibm.ralsalor.admin.jpa;

import com.ralsalor.common.util.SortedProperties;

import org.apache.openjpa.util.Proxy;
import org.apache.openjpa.util.ProxyManagerImpl;

/**
 * Installed through the openjpa.ProxyManager property that JPAStore sets before creating its
 * factories.
 */
public class CustomProxyManager extends ProxyManagerImpl {
	// SortedProperties values get a dedicated proxy, everything else goes to the default handling
	@Override
	public Proxy newCustomProxy(Object orig, boolean autoOff) {
	    if (orig instanceof SortedProperties) {
	        return new SortedPropertiesProxy((SortedProperties)orig);
	    }
        return super.newCustomProxy(orig, autoOff);
	}
}
