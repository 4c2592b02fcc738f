/*
 * Final wizard page that shows a link opening the administration guide, the guide's address as
 * text, and a closing message. It marks itself complete as soon as its controls are built.
 * createControl gets the form toolkit from the agent UI, builds the container and hands it to
 * createPanelControls.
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
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ThankYou extends CustomPanel {
	
	public ThankYou() {
		super(Messages.ThankYou);
	}
	
	@Override
	public void createControl(Composite parent) {
        FormToolkit toolkit = getFormToolkit();
		Composite topContainer = toolkit.createComposite(parent);
		// This two-column layout is replaced by the one-column layout that createPanelControls
		// sets on the same composite.
		GridLayout gridLayout = new GridLayout(2, false);
		topContainer.setLayout(gridLayout );
		topContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createPanelControls(topContainer, toolkit);
		// Registers the container as this page's control.
		setControl(topContainer);
	}
	
	private void createPanelControls(Composite parent, FormToolkit toolkit) {
		
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		parent.setLayout(layout);
		
		// Labels holding a single space serve as blank spacer rows.
		Label label1 = new Label(parent, SWT.NONE);
		label1.setText(" ");
		
		Link adminGuideLink = new Link(parent, SWT.NONE);
		adminGuideLink.setText("We recommend you to download and read the <A>Administration Guide</A>, before starting using the product.");
		// Program.launch hands the address to the platform's default handler for it, normally a
		// browser.
		adminGuideLink.addListener (SWT.Selection, new Listener () {
		    public void handleEvent(Event event) {
		    	Program.launch("http://public.dhe.ibm.com/ibmdl/export/pub/software/mobile-solutions/ralsalor/docs/wl_5_0_admin.pdf");
		    }
		});		
		FriendlyMultilineLabel adminLinkText = new FriendlyMultilineLabel(parent, SWT.NONE);
		adminLinkText.init("(http://public.dhe.ibm.com/ibmdl/export/pub/software/mobile-solutions/ralsalor/docs/wl_5_0_admin.pdf)");
		
        Label label3 = new Label(parent, SWT.NONE);
		label3.setText(" ");
		
		Label label4 = new Label(parent, SWT.NONE);
		label4.setText("Thanks for installing IBM Ralsalor Server.");
		
		// The page takes no input, so it reports itself complete at once.
		setPageComplete(true);
        
	}
	
	protected FormToolkit getFormToolkit() {
        IAdaptable initData = getInitializationData();
        // The IAgentUI comes from the adapter on the initialization data. No null check is made,
        // so that data must be present before createControl runs.
        IAgentUI agentUI = (IAgentUI) initData.getAdapter(IAgentUI.class);
        return agentUI.getFormToolkit();
	}



	public IStatus performFinish(IProgressMonitor monitor) {
		return null;
	}	
	
}
