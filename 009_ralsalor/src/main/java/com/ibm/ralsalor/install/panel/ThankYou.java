/*
 * Builds the closing panel of the installer wizard, which only shows information. createControl
 * takes the form toolkit from the agent UI, creates the top composite and has createPanelControls
 * fill it with spacers, a documentation link and a thank-you label. It then hands the composite to
 * the wizard as the panel's control. The panel clears its message and marks itself complete, so
 * the user can finish without entering anything.
 */
package com.ibm.ralsalor.install.panel;

import com.ibm.cic.agent.ui.api.IAgentUI;
import com.ibm.cic.agent.ui.extensions.CustomPanel;
import com.ibm.ralsalor.install.common.internal.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Thank you panel.
 */
public class ThankYou extends CustomPanel {

  /** Constructor. */
  public ThankYou() {    
    // The panel title comes from the Messages bundle field, which the NLS static initializer
    // fills.
    super(Messages.ThankYou);
  }


  /** @see CustomPanel#createControl(Composite) */
  public void createControl(Composite parent) { 
    FormToolkit toolkit = getFormToolkit();   
    Composite topContainer = PanelUtil.createTopComposite(toolkit, parent);    
    topContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    
    createPanelControls(topContainer, toolkit);    
    
    setControl(topContainer);
  }
    

  /** Creates the swt controls. */
  private void createPanelControls(Composite topContainer, FormToolkit toolkit) {
    topContainer.setLayout(PanelUtil.createTopCompositeLayout());
    
    // Empty line
    Label spacer = new Label(topContainer, SWT.NONE);
    spacer.setText(""); //$NON-NLS-1$

    Link adminLink = new Link(topContainer, SWT.WRAP);
    // Only the text between the A tags is clickable; the next call gives the link its target.
    adminLink.setText("Before you start using the product, see the documentation on how to <A>administer Ralsalor Server</A>."); //$NON-NLS-1$
    PanelUtil.addHyperlinkBehaviour(adminLink, "http://docs.example/help/topics/server_admin.html"); //$NON-NLS-1$
    
    Label spacer2 = new Label(topContainer, SWT.NONE);
    spacer2.setText(""); //$NON-NLS-1$
    
    Label label = new Label(topContainer, SWT.WRAP);
    label.setText("Thanks for installing IBM Ralsalor Server."); //$NON-NLS-1$
        
    // Clear default message
    setMessage("", IMessageProvider.NONE); //$NON-NLS-1$
    // Set to complete at once, because nothing on this panel asks for input.
    setPageComplete(true);
  }
  
  
  /** Returns the toolkit to be used for rendering this panel's controls. */
  protected FormToolkit getFormToolkit() {
    // Relies on the custom panel data being set before createControl runs.
    IAgentUI ui = getCustomPanelData().getAgentUI();
    return ui.getFormToolkit();
  }


  /** @see CustomPanel#performFinish(IProgressMonitor) */
  public IStatus performFinish(IProgressMonitor progressMonitor) {
    // The panel has no finish work, so it returns no status.
    return null;
  }

}
