/*
 * Final installer page that thanks the user. createControl gets the form toolkit from the agent
 * UI. It builds a top container that fills its parent, lets createPanelControls populate it, and
 * then registers it as the page control. The content is one column: a blank label, a wrapping
 * documentation link, another blank label and a wrapping thank-you text. The page then clears its
 * message and marks itself complete.
 */
package com.ibm.ralsalor.install.panel;

import com.ibm.cic.agent.ui.api.IAgentUI;
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.ralsalor.install.common.Messages;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ThankYouPanel extends CustomPanel {
	
	public ThankYouPanel() {
		super(Messages.ThankYouPanel_Name);
	}

	@Override
	public void createControl(Composite parent) {
		final FormToolkit toolkit = getFormToolkit();
		// The composite from createTopComposite takes its default width from the parent's client
		// area only when the parent uses a StackLayout. Otherwise it logs to stderr and falls back
		// to 500 pixels.
		Composite topContainer = PanelUtil.createTopComposite(toolkit, parent);
		topContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createPanelControls(topContainer, toolkit);
		setControl(topContainer);
	}
	
	private void createPanelControls(Composite topContainer, FormToolkit toolkit) {
		topContainer.setLayout(PanelUtil.createTopCompositeLayout());
		
		Label ergonomicsLabel = new Label(topContainer, SWT.NONE);
		ergonomicsLabel.setText(""); //$NON-NLS-1$
		
		Link link = new Link(topContainer, /* multiline */ SWT.WRAP);
		link.setText(Messages.ThankYouPanel_see_the_documentation);
		// Selecting the link opens the URL in the user's browser. A hover tooltip shows the URL,
		// and clicking the tooltip copies it to the clipboard.
		PanelUtil.addHyperlinkBehaviour(link, "http://docs.example/infocenter/server-admin.html"); //$NON-NLS-1$
		
		Label ergonomicsLabel2 = new Label(topContainer, SWT.NONE);
		ergonomicsLabel2.setText(""); //$NON-NLS-1$	
		
		Label label = new Label(topContainer, /* multiline */ SWT.WRAP);
		// The product name is substituted into the pattern by MessageFormat, so quotes and braces
		// in the message text follow MessageFormat escaping rules.
		label.setText(MessageFormat.format(Messages.ThankYouPanel_thanks_for_installing_FMT, "Example Server")); 
		
		setMessage("", IMessageProvider.NONE);	
		setPageComplete(true);
	}
	
	protected FormToolkit getFormToolkit() {
		IAgentUI agentUI = getCustomPanelData().getAgentUI(); 
		return agentUI.getFormToolkit();
	}

	@Override
	public IStatus performFinish(IProgressMonitor monitor) {
		return null;
	}
}
