/*
 * Looks up projects and their lock state by name, using JPQL and a named query. getProject and
 * isSynchronizing both take the first matching row and treat an empty result as absence.
 */
package com.ibm.ralsalor.admin.jpa.helper;

import com.ibm.ralsalor.admin.common.util.StringUtil;
import com.ibm.ralsalor.admin.entity.ProjectEntity;
import com.ibm.ralsalor.admin.entity.ProjectLockEntity;

import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class ProjectEntityHelper extends Helper {

	private static final Logger sLogger  = Logger.getLogger(ProjectEntityHelper.class.getName());
	private static final String sClassName = ProjectEntityHelper.class.getName();

	public ProjectEntityHelper(EntityManager pEM) {
		super(pEM);
	}

	public List<ProjectEntity> getAllProjects(){
		final String sourceMethod = "getAllProjects";
        sLogger.entering(sClassName, sourceMethod);
				
		Query q = mEM.createNamedQuery("ProjectEntity.findAllProjectEntities");
		return q.getResultList();
	}
	
	public ProjectEntity getProject(String pName){
		String select = "SELECT p FROM ProjectEntity p WHERE p.name = ?1 ";
		Query q = mEM.createQuery(select);
		q.setParameter(1, pName);
		List<ProjectEntity> list = q.getResultList();
		if(list.isEmpty()){
			return null;
		}
		return list.get(0);
	}
	
	
	/**
	 * A project counts as synchronizing only when a lock row exists for the name and
	 * StringUtil.isNullOrEmpty does not report its starting nodes string as empty. No row, or a
	 * row without starting nodes, gives false.
	 */
	public boolean isSynchronizing(String pName){
		String select = "SELECT p FROM ProjectLockEntity p WHERE p.name = ?1 ";
		Query q = mEM.createQuery(select);
		q.setParameter(1, pName);
		List<ProjectLockEntity> list = q.getResultList();
		if(list.isEmpty()){
			return false;
		}
		ProjectLockEntity p = list.get(0);
		String s = p.getStartingNodes();
		return !StringUtil.isNullOrEmpty(s);
	}

}
