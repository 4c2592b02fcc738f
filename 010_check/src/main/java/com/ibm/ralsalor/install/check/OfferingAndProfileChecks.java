/*
 * Decides whether the server offerings selected for install conflict with each other or with the
 * job's profile. evaluate gets the agent from the context and picks a path. While prerequisites
 * are checked, it fails when the selected install jobs carry two or more distinct server ids.
 * Otherwise it fails when they bring a server whose id differs from the one already in the
 * profile, and may warn about a non-64-bit profile. Messages go to a dialog when the thread owns
 * an SWT display, else to standard output.
 */
package com.ibm.ralsalor.install.check;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IMStatuses;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.ralsalor.install.check.dialogs.MessageDialog;
import com.ibm.ralsalor.install.check.dialogs.StyledMessageDialog;
import com.ibm.ralsalor.install.check.internal.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * The offering counter check.
 */
@SuppressWarnings("restriction")
public class OfferingAndProfileChecks implements ISelectionExpression {
	
	public IStatus evaluate(EvaluationContext context) {
		// The context is cast straight to IAdaptable; the agent, the current job and all selected
		// jobs are then obtained from it by adapter lookup.
		IAdaptable adaptable = (IAdaptable)context;
		
		IAgent agent = (IAgent)adaptable.getAdapter(IAgent.class);

		if (agent.isCheckingPrerequisites()) {
			return performPrerequisiteCheck(adaptable, agent);
		}
		else {
			return performApplicabilityCheck(adaptable, agent);
		}
	}
	
	/**
	 * Only install jobs are checked. It fails when the jobs selected for install bring two or more
	 * distinct Ralsalor server offerings. The first two are named in the message.
	 */
	private IStatus performPrerequisiteCheck(IAdaptable adaptable, IAgent agent) {
		IAgentJob job = (IAgentJob)adaptable.getAdapter(IAgentJob.class);

		if (!job.isInstall()) {
			return Status.OK_STATUS;
		}

		// A null job array counts as no selection, so the check passes.
		IAgentJob[] jobs = (IAgentJob[])adaptable.getAdapter(IAgentJob[].class);

		List<IOffering> toBeInstalledTwins = new ArrayList<IOffering>();
		if (jobs != null) {
			for (IAgentJob otherJob : jobs) {
				// indexOfById keeps one entry per id: jobs installing mfee, mfee and wce give
				// [mfee, wce], size 2, so the check fails; one server selected twice passes.
				if (otherJob.isInstall() && otherJob.getOffering() != null && isRalsalorServer(otherJob.getOffering()) && indexOfById(toBeInstalledTwins, otherJob.getOffering()) < 0) {
					toBeInstalledTwins.add(otherJob.getOffering());
				}
			}
		}

		if (toBeInstalledTwins.size() > 1) {
			String shortDescription = Messages.CONFLICT_AMONG_SELECTED_TITLE;
			String longExplanation = MessageFormat.format(Messages.CONFLICT_AMONG_SELECTED_DESCRIPTION, (Object[])new String[] {
					toBeInstalledTwins.get(0).getName(),
					toBeInstalledTwins.get(1).getName()
				});
			String suggestion = Messages.CONFLICT_AMONG_SELECTED_SUGGESTION;

			// Shares its message id with the installed-conflict error, but passes 1 where that one
			// passes 2, and shows no dialog here.
			return IMStatuses.ERROR.get("FWLIN0101E", longExplanation, suggestion, 1, shortDescription); //$NON-NLS-1$
		}

		return Status.OK_STATUS;
	}

