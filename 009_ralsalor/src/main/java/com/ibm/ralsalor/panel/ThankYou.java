/*
 * Shows the final wizard page: a link that opens the administration guide through the operating
 * system, the guide's address as plain text, and a closing message. It collects no input, so it
 * marks itself complete as soon as its controls exist and does nothing on finish.
 */
package com.ibm.ralsalor.panel;

import com.ibm.cic.agent.ui.api.IAgentUI;
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.ralsalor.panel.internal.Messages;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ThankYou extends CustomPanel {

	private static final String ADMINISTRATION_GUIDE_LINK = "http://docs.example/admin/administration-guide.pdf";
	
	public ThankYou() {
		super(Messages.ThankYou);
	}
	
	public void createControl(Composite parent) {
		FormToolkit toolkit = getFormToolkit();

		Composite topContainer = toolkit.createComposite(parent);
		// This two-column layout is replaced by the one-column layout set in createPanelControls.
		topContainer.setLayout(new GridLayout(2, false));
		topContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createPanelControls(topContainer, toolkit);

		setControl(topContainer);
	}
	
	private void createPanelControls(Composite parent, FormToolkit toolkit) {
		// Create the layout for the 'main' composite
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		gridLayout.numColumns = 1;
		parent.setLayout(gridLayout);
		
		Label  blankLabel = new Label(parent, SWT.NONE);
		blankLabel.setText(" ");

		Link link1 = new Link(parent, SWT.NONE);
		link1.setText("We recommend you to download and read the <A>Administration Guide</A>, before starting using the product.");
		// Program.launch hands the address to whatever program the operating system has registered
		// for it.
		link1.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				org.eclipse.swt.program.Program.launch(ADMINISTRATION_GUIDE_LINK);
			}

		});
		
		// The address is repeated as plain text, so the reader can still see it if launching
		// fails.
		FriendlyMultilineLabel docLinkText = new FriendlyMultilineLabel(parent, SWT.NONE, "(" + "http://docs.example/admin/administration-guide.pdf"  + ")");

		Label  blankLabel2 = new Label(parent, SWT.NONE);
		blankLabel2.setText(" ");

		Label  blankLabel3 = new Label(parent, SWT.NONE);
		blankLabel3.setText("Thanks for installing IBM Ralsalor Server.");

		// Marked complete during creation because there is nothing for the user to fill in.
		setPageComplete(true);
	}
	
	@Override
	public IStatus performFinish(IProgressMonitor monitor) {
		return null;
	}

	/**
	 * The form toolkit comes from the agent UI adapter of the initialization data.
	 */
	@Override
	protected FormToolkit getFormToolkit() {
		IAdaptable adaptable = getInitializationData();
		IAgentUI agentUI = (IAgentUI) adaptable.getAdapter((IAgentUI.class));
		return agentUI.getFormToolkit();
	}


}
