/*
 * Creates, looks up, deletes, lists and counts transaction records that belong to a project, which
 * is found by its runtime name. The two writes, add and delete, each begin their own
 * EntityTransaction on the shared EntityManager and commit or roll back in a finally block; the
 * reads run without one. List and count queries join TransactionEntity to ProjectEntity through
 * t.project and filter on p.name. The sortable ones pass their base JPQL, the SortAndPageInfo and
 * the lazily built field mapping to the inherited buildJPQLSortComplement, then bind positional
 * parameters on the Query it returns. The count methods strip paging and sorting first and count
 * the rows that come back.
 */
package com.ibm.ralsalor.dataaccess.jpa.helper;

import com.ibm.ralsalor.admin.common.util.Messages;
import com.ibm.ralsalor.admin.common.util.exceptions.NotFoundException;
import com.ibm.ralsalor.dataaccess.jpa.entity.ProjectEntity;
import com.ibm.ralsalor.dataaccess.jpa.entity.TransactionEntity;
import com.ibm.ralsalor.dataaccess.jpa.entity.TransactionStatus;
import com.ibm.ralsalor.dataaccess.jpa.entity.TransactionType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.Query;

public class TransactionEntityHelper extends Helper {
    private final static Logger sLogger = Logger.getLogger(TransactionEntityHelper.class.getName());
    private static final String sClassName = TransactionEntityHelper.class.getSimpleName();

    public TransactionEntityHelper(EntityManager pEM) {
        super(pEM);
    }
        
    public TransactionEntity addTransaction(String runtimeName, TransactionType type, TransactionStatus status, Date timeCreated, Date timeUpdated, String userName, String appServerId, String description) throws NotFoundException, Exception {
        final String m = "addTransaction";
        sLogger.entering(sClassName, m);
        
        TransactionEntity entity = null;
        // The project is looked up before any transaction begins, so an unknown runtime name
        // throws NotFoundException without a transaction ever being opened.
        ProjectEntity project = new ProjectEntityHelper(mEM).getProject(runtimeName);
        if(project == null){
            throw new NotFoundException(Messages.Keys.projectNotFound, new Object[]{runtimeName});
        }
        
        EntityTransaction t = mEM.getTransaction();
        // begin throws IllegalStateException if this EntityManager already has an active
        // transaction.
        t.begin();
        try {
            entity = new TransactionEntity();
            entity.setType(type);
            entity.setStatus(status);
            entity.setTimeCreated(timeCreated);
            entity.setTimeUpdated(timeUpdated);
            entity.setUserName(userName);
            entity.setAppServerId(appServerId);
            entity.setDescription(description);
            entity.setProject(project);
            
            mEM.persist(entity);
        } catch (Exception e) {
            // Marking the transaction rollback-only makes the finally block roll back instead of
            // storing a partly set up entity.
            t.setRollbackOnly();
            throw e;
        } finally {
            if (t.getRollbackOnly()) {
                t.rollback();
            } else {
                t.commit();
            }
        }
        return entity;        
    }
        
    public TransactionEntity getTransactionById(Long id) {
        final String m = "getTransactionById";
        sLogger.entering(sClassName, m, new Object[] {id});

        String select = 
            "SELECT t FROM " + "TransactionEntity" + " t " 
            +"WHERE t.id = ?1 ";
 
        Query q = mEM.createQuery(select);
        q.setParameter(1, id);

        // Zero rows, more than one row and an IllegalStateException from the query all yield null,
        // so a null result does not tell the caller which of these happened.
        TransactionEntity res = null;
        try {
            res = (TransactionEntity) q.getSingleResult();
        } catch (NoResultException e) {
            res = null;
        } catch (NonUniqueResultException e) {
            res = null;
        } catch (IllegalStateException e) {
            res = null;
        }
        return res;
    }

