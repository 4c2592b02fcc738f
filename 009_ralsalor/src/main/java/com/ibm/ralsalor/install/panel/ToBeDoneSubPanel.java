/*
 * Placeholder sub-panel with the same layout as the no-settings sub-panel: a bold title, a spacer
 * row and a fixed placeholder text. Unlike that sub-panel, it ignores readOnly, disables no
 * control and defines no isSkippable of its own. setControlsData only calls verifyComplete, and
 * verifyControlsData returns the same string every time.
 */
package com.ibm.ralsalor.install.panel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Label;

public class ToBeDoneSubPanel extends AbstractSubPanel {
	
	private String title;
	
	public ToBeDoneSubPanel (AbstractPanel panel, String title) {
		super(panel);
		this.title = title;
	}

	public void createControls() {
		topContainer.setLayout(PanelUtil.createTopCompositeLayout());

		Label titleLabel = new Label(topContainer, SWT.NONE); 
		Font font = titleLabel.getFont ();
		// The derived bold Font must be disposed by hand, which is why the listener below ties its
		// lifetime to the title label.
		final Font newFont = new Font(font.getDevice (), font.getFontData()[0].getName(), font.getFontData()[0].getHeight() ,SWT.BOLD);
		titleLabel.setFont(newFont);
		titleLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				newFont.dispose();
			}
		});
		titleLabel.setText(title);

		new Label(topContainer, SWT.NONE); // Empty label

		Label curSelectionLabel = new Label(topContainer, SWT.NONE);
		curSelectionLabel.setText("TO BE DONE");
	}

	public void setControlsData() {
		verifyComplete();
	}
	
	protected String verifyControlsData() {
		return "OK_STATUS";
	} 
	protected void setControlsDisabled() {
	}
}
