/*
 * Reads and deletes transaction records for a runtime, joining TransactionEntity to ProjectEntity
 * by project name. The list and count queries pass a shared base JPQL through the inherited
 * buildJPQLSortComplement with TransactionEntity.SORTABLE_FIELDS. They then bind ?1, and ?2 for
 * failed ones, on the returned Query. Deletion runs a named update query in its own transaction.
 * The latest-success and latest-synchronize lookups return null when nothing matches.
 */
package com.ibm.ralsalor.admin.jpa.helper;

import com.ibm.ralsalor.admin.datastore.SortAndPageInfo;
import com.ibm.ralsalor.admin.entity.TransactionEntity;
import com.ibm.ralsalor.admin.entity.TransactionStatus;
import com.ibm.ralsalor.admin.entity.TransactionType;

import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;

public class TransactionEntityHelper extends Helper {
	private static final Logger sLogger  = Logger.getLogger(TransactionEntityHelper.class.getName());
    private static final String sClassName = TransactionEntityHelper.class.getName();
    
	public TransactionEntityHelper(EntityManager pEM) {
		super(pEM);
	}

	public void deleteTransaction(Long id) throws Exception {
		final String sourceMethod = "deleteTransaction";
        sLogger.entering(sClassName, sourceMethod,
                         new Object[] {id});
		
    	EntityTransaction t = mEM.getTransaction();
		t.begin();
		try {
			Query q = mEM.createNamedQuery("TransactionEntity.deleteById");
			q.setParameter("id", id);
			// The named query's id parameter is bound by name rather than by position.
			q.executeUpdate();
		}
		catch (Exception e){
			// Marking rollback-only instead of rolling back here lets the finally block decide: it
			// rolls back when the flag is set and commits otherwise.
			t.setRollbackOnly();
			throw(e);
		}
		finally {
			if (t.getRollbackOnly()) {
				t.rollback();
			} else {
				t.commit();
			}
		}
	}
	
	public List<TransactionEntity> getAllTransactions(){
		final String sourceMethod = "getAllTransactions";
        sLogger.entering(sClassName, sourceMethod);
				
		Query q = mEM.createNamedQuery("TransactionEntity.findAll");
		return q.getResultList();
	}
	
	public List<TransactionEntity> getTransactions(String pRuntimeName, SortAndPageInfo pSPInfo){
		final String sourceMethod = "getTransactions";
        sLogger.entering(sClassName, sourceMethod,
                         new Object[] {pRuntimeName, pSPInfo});
        
		String select = "SELECT t FROM TransactionEntity t, ProjectEntity p WHERE p.name = ?1 AND t.project = p";
		// Sorting and paging from pSPInfo are applied before ?1 is bound, because the complement
		// creates the Query from the extended string.
		Query q = buildJPQLSortComplement(mEM, select, pSPInfo, TransactionEntity.SORTABLE_FIELDS);
		q.setParameter(1, pRuntimeName);
		return q.getResultList();
	}
	
	public List<TransactionEntity> getFailedTransactions(String pRuntimeName, SortAndPageInfo pSPInfo){
		final String sourceMethod = "getFailedTransactions";
        sLogger.entering(sClassName, sourceMethod,
                         new Object[] {pRuntimeName, pSPInfo});
        
		String select = "SELECT t FROM TransactionEntity t, ProjectEntity p WHERE p.name = ?1 AND t.project = p AND t.status = ?2";
		Query q = buildJPQLSortComplement(mEM, select, pSPInfo, TransactionEntity.SORTABLE_FIELDS);
		q.setParameter(1, pRuntimeName);
		q.setParameter(2, TransactionStatus.FAILURE);
		return q.getResultList();
	}
		