    public void deleteTransaction(Long id) throws Exception {
        final String m = "deleteTransaction";
        sLogger.entering(sClassName, m, new Object[] {id});

        EntityTransaction t = mEM.getTransaction();
        t.begin();
        try {
            Query q = mEM.createNamedQuery("TransactionEntity.deleteById");
            q.setParameter("id", id);
            // Deleting an id that has no row is not an error: executeUpdate reports zero affected
            // rows and that count is ignored.
            q.executeUpdate();
        } catch (Exception e) {
            t.setRollbackOnly();
            throw e;
        } finally {
            if (t.getRollbackOnly()) {
                t.rollback();
            } else {
                t.commit();
            }
        }
    }

    public List<TransactionEntity> getAllTransactions() {
        final String m = "getAllTransactions";
        sLogger.entering(sClassName, m);

        Query q = mEM.createNamedQuery("TransactionEntity.findAll");
        return q.getResultList();
    }

    /**
     * Get a list of transactions - possibly filtered and sorted
     * @param pRuntimeName Runtime to get transactions for
     * @param pSPInfo Sort and paging information
     * @return List of transactions
     */
    public List<TransactionEntity> getTransactions(String pRuntimeName, SortAndPageInfo pSPInfo) {
        final String m = "getTransactions";
        sLogger.entering(sClassName, m, new Object[]{pRuntimeName, pSPInfo});
        
        // The base string has no ORDER BY; ordering and paging come from pSPInfo through
        // buildJPQLSortComplement, and parameter 1 is bound only after that Query is built.
        String select = "SELECT t FROM TransactionEntity t, ProjectEntity p WHERE p.name = ?1 AND t.project = p";
        Query q = buildJPQLSortComplement(mEM, select, pSPInfo, getFieldMapping());
        q.setParameter(1, pRuntimeName);
        
        return q.getResultList();        
    }

    /**
     * Get a list of failed transactions - possibly filtered and sorted
     * @param pRuntimeName Runtime to get transactions for
     * @param pSPInfo Sort and paging information
     * @return List of transactions
     */
    public List<TransactionEntity> getFailedTransactions(String pRuntimeName, SortAndPageInfo pSPInfo) {
        final String m = "getFailedTransactions";
        sLogger.entering(sClassName, m, new Object[]{pRuntimeName, pSPInfo});
        
        String select = 
            "SELECT t FROM " + "TransactionEntity" + " t, " + "ProjectEntity" + " p WHERE p.name = ?1 AND t.project = p AND t.status = ?2";                
        // The status filter is parameter 2, set to the FAILURE enum value after the sort
        // complement is applied.
        Query q = buildJPQLSortComplement(mEM, select, pSPInfo, getFieldMapping());
        q.setParameter(1, pRuntimeName);
        q.setParameter(2, TransactionStatus.FAILURE);
        
        return q.getResultList();                
    }

    public TransactionEntity getLatestSuccessTransaction(String pRuntimeName, Date pMaxDate) {
        final String m = "getLatestTransaction";
        sLogger.entering(sClassName, m, new Object[]{pRuntimeName, pMaxDate});

        // The comparison is strict, so a transaction updated exactly at pMaxDate is excluded;
        // descending order puts the most recently updated match at index 0.
        String select = "SELECT t FROM TransactionEntity t, ProjectEntity p WHERE t.status = ?1 AND t.timeUpdated < ?2 AND p.name = ?3 AND t.project = p ORDER BY t.timeUpdated DESC";                
        Query q = mEM.createQuery(select);
        q.setParameter(1, TransactionStatus.SUCCESS);
        q.setParameter(2, pMaxDate);
        q.setParameter(3, pRuntimeName);
        
        List<TransactionEntity> transactions = q.getResultList(); 
        if(transactions != null && !transactions.isEmpty()){
            return transactions.get(0);
        }else{
            return null;
        }
    }
    