	/**
	 * Only the conflict returns an error; the 64-bit warning is shown but the result stays OK.
	 */
	private IStatus performApplicabilityCheck(IAdaptable adaptable, IAgent agent) {
		IAgentJob job = (IAgentJob)adaptable.getAdapter(IAgentJob.class);

		if (!job.isInstall()) {
			return Status.OK_STATUS;
		}

		IProfile profile = job.getAssociatedProfile();

		IOffering[] installedOfferings = profile.getInstalledOfferings();
		IAgentJob[] jobs = (IAgentJob[])adaptable.getAdapter(IAgentJob[].class);

		// Only the first server found in the profile is used as the reference.
		IOffering installedTwin = null;
		if (installedOfferings != null) {
			for (IOffering offering : installedOfferings) {
				if (isRalsalorServer(offering)) {
					installedTwin = offering;
					break;
				}
			}
		}

		if (installedTwin != null) {
			List<IOffering> toBeInstalledTwins = new ArrayList<IOffering>();
			if (jobs != null) {
				for (IAgentJob otherJob : jobs) {
					// Example: the profile holds wee and the jobs install wee and mfce; wee
					// matches the installed id and is skipped, giving [mfce], so the error names
					// mfce and wee.
					if (otherJob.isInstall() && otherJob.getOffering() != null && isRalsalorServer(otherJob.getOffering()) && !equalIds(otherJob.getOffering(), installedTwin)) {
						toBeInstalledTwins.add(otherJob.getOffering());
					}
				}
			}

			if (toBeInstalledTwins.size() > 0) {
				String id = "FWLIN0101E"; //$NON-NLS-1$
				String shortDescription = Messages.CONFLICT_WITH_INSTALLED_TITLE;
				String longExplanationFormat = Messages.CONFLICT_WITH_INSTALLED_DESCRIPTION;
				String[] arguments = new String[] {
					toBeInstalledTwins.get(0).getName(),
					installedTwin.getName()
				};
				String longExplanation = MessageFormat.format(longExplanationFormat, (Object[])arguments);
				String suggestion = Messages.CONFLICT_WITH_INSTALLED_SUGGESTION;

				IStatus status = IMStatuses.ERROR.get(id, longExplanation, suggestion, 2, shortDescription);

				// Dialog open blocks until dismissed, so the status is returned only after the
				// user has seen it.
				if (canUseSWT()) {
					// The format is filled with the literal markers <0> and <1> instead of the
					// names; the names travel separately in arguments with SWT.BOLD as their font
					// style.
					StyledMessageDialog.openError(null, shortDescription, shortDescription + "\n\n" + //$NON-NLS-1$
							MessageFormat.format(longExplanationFormat, "<0>", "<1>") + "\n\n" + //$NON-NLS-1$ //$NON-NLS-2$
							suggestion, arguments, SWT.BOLD);
				}
				else {
					System.out.println(id + ": " + shortDescription + "\n" +longExplanation + "\n" + suggestion); //$NON-NLS-1$ //$NON-NLS-2$
				}

				return status;
			}
		}
		
		if (job.getOffering() != null && isRalsalorServer(job.getOffering()) && !profile.is64bit()) {
			String shortDescription = Messages.WARNING_NOT_64BIT_TITLE;
			String longExplanationFormat = Messages.WARNING_NOT_64BIT_DESCRIPTION; 
			String[] arguments = new String[] {
				job.getOffering().getName()
			};
			String longExplanation = MessageFormat.format(longExplanationFormat, (Object[])arguments);
			// Only a definite FALSE from Util.is64bitOS picks the machine suggestion; TRUE or an
			// undetermined null picks the profile suggestion.
			String suggestion = (!Boolean.FALSE.equals(Util.is64bitOS())) ? Messages.WARNING_NOT_64BIT_SUGGESTION_64BIT_PROFILE : Messages.WARNING_NOT_64BIT_SUGGESTION_64BIT_MACHINE;

			if (canUseSWT()) {
				MessageDialog.openWarning(null, shortDescription, shortDescription + "\n\n" + //$NON-NLS-1$
						longExplanation + "\n\n" + //$NON-NLS-1$
						suggestion);
			}
			else {
				System.out.println(shortDescription + "\n" + longExplanation + "\n" + suggestion); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		return Status.OK_STATUS;
	}
	
	/**
	 * The offering counts as a Ralsalor server only if its identity id is one of these four.
	 */
	private static boolean isRalsalorServer(IOffering offering) {
		String id = offering.getIdentity().getId();
		
		// The literals are on the left, so a null id gives false instead of throwing.
		return 
			"com.ibm.imp.mfee".equals(id) || //$NON-NLS-1$
			"com.ibm.imp.mfce".equals(id) || //$NON-NLS-1$
			"com.ibm.imp.wee".equals(id) || //$NON-NLS-1$
			"com.ibm.imp.wce".equals(id); //$NON-NLS-1$
	}

	/**
	 * Linear search giving the first position with the same id, or -1 when absent.
	 */
	private static int indexOfById(List<IOffering> list, IOffering offering) {
		for (int i = 0; i < list.size(); i++) {
			if (equalIds(list.get(i), offering)) {
				return i;
			}
		}
		
		return -1;
	}
	
	private static boolean equalIds(IOffering offering1, IOffering offering2) {
		// Offerings match on identity id alone, and the first offering's id must not be null.
		return offering1.getIdentity().getId().equals(offering2.getIdentity().getId());
	}
	
	private static boolean canUseSWT() {
		// Display.getCurrent is non-null only on a thread that owns a display, so dialogs open
		// only from the UI thread.
		if (Display.getCurrent() != null) {
			return true;
		}
		return false;
	}
}