	/**
	 * retrieves the latest successful Transaction of the given runtime updated before the given date
	 * @param pRuntimeName the name of the runtime to check
	 * @param pMaxDate the latest allowed date
	 * @return the latest successful matching Transaction or null if none
	 */
	public TransactionEntity getLatestSuccessTransaction(String pRuntimeName, Date pMaxDate){
		final String sourceMethod = "getLatestSuccessTransaction";
        sLogger.entering(sClassName, sourceMethod,
                         new Object[] {pRuntimeName, pMaxDate});
        
		// Rows are ordered newest timeUpdated first, so the first element is the latest success
		// strictly before pMaxDate. A transaction updated exactly at pMaxDate is excluded.
		String  select = "SELECT t FROM TransactionEntity t, ProjectEntity p WHERE t.status = ?1 AND t.timeUpdated < ?2 AND p.name = ?3 AND t.project = p ORDER BY t.timeUpdated DESC"; //$NON-NLS-1$

		Query  q = mEM.createQuery(select);
		q.setParameter(1,  TransactionStatus.SUCCESS);
		q.setParameter(2,  pMaxDate);
		q.setParameter(3,  pRuntimeName);

		@SuppressWarnings("unchecked")
		List<TransactionEntity> transactions = (List<TransactionEntity>) q.getResultList();

		if (!transactions.isEmpty()) {
			return transactions.get(0);
		}
		else{
			return null;
		}
	}
	
	/**
	 * retrieves the synchronize Transaction with the highest id for the given runtime
	 * @param pRuntimeName the name of the runtime to check
	 * @return the latest synchronize Transaction or null if none
	 */
	public TransactionEntity getLatestSynchronizeTransaction(String pRuntimeName){
		final String sourceMethod = "getLatestSynchronizeTransaction";
        sLogger.entering(sClassName, sourceMethod,
                         new Object[] {pRuntimeName});
        
		String  select = "SELECT MAX(t.id) FROM TransactionEntity t, ProjectEntity p WHERE p.name = ?1 AND t.project = p AND t.type = ?2"; //$NON-NLS-1$

		Query  q = mEM.createQuery(select);
		q.setParameter(1,  pRuntimeName);
		q.setParameter(2,  TransactionType.SYNCHRONIZE_RUNTIME);

		// The value -1 stays when MAX yields null, which a JPQL aggregate does when no row
		// matches. Only a positive id leads to a lookup, so an empty result gives null.
		long id = -1;
		try {
			final Number maxId = (Number) q.getSingleResult();
			if (maxId != null) {
				id = maxId.longValue();
			}
		}catch(RuntimeException w) {
			// Failures are logged with throwing and rethrown unchanged.
			sLogger.throwing(sClassName, sourceMethod, w);
			throw w;
		}
	
		if (id > 0) {
			// find loads the full entity by primary key for the id found; for example, MAX = 42
			// gives find(TransactionEntity.class, 42L).
			return mEM.find(TransactionEntity.class, id);
		}
		return null;
	}
	
	
	public int getTransactionsCount(String pRuntimeName, SortAndPageInfo pSPInfo){
		final String sourceMethod = "getTransactionsCount";
        sLogger.entering(sClassName, sourceMethod,
                         new Object[] {pRuntimeName, pSPInfo});
        // The count reuses the list query but with the info returned by getNoPagingOrSortingInfo.
        // buildJPQLSortComplement applies setMaxResults whenever pageSize is positive, so counting
        // with a paged info would return at most one page. A null pSPInfo throws
        // NullPointerException here, unlike in getTransactions.
        pSPInfo = pSPInfo.getNoPagingOrSortingInfo();
		String select = "SELECT t FROM TransactionEntity t, ProjectEntity p WHERE p.name = ?1 AND t.project = p";
		Query q = buildJPQLSortComplement(mEM, select, pSPInfo, TransactionEntity.SORTABLE_FIELDS);
		q.setParameter(1, pRuntimeName);
		// The count is the size of the fully loaded result list, so every matching entity is read.
		return q.getResultList().size();
	}
	
	public int getFailedTransactionsCount(String pRuntimeName, SortAndPageInfo pSPInfo){
		final String sourceMethod = "getFailedTransactionsCount";
        sLogger.entering(sClassName, sourceMethod,
                         new Object[] {pRuntimeName, pSPInfo});
        // As in getTransactionsCount, paging is stripped so the size covers every failed
        // transaction of the runtime.
        pSPInfo = pSPInfo.getNoPagingOrSortingInfo();
		String select = "SELECT t FROM TransactionEntity t, ProjectEntity p WHERE p.name = ?1 AND t.project = p AND t.status = ?2";
		Query q = buildJPQLSortComplement(mEM, select, pSPInfo, TransactionEntity.SORTABLE_FIELDS);
		q.setParameter(1, pRuntimeName);
		q.setParameter(2, TransactionStatus.FAILURE);
		return q.getResultList().size();
	}
	

}
