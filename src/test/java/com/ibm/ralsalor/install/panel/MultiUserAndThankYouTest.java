/*
 * Drives the multi-user panel and the thank-you page on their own, each launched from the default
 * panel set by its index. The multi-user test checks that user and group names are looked up on
 * the host, so it expects a user named nobody and a group named adm to exist. It also checks that
 * the user and the group2 profile keys are mutually exclusive. Each test keeps its launcher in a
 * field so the cleanup closes the dialog even when an assertion stops the test early.
 */
package com.ibm.ralsalor.install.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.launcher.PanelLauncher;
import com.ibm.ralsalor.install.common.Messages;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Combo;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The multi-user panel (run as root, as the installer is) and the thank-you page. */
class MultiUserAndThankYouTest {

	/**
	 * Set by each test before its first assertion, so close() can dispose the dialog whatever
	 * happens afterwards.
	 */
	private PanelLauncher launcher;

	@AfterEach
	void close() {
		Ui.close(launcher);
	}

	@Test
	void multiUserChecksUserAndGroupWithTheSystem() throws Exception {
		// Only the panel at index 6 is added, so it is the current page that Ui.page and
		// Ui.message read.
		launcher = Ui.launch(PanelLauncher.DEFAULT_PANELS[6]);
		Combo user = Ui.after(launcher, Messages.MultiUserPanel_enter_user_name, Combo.class);
		user.setText("nosuchuser");
		// No pump runs between setText and this read, so the unknown-user message must already be
		// set while the text change is handled.
		assertEquals(Messages.MultiUserUtil_VE_invalid_unix_user_name, Ui.message(launcher));
		assertFalse(Ui.page(launcher).isPageComplete());
		user.setText("nobody");
		assertTrue(Ui.page(launcher).isPageComplete());
		// In single-user mode the user key holds the name and group2 is the empty string, not
		// null.
		assertEquals("nobody", Ui.userData(launcher, "user.writable.data.user"));
		assertEquals("", Ui.userData(launcher, "user.writable.data.group2"));

		// Choosing multiple users swaps the keys: group2 takes the group and the user key is
		// emptied to "", as the assertions after it show.
		Ui.select(Ui.button(launcher, Messages.MultiUserPanel_multiple_users));
		Combo group = Ui.after(launcher, Messages.MultiUserPanel_enter_user_group, Combo.class);
		group.setText("nosuchgroup");
		assertEquals(Messages.MultiUserUtil_VE_invalid_unix_group_name, Ui.message(launcher));
		group.setText("adm");
		assertTrue(Ui.page(launcher).isPageComplete());
		assertEquals("adm", Ui.userData(launcher, "user.writable.data.group2"));
		assertEquals("", Ui.userData(launcher, "user.writable.data.user"));
	}

	@Test
	void thankYouPageLinksTheDocumentationAndFinishes() throws Exception {
		launcher = Ui.launch(PanelLauncher.DEFAULT_PANELS[7]);
		assertTrue(Ui.shows(launcher, Messages.ThankYouPanel_see_the_documentation));
		// The documentation text must keep an <A>…</A> pair so that the Link widget on the page
		// renders a clickable part.
		assertTrue(Messages.ThankYouPanel_see_the_documentation.matches(".*<A>.+</A>.*"));
		assertTrue(Ui.shows(launcher, MessageFormat.format(Messages.ThankYouPanel_thanks_for_installing_FMT, "Example Server")));
		assertNull(Ui.page(launcher).getErrorMessage());

		Ui.click(launcher, IDialogConstants.FINISH_ID);
		// Finish closes the dialog with OK even though the status below is an error, so the return
		// code and the launcher's status are checked separately.
		assertEquals(Window.OK, launcher.getDialog().getReturnCode());
		// Nothing was chosen: the host's check after the panels names the first missing setting.
		assertEquals(IStatus.ERROR, launcher.getStatus().getSeverity());
		assertEquals(MessageFormat.format(Messages.MainValidator_parameter_not_specified_FMT, "user.appserver.selection"), launcher.getStatus().getMessage());
	}
}