    /**
     * Returns -1 when the runtime has no transactions. Query failures are passed to the caller.
     */
    public long getHigestTransactionId(String pRuntimeName) {
        final String m = "getHighestTransactionId";
        sLogger.entering(sClassName, m, new Object[]{pRuntimeName});
        
        // MAX over no matching rows gives a single null result, which ends up as -1. For ids 3, 7
        // and 12 the result is 12. Casting to Number covers whichever numeric type the provider
        // returns.
        String select = "SELECT MAX(t.id) FROM TransactionEntity t, ProjectEntity p WHERE p.name = ?1 AND t.project = p";                
        Query q = mEM.createQuery(select);
        q.setParameter(1, pRuntimeName);
        
        try{
            Object obj = q.getSingleResult();
            if(obj != null){
                return ((Number)obj).longValue();
            }
            // no transactions yields a null maximum; fall through to -1
        }catch(NoResultException e){
            // no result row; fall through to -1
        }
        
        return -1;
    }

    public int getTransactionsCount(String pRuntimeName, SortAndPageInfo pSPInfo) {
        final String m = "getTransactionsCount";
        sLogger.entering(sClassName, m, new Object[]{pRuntimeName, pSPInfo});
        
        // we have to use the full list to get the count, so just remove the paging and sorting info
        pSPInfo = pSPInfo.getNoPagingOrSortingInfo();
        
        String select = "SELECT t FROM TransactionEntity t, ProjectEntity p WHERE p.name = ?1 AND t.project = p";
        Query q = buildJPQLSortComplement(mEM, select, pSPInfo, getFieldMapping());
        q.setParameter(1, pRuntimeName);
        return q.getResultList().size();
    }

    public int getFailedTransactionsCount(String pRuntimeName, SortAndPageInfo pSPInfo) {
        final String m = "getTransactionsCount";
        sLogger.entering(sClassName, m, new Object[]{pRuntimeName, pSPInfo});
        
        // we have to use the full list to get the count, so just remove the paging and sorting info
        pSPInfo = pSPInfo.getNoPagingOrSortingInfo();
        
        // This WHERE clause matches the one in getFailedTransactions, so the count agrees with the
        // full unpaged list that method would return.
        String select = 
            "SELECT t FROM " + "TransactionEntity" + " t, " + "ProjectEntity" + " p WHERE p.name = ?1 AND t.project = p AND t.status = ?2";
        Query q = buildJPQLSortComplement(mEM, select, pSPInfo, getFieldMapping());
        q.setParameter(1, pRuntimeName);
        q.setParameter(2, TransactionStatus.FAILURE);
        return q.getResultList().size();
    }

    /**
     * Built on first call and reused for the life of this helper instance.
     */
    private HashMap<String, FieldMapping> fieldMappingForTransaction;
    
    /**
     * Return field mapping
     * @return mapping from sort keys to JPQL fields
     */
    private HashMap<String, FieldMapping> getFieldMapping()
    {
        HashMap<String, FieldMapping> fieldMapping = fieldMappingForTransaction;
        
        if (fieldMapping == null)
        {
            fieldMapping = new HashMap<String, FieldMapping>();
                  
            // Keys are the sort names callers may give as orderBy. Values are JPQL paths on alias
            // t, which must match the t alias in every select string above; Datatype.DATE marks
            // the two timestamp fields.
            fieldMapping.put("type", new FieldMapping("t.type"));
            fieldMapping.put("status", new FieldMapping("t.status"));
            fieldMapping.put("created", new FieldMapping("t.timeCreated", Datatype.DATE));
            fieldMapping.put("updated", new FieldMapping("t.timeUpdated", Datatype.DATE));
            fieldMapping.put("user", new FieldMapping("t.userName"));
            fieldMapping.put("server", new FieldMapping("t.appServerId"));
            
            // Publish the map only once it is fully populated
            fieldMappingForTransaction = fieldMapping; 
        }
        
        return fieldMapping;
    }    
}
