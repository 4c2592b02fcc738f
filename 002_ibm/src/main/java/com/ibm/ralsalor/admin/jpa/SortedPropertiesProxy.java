/*
 * Keeps a SortedProperties value tied to the entity field that holds it, so that OpenJPA learns of
 * changes to it. setOwner records the owning state manager and field number. Each mutating
 * override calls Proxies.dirty and then hands the change to the parent class.
 */
package com.ibm.ralsalor.admin.jpa;

import com.ralsalor.common.util.SortedProperties;

import java.util.Map;

import org.apache.openjpa.kernel.OpenJPAStateManager;
import org.apache.openjpa.util.ChangeTracker;
import org.apache.openjpa.util.Proxies;
import org.apache.openjpa.util.Proxy;

public class SortedPropertiesProxy extends SortedProperties implements Proxy {
	private static final long serialVersionUID = 591386177836464303L;
	
    /**
     * Owner state manager and field number, set only through setOwner and read back by the
     * getters.
     */
    private OpenJPAStateManager ownerSM;
    private int ownerField;

    public SortedPropertiesProxy () {
	}
    
    /**
     * Entries are copied through this class's own put, so each copy also goes through
     * Proxies.dirty.
     */
    public SortedPropertiesProxy (SortedProperties orig) {
        for (String key : orig.keySet()) {
            this.put(key, orig.get(key));
        }
	}

    public void setOwner(OpenJPAStateManager sm, int field) {
        this.ownerSM = sm;
        this.ownerField = field;
    }

    public OpenJPAStateManager getOwner() {
        return ownerSM;
    }

    public int getOwnerField() {
        return ownerField;
    }

    public ChangeTracker getChangeTracker() {
        return null;
    }

    // Each change marks the owner's field dirty, so that the change is stored with the owner.
    @Override
    public String put(String key, String value) {
        Proxies.dirty(this, false);
        return super.put(key, value);
    }

    @Override
    public void putAll(Map<? extends String, ? extends String> map) {
        Proxies.dirty(this, false);
        super.putAll(map);
    }

    @Override
    public String remove(Object key) {
        Proxies.dirty(this, false);
        return super.remove(key);
    }

    @Override
    public void clear() {
        Proxies.dirty(this, false);
        super.clear();
    }

    /**
     * Returns a plain SortedProperties with the same entries, so the copy has no proxy behaviour;
     * a non-SortedProperties argument fails the cast with ClassCastException.
     */
    public Object copy(Object orig) {
        SortedProperties obj = (SortedProperties)orig;
        SortedProperties notProxy = new SortedProperties ();
        for (String key : obj.keySet()) {
            notProxy.put(key, obj.get(key));
        }
        return notProxy;
    }
}
