/*
 * Sub-panel that shows a bold title, a blank spacer row and a message saying there is nothing to
 * configure. createControls builds these labels in the inherited topContainer. setControlsData
 * uses noSettingsLabel, so it must run after createControls; it greys the message out when
 * readOnly and then calls verifyComplete. The panel always reports itself skippable.
 */
package com.ibm.ralsalor.install.panel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Label;

public class NoSettingsSubPanel extends AbstractSubPanel {
	
	private String title;
	private String noSettingsMessage;
	
	private Label noSettingsLabel;
	
	public NoSettingsSubPanel (AbstractPanel panel, String title, String noSettingsMessage) {
		super(panel);
		this.title = title;
		this.noSettingsMessage = noSettingsMessage;
	}

	public void createControls() {
		topContainer.setLayout(PanelUtil.createTopCompositeLayout());

		Label titleLabel = new Label(topContainer, SWT.NONE); 
		Font font = titleLabel.getFont ();
		// Builds a bold copy of the label's first FontData entry, keeping its name and height. The
		// Font holds an OS resource, so the dispose listener below frees it together with the
		// label.
		final Font newFont = new Font(font.getDevice (), font.getFontData()[0].getName(), font.getFontData()[0].getHeight() ,SWT.BOLD);
		titleLabel.setFont(newFont);
		titleLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				newFont.dispose();
			}
		});
		titleLabel.setText(title);

		new Label(topContainer, SWT.NONE); // Empty label

		noSettingsLabel = new Label(topContainer, SWT.NONE);
		noSettingsLabel.setText(noSettingsMessage);
	}

	public void setControlsData() {
		if (readOnly) {
			setControlsDisabled();
		}		
		verifyComplete();
	}
	
	/**
	 * Returns the same string on every call, so no input ever blocks completion.
	 */
	public String verifyControlsData() {
		return "OK_STATUS";
	} 
	public void setControlsDisabled() {
		noSettingsLabel.setEnabled(false);
	}

	public boolean isSkippable() { return true; }
}
