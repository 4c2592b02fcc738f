/*
 * Placeholder sub-panel showing a bold title passed to the constructor and a fixed notice. It has
 * no inputs, so validation always returns "OK_STATUS" and disabling does nothing.
 */
package com.ibm.ralsalor.panel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;

public class ToBeDoneSubPanel extends AbstractSubPanel {
	private String title;
	public ToBeDoneSubPanel(AbstractPropertiesPanel abstractPanel, String title) {
		super(abstractPanel);
		this.title = title;
	}

	public void createControls() {
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		topContainer.setLayout(layout);
		
		Label label = new Label(topContainer, SWT.NONE);
		Font font = label.getFont();
		// The bold font is released by the dispose listener when the label is disposed.
		final Font newFont = new Font(font.getDevice(), font.getFontData()[0].getName(),font.getFontData()[0].getHeight(), SWT.BOLD);
		label.setFont(newFont);
		label.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				newFont.dispose();
			}
		});
		label.setText(title);
		
		Label label1 = new Label(topContainer, SWT.NONE);
		
		Label label2 = new Label(topContainer, SWT.NONE);
		label2.setText("TO BE DONE");
	}
	
	public void setControlsData() {
		// There is no data to load, so this only triggers the inherited completeness check.
		verifyComplete();
	}

	protected String verifyControlsData() {
			return "OK_STATUS";
	}
	
	protected void setControlsDisabled() {
	}

}
