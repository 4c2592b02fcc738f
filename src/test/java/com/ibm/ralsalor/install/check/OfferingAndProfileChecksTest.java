/*
 * Checks the host's selection check by giving it an evaluation context that holds the agent, the
 * job being judged and every selected job, then reading the status it returns. Two different
 * server offerings selected together give an error. So does a profile that already holds a
 * different server offering, and in both cases the message names the offering being installed
 * first. A profile without the 64-bit flag only brings up a warning dialog, and the status stays
 * OK. Each test arms dialog capture before the evaluation that shows the dialog.
 */
package com.ibm.ralsalor.install.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression.EvaluationContext;
import com.ibm.ralsalor.install.check.internal.Messages;
import com.ibm.ralsalor.install.panel.Ui;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Version;

/** The host's selection check, as the host calls it (on its UI thread). */
class OfferingAndProfileChecksTest {

	/**
	 * Two offerings with different ids and the same version; the check treats them as mutually
	 * exclusive server offerings.
	 */
	private static final IOffering SERVER = new IOffering("com.ibm.imp.mfee", "Ralsalor Server", new Version(6, 0, 0));
	private static final IOffering CONSOLE = new IOffering("com.ibm.imp.wce", "Ralsalor Console", new Version(6, 0, 0));

	/**
	 * The context is keyed by class. The varargs array goes in under IAgentJob[].class, so the
	 * check sees the whole selection, while the job argument is the one it judges.
	 */
	private static IStatus evaluate(IAgent agent, IAgentJob job, IAgentJob... all) {
		EvaluationContext context = new EvaluationContext();
		context.put(IAgent.class, agent);
		context.put(IAgentJob.class, job);
		context.put(IAgentJob[].class, all);
		return new OfferingAndProfileChecks().evaluate(context);
	}

	@Test
	void twoServerOfferingsSelectedTogetherConflict() {
		IProfile profile = new IProfile("p", "/opt/p", new IOffering[0], true);
		IAgent agent = new IAgent(profile);
		agent.setCheckingPrerequisites(true);
		IAgentJob server = new IAgentJob(IAgentJob.Kind.INSTALL, SERVER, profile);
		IAgentJob console = new IAgentJob(IAgentJob.Kind.INSTALL, CONSOLE, profile);
		// The server job is both the judged job and a member of the selection, so the only other
		// offering in the selection is the console.
		IStatus status = evaluate(agent, server, server, console);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage().contains(MessageFormat.format(Messages.CONFLICT_AMONG_SELECTED_DESCRIPTION, "Ralsalor Server", "Ralsalor Console")));
		// The same offering twice is one offering.
		assertTrue(evaluate(agent, server, server, server).isOK());
	}

	@Test
	void profileHoldingAnotherServerOfferingConflicts() {
		IProfile profile = new IProfile("p", "/opt/p", new IOffering[] { CONSOLE }, true);
		IAgentJob job = new IAgentJob(IAgentJob.Kind.INSTALL, SERVER, profile);
		// Capture is armed before evaluate, because the check shows its dialog during the call.
		// Element 0 of the returned list is the dialog title.
		List<String> dialog = Ui.closeNextDialog();
		IStatus status = evaluate(new IAgent(profile), job, job);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage().contains(MessageFormat.format(Messages.CONFLICT_WITH_INSTALLED_DESCRIPTION, "Ralsalor Server", "Ralsalor Console")));
		assertEquals(Messages.CONFLICT_WITH_INSTALLED_TITLE, dialog.get(0));

		// The profile already holds the very offering being installed, which counts as an update
		// and not as a conflict.
		IProfile same = new IProfile("p", "/opt/p", new IOffering[] { SERVER }, true);
		IAgentJob update = new IAgentJob(IAgentJob.Kind.INSTALL, SERVER, same);
		assertTrue(evaluate(new IAgent(same), update, update).isOK());
	}

	@Test
	void thirtyTwoBitProfileOnlyWarns() {
		// The last constructor argument is false here and true in the other tests; it is what
		// marks this profile as not 64-bit.
		IProfile profile = new IProfile("p", "/opt/p", new IOffering[0], false);
		IAgentJob job = new IAgentJob(IAgentJob.Kind.INSTALL, SERVER, profile);
		List<String> dialog = Ui.closeNextDialog();
		assertTrue(evaluate(new IAgent(profile), job, job).isOK());
		assertEquals(Messages.WARNING_NOT_64BIT_TITLE, dialog.get(0));
		// The lines are joined so the suggestion is found in any line of the dialog, not only in a
		// chosen one.
		assertTrue(String.join("\n", dialog).contains(Messages.WARNING_NOT_64BIT_SUGGESTION_64BIT_PROFILE));
	}
}
