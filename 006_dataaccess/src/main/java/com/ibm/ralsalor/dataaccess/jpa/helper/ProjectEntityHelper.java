/*
 * Creates, deletes and finds projects by name, and reports whether a project's lock row shows it
 * synchronizing. Adding refuses duplicate names. Deleting first detaches applications and
 * adapters, removes those no longer linked to any project, then removes the project, all in one
 * transaction. Both write methods commit at the end of the try, so a transaction still active in
 * finally means an exception occurred, and it is rolled back.
 */
package com.ibm.ralsalor.dataaccess.jpa.helper;

import com.ibm.ralsalor.admin.common.util.Messages;
import com.ibm.ralsalor.admin.common.util.exceptions.ConflictException;
import com.ibm.ralsalor.dataaccess.jpa.entity.AdapterEntity;
import com.ibm.ralsalor.dataaccess.jpa.entity.ApplicationEntity;
import com.ibm.ralsalor.dataaccess.jpa.entity.ProjectEntity;
import com.ibm.ralsalor.dataaccess.jpa.entity.ProjectLockEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;

public class ProjectEntityHelper extends Helper
{
	private static final Logger sLogger = Logger.getLogger(ProjectEntityHelper.class.getName());
	private static final String sClassName = ProjectEntityHelper.class.getSimpleName();

	public ProjectEntityHelper(EntityManager pEM) {
		super(pEM);
	}

	public ProjectEntity addProject(String pName) throws ConflictException
	{
		sLogger.entering(sClassName, "addProject", new Object[] { pName });
		ProjectEntity entity = null;

		// The duplicate check runs before the transaction starts and throws ConflictException, so
		// nothing is written for an existing name.
		if (getProject(pName) != null)
		{
			throw new ConflictException(Messages.Keys.duplicateProject, pName);
		}

		// Otherwise create the model and persist it
		EntityTransaction t = mEM.getTransaction();

		try
		{
			t.begin();
			entity = new ProjectEntity(null, pName);
			mEM.persist(entity);
			t.commit();
		}
		finally
		{
			if (t.isActive())
			{
				t.rollback();
			}
		}

		return entity;
	}

	public void deleteProject(String pName)
	{
		sLogger.entering(sClassName, "deletProject", new Object[] { pName });
		EntityTransaction t = mEM.getTransaction();
		try
		{
			ProjectEntity entity = getProject(pName);
			// Unknown names are ignored, and no transaction is begun for them.
			if (entity == null)
			{
				return;
			}
			t.begin();

			unlinkApplications(entity);
			unlinkAdapters(entity);

			mEM.remove(entity);

			t.commit();
		}
		finally
		{
			if (t.isActive())
			{
				t.rollback();
			}
		}
	}

	private void unlinkApplications(ProjectEntity pEntity)
	{
		sLogger.entering(sClassName, "unlinkApplications", new Object[] { pEntity });
		Collection<ApplicationEntity> applications = pEntity.getApplications();
		// The project gets an empty collection before the loop, which runs over the old
		// collection, so the project refers to no application when it is removed.
		pEntity.setApplications(new ArrayList<ApplicationEntity>());

		for (ApplicationEntity app : applications)
		{
			// When removeProject returns true, the application is deleted as well, inside the
			// caller's transaction.
			if (app.removeProject(pEntity))
			{
				// App is done with us; remove it
				mEM.remove(app);
			}
		}
	}

	private void unlinkAdapters(ProjectEntity pEntity)
	{
		sLogger.entering(sClassName, "unlinkAdapters", new Object[] { pEntity });
		Collection<AdapterEntity> adapters = pEntity.getAdapters();
		pEntity.setAdapters(new ArrayList<AdapterEntity>());

		for (AdapterEntity adapter : adapters)
		{
			if (adapter.removeProject(pEntity))
			{
				// adapter is done with us; remove it
				mEM.remove(adapter);
			}
		}
	}

	public List<ProjectEntity> getAllProjects()
	{
		sLogger.entering(sClassName, "getAllProjects");
		Query q = mEM.createNamedQuery("ProjectEntity.findAllProjectEntities");
		return q.getResultList();
	}

	public ProjectEntity getProject(String pName)
	{
		String select = "SELECT p FROM ProjectEntity p WHERE p.name = ?1 ";
		Query q = mEM.createQuery(select);
		q.setParameter(1, pName);
		List<ProjectEntity> list = q.getResultList();
		if (list != null && !list.isEmpty())
		{
			// Returns the first project with this name, or null if none exists.
			return list.get(0);
		}
		return null;
	}

	public boolean isSynchronizing(String pName)
	{
		String select = "SELECT p FROM ProjectLockEntity p WHERE p.name = ?1 ";
		Query q = mEM.createQuery(select);
		q.setParameter(1, pName);
		List<ProjectLockEntity> list = q.getResultList();
		if (list != null && !list.isEmpty())
		{
			ProjectLockEntity p = list.get(0);
			String s = p.getStartingNodes();
			// True only when the first lock row for the name has a non-empty starting-nodes
			// string; no row, or an empty or null string, gives false.
			return s != null && s.length() > 0;
		}
		return false;
	}
}
