package com.ibm.ralsalor.admin.jpa.helper;

import com.ibm.ralsalor.admin.datastore.FieldAccessor;
import com.ibm.ralsalor.admin.datastore.SortAndPageInfo;

import java.util.Map;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Base class for the entity helpers. It holds the EntityManager their queries run through.
 */
class Helper {

	private static final Logger sLogger = Logger.getLogger(Helper.class.getName());
	private static final String sClassName = Helper.class.getName();

	protected EntityManager mEM = null;

	protected Helper(EntityManager pEM) {
		mEM = pEM;
	}

	/**
	 * 
	 * @param pEM an EntityManager to be used for the creation of the query
	 * @param pSelect String with beginning of a select SQL statement, which should
	 *  end before an ORDER BY clause, and up to the 'WHERE' clause. ex:<br><br>
	 *  "SELECT b FROM BuildVersion b, Environment e WHERE b.environment = e AND<br> 
	 *  &nbsp;&nbsp;&nbsp;&nbsp;e.name = ?1"
	 * @param pInfo the table's sort/pagination info
	 * @param pAccessorMapping mapping of sql/jpa to other names such as string fields, dojo column, etc
	 * @return the query with ordering and paging applied
	 */
	public Query buildJPQLSortComplement(EntityManager pEM, String pSelect, SortAndPageInfo pInfo, Map<String, FieldAccessor> pAccessorMapping){
		final String sourceMethod = "buildJPQLSortComplement"; //$NON-NLS-1$
        sLogger.entering(sClassName, sourceMethod,
                         new Object[] {pSelect, pInfo});

        // if no info, return an unmodified query
        if (null == pInfo){
        	return pEM.createQuery(pSelect);
        }
        
        // pSelect must end at a point where an ORDER BY clause can follow directly. As in
        // DataUtil.applySortAndPage, a sort field that is not a key of the mapping is logged and
        // no order is applied.
        if (pInfo.orderBy != null && pAccessorMapping != null && !pAccessorMapping.containsKey(pInfo.orderBy.trim())) {
        	sLogger.info("Sorting by field '" + pInfo.orderBy + "' is not supported");
        }
        else if (pInfo.orderBy != null){
        	// without a mapping, the sort field is used as the JPQL path directly
        	if (pAccessorMapping == null){
        		// Without a mapping, the sort field is used as the JPQL path directly.
        		pSelect+=" ORDER BY "+pInfo.orderBy;
        	}
        	else{
        		// orderBy is trimmed and is a key of the mapping.
        		pSelect+=" ORDER BY "+pAccessorMapping.get(pInfo.orderBy.trim()).jpaQueryAccess;
        	}
        	// The spaces around ASC and DESC keep the JPQL tokens apart from anything appended
        	// later.
        	pSelect+= pInfo.ascending ? " ASC " : " DESC ";
        }
                
        sLogger.finest("JPA Query: "+pSelect+" | startIndex="+pInfo.offset+" pageSize="+pInfo.pageSize);
        
        Query query = pEM.createQuery(pSelect);
        
        //handle max/offset
        if(0 < pInfo.offset){
        	query.setFirstResult(pInfo.offset);
        }
        
        if(0 < pInfo.pageSize){
        	query.setMaxResults(pInfo.pageSize);
        }
                
        return query;
	}
}
