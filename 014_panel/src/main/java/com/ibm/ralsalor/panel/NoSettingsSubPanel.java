/*
 * Shows a bold title and a one-line message saying the given server type has no settings, and
 * treats the page as complete at once. verifyControlsData always returns "OK_STATUS", and
 * setControlsDisabled has nothing to disable.
 */
package com.ibm.ralsalor.panel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;

public class NoSettingsSubPanel extends AbstractSubPanel
{
	private String title;
	private String serverType;
	
	public NoSettingsSubPanel(AbstractPropertiesPanel propertiesPanel, String title, String serverType) 
	{
		super(propertiesPanel);
		
		this.title = title;
		this.serverType = serverType;
	}

	public void createControls() 
	{
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		topContainer.setLayout(layout);
		
		Label title = new Label(topContainer,SWT.NONE);
		Font font = title.getFont(); 
		// Bold copy of the label font, which the dispose listener below frees together with the
		// title label.
		final Font newFont = new Font(font.getDevice(), font.getFontData()[0].getName(),font.getFontData()[0].getHeight(), SWT.BOLD); 
		title.setFont(newFont);
		title.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				newFont.dispose();
			}
		});
		title.setText(this.title);

		new Label(topContainer,SWT.NONE);
		
		Label msgLabel = new Label(topContainer,SWT.NONE);
		msgLabel.setText("No settings for this type of " + this.serverType + ".");
	}
	
	/**
	 * There are no values to load, so this only triggers the completeness check.
	 */
	public void setControlsData()
	{
		verifyComplete();
	}

	public String verifyControlsData()
	{
		return "OK_STATUS";
	}

	public void setControlsDisabled()
	{
	}
}
