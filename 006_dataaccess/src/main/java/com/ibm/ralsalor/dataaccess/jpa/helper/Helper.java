package com.ibm.ralsalor.dataaccess.jpa.helper;

import java.util.HashMap;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Helper methods to carry out common queries to the database. Make sure
 * to create a new Helper class for each new EM to have guaranteed results
 * and avoid "stale" entity manager issues...
 */
class Helper
{
	private static final Logger sLogger = Logger.getLogger(Helper.class.getName());
	private static final String sClassName = Helper.class.getSimpleName();

	protected EntityManager mEM = null;

	/**
	 * Create a helper instance with an entity manager, making sure
	 * that this entity manager is created by a JPA controller.
	 *
	 * @param pEM
	 */
	protected Helper(EntityManager pEM)
	{
		mEM = pEM;
	}

	/**
	 * support for datatype in query
	 */
	enum Datatype
	{
		NUMBER,
		STRING,
		DATE,
		BOOLEAN
	}

	/**
	 * Used for mapping values to Fields in a JPA entity.
	 */
	class FieldMapping
	{
		String name;
		Datatype datatype;

		private FieldMapping(){}

		FieldMapping(final String name, final Datatype datatype)
		{
			this.name = name;
			this.datatype = datatype;
		}

		/**
		 * Datatype defaults to STRING.
		 */
		FieldMapping(final String name)
		{
			this.name = name;
			this.datatype = Datatype.STRING;
		}
	}

	/**
	 * Format a JPQL query with sort information. Only used when the
	 * sortorder is needed. For easy pick of id's and such, the full results is
	 * best.
	 *
	 * @param pEM
	 * @param pSelect
	 * @param pInfo
	 * @param pAccessorMapping
	 * @return the query
	 */
	public Query buildJPQLSortComplement(EntityManager pEM, String pSelect, SortAndPageInfo pInfo, HashMap<String, FieldMapping> pAccessorMapping)
	{
		final String m = "buildJPQLSortSearchComplement";
		sLogger.entering(sClassName, m, new Object[] { pSelect, pInfo });

		// if null == pInfo, then skipping the addition to the query, just return the query
		if (null == pInfo)
		{
			return pEM.createQuery(pSelect);
		}

		// added sorting
		if (pInfo.orderBy != null)
		{
			// Without a mapping orderBy goes into the JPQL as given, so it must be a valid path
			// such as "p.name". With a mapping the trimmed key picks the field name.
			if (pAccessorMapping == null)
			{
				pSelect += " ORDER BY " + pInfo.orderBy;
			}
			else
			{
				pSelect += " ORDER BY " + pAccessorMapping.get(pInfo.orderBy.trim()).name;
			}

			// Direction is appended only when orderBy is set.
			pSelect += pInfo.ascending ? " ASC " : " DESC ";
		}

		sLogger.finest("JPA Query: " + pSelect + " | startIndex=" + pInfo.offset + " pageSize=" + pInfo.pageSize);

		Query query = pEM.createQuery(pSelect);
		// Offset or pageSize of 0 or less leaves that bound unset. Offset 20 with pageSize 10
		// returns rows 21 to 30.
		if (0 < pInfo.offset)
		{
		   query.setFirstResult(pInfo.offset);
		}
		if (0 < pInfo.pageSize)
		{
		   query.setMaxResults(pInfo.pageSize);
		}
		return query;
	}
}
