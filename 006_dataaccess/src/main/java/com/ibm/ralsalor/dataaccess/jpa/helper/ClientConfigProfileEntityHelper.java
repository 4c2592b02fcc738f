/*
 * Reads and writes the client configuration profiles of a project, found by the project's name.
 * The add, update and delete methods each open a transaction on the shared entity manager, mark it
 * rollback-only on any exception, then roll back or commit in finally and rethrow the error. The
 * query methods and the bulk invalidation open no transaction of their own.
 */
package com.ibm.ralsalor.dataaccess.jpa.helper;

import com.ibm.ralsalor.admin.common.util.Messages;
import com.ibm.ralsalor.admin.common.util.exceptions.NotFoundException;
import com.ibm.ralsalor.dataaccess.jpa.entity.ApplicationEntity;
import com.ibm.ralsalor.dataaccess.jpa.entity.ClientConfigProfileEntity;
import com.ibm.ralsalor.dataaccess.jpa.entity.ProjectEntity;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;

public class ClientConfigProfileEntityHelper extends Helper{

	public ClientConfigProfileEntityHelper(EntityManager pEM) {
		super(pEM);
	}

	public List<ClientConfigProfileEntity> getAllConfigProfiles(String pRuntimeName)
	{
		String select = "SELECT p FROM ClientConfigProfileEntity p WHERE p.project.name = ?1";
		Query q = mEM.createQuery(select);
		q.setParameter(1, pRuntimeName);
		return (List<ClientConfigProfileEntity>)q.getResultList();
	}

	/**
	 * Throws NotFoundException when no project has the given name. The profile is linked to the
	 * project before persist, and the project is merged afterwards, all in one transaction.
	 */
	public ClientConfigProfileEntity addConfigProfile(String runtimeName,
			ClientConfigProfileEntity addClientConfigProfile) throws Exception {

		EntityTransaction t = mEM.getTransaction();
		t.begin();
		try {
			ProjectEntityHelper helper = new ProjectEntityHelper(mEM);
			ProjectEntity project = helper.getProject(runtimeName);
			
			if(project == null){
				throw new NotFoundException(Messages.Keys.projectNotFound, runtimeName);
			}
			addClientConfigProfile.setProject(project);
			mEM.persist(addClientConfigProfile);
			mEM.merge(project);
		} catch (Exception ex) {
			// Marking rollback-only makes finally roll back, and the exception still reaches the
			// caller.
			t.setRollbackOnly();
			throw ex;
		} finally {
			if (t.getRollbackOnly()) {
				t.rollback();
			} else {
				t.commit();
			}
		}

		return addClientConfigProfile;
	}

	/**
	 * Returns one above the project's highest priority, or 0 when it has no profiles; for example
	 * a maximum of 4 gives 5. MAX over no rows yields a null element, which the check below
	 * handles.
	 */
	public int getNextPriorityNumber(String pRuntimeName) {
		String select = "SELECT MAX(p.priority) FROM ClientConfigProfileEntity p WHERE p.project.name = ?1";
		Query q = mEM.createQuery(select);
		q.setParameter(1, pRuntimeName);
		List<?> maxPriority = q.getResultList();
		if (maxPriority != null && maxPriority.size() > 0) {
			Object numObject = maxPriority.get(0);
			if (numObject != null)
				return ((Integer) numObject).intValue() + 1;
		}
		return 0;
	}

	public ClientConfigProfileEntity updateConfigProfile(
			ClientConfigProfileEntity profile) throws Exception {
		
		
		EntityTransaction t = mEM.getTransaction();
		t.begin();
		
		// The lookup runs inside the transaction but before the try. If no profile has this id,
		// nothing changes and null is returned.
		ClientConfigProfileEntity entity = mEM.find(ClientConfigProfileEntity.class, profile.getDbId());
		
		try {
			if(entity != null) {
				entity.setDeviceEnvironment(profile.getDeviceEnvironment());
				entity.setDeviceModel(profile.getDeviceModel());
				entity.setDeviceOs(profile.getDeviceOs());
				entity.setDeviceId(profile.getDeviceId());
				entity.setApplication(profile.getApplication());
				entity.setPriority(profile.getPriority());
				entity.setVersion(profile.getVersion());
				entity.setConfig(profile.getConfig());
				// Clearing the invalid application name marks the profile as valid again after an
				// update.
				entity.setInvalidappname(null);
				mEM.merge(entity);
			}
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
		
		return entity;
	}


	public ClientConfigProfileEntity getConfigProfileById(long profileId) {
		return (ClientConfigProfileEntity)(mEM.find(ClientConfigProfileEntity.class, profileId));
	}

	public void deleteConfigProfile(ClientConfigProfileEntity entity)
			throws Exception {
		EntityTransaction t = mEM.getTransaction();
		t.begin();
		try {
			mEM.remove(entity);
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

	/**
	 * Bulk JPQL update with no transaction of its own: JPA requires the caller to have one active,
	 * and the change bypasses entities already loaded in this entity manager.
	 */
	public void markProfilesInvalidForDeletedApplication(ApplicationEntity entity) {
		String update = "UPDATE ClientConfigProfileEntity p SET p.invalidAppname = ?1 WHERE p.application.id = ?2";
		Query q = mEM.createQuery(update);
		q.setParameter(1, entity.getName());
		q.setParameter(2, entity.getId());
		q.executeUpdate();	
	}

}
