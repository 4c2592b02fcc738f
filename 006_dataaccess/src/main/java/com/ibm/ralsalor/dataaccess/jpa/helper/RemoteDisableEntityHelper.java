/*
 * Persists a new application-version access record for an application environment inside its own
 * resource-local transaction, committing when persist succeeds and rolling back when it throws. It
 * also builds, on first use, a map from short sort keys to JPQL paths on the alias a, and keeps it
 * in an instance field so later calls reuse the same map.
 */
package com.ibm.ralsalor.dataaccess.jpa.helper;

import com.ibm.ralsalor.dataaccess.jpa.entity.ApplicationEnvironmentEntity;
import com.ibm.ralsalor.dataaccess.jpa.entity.ApplicationVersionAccessDataEntity;
import com.ralsalor.common.type.RemoteDisableAction;

import java.util.Date;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

public class RemoteDisableEntityHelper extends Helper {
    private final static Logger sLogger = Logger.getLogger(RemoteDisableEntityHelper.class.getName());
    private static final String sClassName = RemoteDisableEntityHelper.class.getSimpleName();

    public RemoteDisableEntityHelper(EntityManager pEM) {
        super(pEM);
    }

    /**
     * EntityTransaction.begin throws IllegalStateException if a transaction is already active on
     * this EntityManager, so callers must not hold an open transaction on it. An exception from
     * commit, such as a RollbackException, reaches the caller instead of the entity.
     */
    public ApplicationVersionAccessDataEntity add(ApplicationEnvironmentEntity applicationEnvironment, RemoteDisableAction action, Date createdTime, String downloadLink, String message, String multilanguageMessages) throws Exception {
        final String m = "add";
        sLogger.entering(sClassName, m);

        EntityTransaction t = mEM.getTransaction();
        t.begin();
        ApplicationVersionAccessDataEntity entity = null;

        try {
            entity = new ApplicationVersionAccessDataEntity(null, applicationEnvironment, action, createdTime, downloadLink, message, multilanguageMessages);
            mEM.persist(entity);
        } catch (Exception e) {
            // Marking the transaction rollback-only makes the finally block roll back instead of
            // making a failed persist permanent.
            t.setRollbackOnly();
            throw e;
        } finally {
            // The flag is set only in the catch block, so a normal pass through the try always
            // reaches commit.
            if (t.getRollbackOnly()) {
                t.rollback();
            } else {
                t.commit();
            }
        }
        return entity;
    }

    private HashMap<String, FieldMapping> fieldMappingForAVAD;

    private HashMap<String, FieldMapping> getFieldMapping() {
        // The field is read once into a local so the null check and the returned value refer to
        // the same map.
        HashMap<String, FieldMapping> fieldMapping = fieldMappingForAVAD;

        if (fieldMapping == null) {
            fieldMapping = new HashMap<String, FieldMapping>();
            fieldMapping.put("action", new FieldMapping("a.action"));
            fieldMapping.put("created", new FieldMapping("a.createdTime", Datatype.DATE));
            fieldMapping.put("link", new FieldMapping("a.downloadLink", Datatype.DATE));
            fieldMapping.put("message", new FieldMapping("a.message"));
            fieldMappingForAVAD = fieldMapping;
        }
        return fieldMapping;
    }
}
