package com.ibm.ralsalor.install.panel;

import com.ibm.ralsalor.install.panel.widgets.FriendlyMultilineLabel;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Static helpers for building and laying out installer panels. The class cannot be instantiated.
 */
public class PanelUtil  {
	private PanelUtil(){}
	
	/**
	 * Removes all children of the specified composite.
	 * 
	 * @param composite
	 *            The composite whose children are to be removed.
	 */
	public static void removeCompositeChildren(final Composite composite) {
		removeCompositeChildren(composite, 0);
	}

	/**
	 * Removes sub set of children from the specified composite.
	 * 
	 * @param composite
	 *            The composite whose children are to be removed.
	 * @param startIndex
	 *            The index of the first child to be removed.
	 */
	public static void removeCompositeChildren(final Composite composite, int startIndex) {
		// The array is fetched once, so disposing children inside the loop does not shift the
		// indices. A startIndex at or past the child count removes nothing.
		Control[] children = composite.getChildren();
		for (int i = startIndex; i < children.length; ++i) {
			children[i].dispose();
		}
	}
	
	/**
	 * Disposes children from startIndex up to, but not including, stop. If stop is null, or is not
	 * found after startIndex, everything to the end is removed.
	 */
	public static void removeCompositeChildren(final Composite composite, int startIndex, Control stop) {
		Control[] children = composite.getChildren();
		for (int i = startIndex; i < children.length; ++i) {
			Control child = children[i];
			if (child == stop) {
				break;
			}
			child.dispose();
		}
	}
	
	/**
	 * Deselect all children of the specified composite.
	 * 
	 * @param composite
	 *            The composite whose children are to be deselected.
	 */
	public static void deselectAllChildren(final Composite composite) {
		Control[] children = composite.getChildren();
		for (int i = 0; i < children.length; ++i) {
			// Only direct children that are buttons are cleared. Other controls and nested
			// composites are not touched.
			if (children[i] instanceof Button) {
				Button btn = (Button)children[i];
				btn.setSelection(false);
			}
		}
	}		
	/**
	 * Enables/Disables all children of the specified composite.
	 * 
	 * @param composite
	 *            The composite whose children are to be enable/disable.
	 * @param value
	 *            a boolean that indicates the receiver's state
	 */
	public static void enableAllChildren(final Composite composite, boolean value) {
		// Not recursive: only direct children get the new state.
		Control[] children = composite.getChildren();
		for (int i = 0; i < children.length; ++i) {
			children[i].setEnabled(value);
		}
	}	
	/**
	 * True only if every field has non-empty text. Whitespace counts as set, and an empty array
	 * returns true.
	 */
	public static boolean isFieldsSetted(Text[] fields )
	{
		for(Text fld:fields){
			if(fld.getText().isEmpty())
				return false;
		}
		
		return true;
	}
	/**
	 * Creates a <code>GridLayout</code> with no margins.
	 * 
	 * @param columns
	 *            the number of columns of the layout.
	 * @return An empty <code>GridLayout</code>.
	 */
	public static GridLayout createRowGridLayout(int columns) {
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = columns;
		return gridLayout;
	}

	/**
	 * Creates a grid data for a composite in a vertical container in a form.
	 * 
	 * @param verticalAlignment GridData.FILL, GridData.BEGINNING
	 * @return an initialized {@link GridData}.
	 */
	public static GridData createVBoxGridData(int verticalAlignment) {
		GridData gridData = new GridData();
		gridData.verticalAlignment = verticalAlignment;
		// Vertical space is grabbed only for FILL, so BEGINNING rows keep their preferred height.
		if(verticalAlignment == GridData.FILL) {
			gridData.grabExcessVerticalSpace = true;
		}
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		return gridData;
	}
	/**
	 * Creates a grid data for a composite in a Horizontal container in a form.
	 * 
	 * @param value <code>true</code> to fill horizontally, <code>false</code> to align at the beginning
	 * @return an initialized {@link GridData}.
	 */
	public static GridData createHBoxGridData(boolean value) {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = value ? GridData.FILL : GridData.BEGINNING ;
		if(value) {
			gridData.grabExcessHorizontalSpace = true;
		}
		return gridData;
	}	
	
	/**
	 * Align a group of compositions in a vertical line set to the same minimum
	 * with.
	 * @param matrices
	 *            The list of parent composites in which each element is a grid
	 *            layout for a form.
	 * @param column
	 *            The zero-based index of the columns to align
	 * @param minimumWidth
	 *            The minimum width of the all columns
	 */
	public static void ensureMinimumGridColumnWidth(Composite[] matrices, int column, int minimumWidth) {
		// Perform some validation first
		for (Composite matrix : matrices) {
			// Every matrix is checked before any is changed, so a bad argument leaves all layouts
			// untouched.
			if (!(matrix.getLayout() instanceof GridLayout)) {
				throw new IllegalArgumentException("matrix does not have a GridLayout");
			}
			GridLayout layout = (GridLayout) matrix.getLayout();
			int numColumns = layout.numColumns;
			if (column < 0 || column >= numColumns) {
				throw new IllegalArgumentException("column number out of range");
			}
		}
		// Find the width of the widest column.
		int width = minimumWidth;
		for (Composite matrix : matrices) {
			Control[] children = matrix.getChildren();
			GridLayout layout = (GridLayout) matrix.getLayout();
			int numColumns = layout.numColumns;
			// Children fill the grid row by row, so one column's cells sit at indices column,
			// column+numColumns, and so on. With 3 columns and column 1, that is 1, 4, 7. Cells
			// spanning several columns break this pattern.
			for (int j = column; j < children.length; j += numColumns) {
				Control child = children[j];
				if (child instanceof Label) {
					// Only labels that do not wrap are measured
					if ((child.getStyle() & SWT.WRAP) == 0) {
						// Only non-wrapping labels set the width. Other cells in the column are
						// widened but not measured.
						int w = child.computeSize(-1, -1).x;
						if (width < w) {
							width = w;
						}
					}
				}
			}
		}

		// width is at most 0 only when minimumWidth is at most 0 and no measured label is wider.
		// In that case nothing is changed.
		if (width > 0) {
			// Set all cells in the designated column to have the width
			// calculated above.
			for (Composite matrix : matrices) {
				Control[] children = matrix.getChildren();
				GridLayout layout = (GridLayout) matrix.getLayout();
				int numColumns = layout.numColumns;
				for (int j = column; j < children.length; j += numColumns) {
					Control child = children[j];
					GridData gridData;
					if (child.getLayoutData() instanceof GridData) {
						gridData = (GridData) child.getLayoutData();
						// Hints are only raised, never lowered. The widened data is a new object,
						// so the original, which other controls may share, stays unchanged.
						if (gridData.widthHint < width) {
							GridData copy = new GridData();
							copy.verticalAlignment = gridData.verticalAlignment;
							copy.horizontalAlignment = gridData.horizontalAlignment;
							copy.widthHint = width;
							copy.heightHint = gridData.heightHint;
							copy.horizontalIndent = gridData.horizontalIndent;
							copy.verticalIndent = gridData.verticalIndent;
							copy.horizontalSpan = gridData.horizontalSpan;
							copy.verticalSpan = gridData.verticalSpan;
							copy.grabExcessHorizontalSpace = gridData.grabExcessHorizontalSpace;
							copy.grabExcessVerticalSpace = gridData.grabExcessVerticalSpace;
							copy.minimumWidth = gridData.minimumWidth;
							copy.minimumHeight = gridData.minimumHeight;
							copy.exclude = gridData.exclude;
							gridData = copy;
						}
					} else {
						// A control without GridData gets a default one with only the width hint.
						// Any other kind of layout data is replaced.
						gridData = new GridData();
						gridData.widthHint = width;
					}
					child.setLayoutData(gridData);
				}
			}
		}
	}


	/**
	 * Creates a composite to be used as the topmost container in each page in the form.
	 * 
	 * @param toolkit to adapt the composite
	 * @param parent parent composite
	 * @return Composite 
	 */
	public static Composite createTopComposite(FormToolkit toolkit, Composite parent) {
		// When no width hint is given, the parent's client width is used. Wrapping content then
		// wraps to the visible page instead of stretching to one long line. Without a StackLayout
		// parent, the width falls back to 500 and a note goes to stderr.
		Composite topContainer = new Composite(parent, SWT.NONE) {
			@Override
			public Point computeSize(int wHint, int hHint, boolean changed) {
				if (wHint == SWT.DEFAULT) {
					if (getParent().getLayout() instanceof StackLayout) {
						wHint = getParent().getClientArea().width;
					} else {
						System.err.println(new StringBuilder("PanelUtil expected a StackLayout, found ").append(getParent().getLayout()).toString());
						wHint = 500;
					}
				}
				return super.computeSize(wHint, hHint, changed);
			}
		};
		toolkit.adapt(topContainer);
		return topContainer;
	}

	/**
	 * Creates a container with table layout.
	 * 
	 * @return TableWrapLayout
	 */
	public static TableWrapLayout createTopCompositeLayout() {
		TableWrapLayout layout = new TableWrapLayout();
		layout.leftMargin = 5;
		layout.rightMargin = 5;
		layout.topMargin = 5;
		layout.bottomMargin = 5;
		layout.numColumns = 1;
		return layout;
	}

	/**
	 * Creates a TableWrapData for a widget in a vertical container
	 * @param verticalAlignment
	 * @return TableWrapData
	 */
	public static TableWrapData createVBoxTableWrapData(int verticalAlignment) {
		TableWrapData tableWrapData = new TableWrapData();
		// SWT alignment constants are mapped to TableWrapData ones. Any other value passes through
		// unchanged, so TableWrapData constants may be passed directly.
		tableWrapData.valign = verticalAlignment == SWT.TOP ? TableWrapData.TOP
				: verticalAlignment == SWT.BOTTOM ? TableWrapData.BOTTOM
						: verticalAlignment == SWT.CENTER ? TableWrapData.MIDDLE
								: verticalAlignment == SWT.FILL ? TableWrapData.FILL
										: verticalAlignment;
		if (verticalAlignment == SWT.FILL) {
			tableWrapData.grabVertical = true;
		}
		tableWrapData.align = TableWrapData.FILL;
		tableWrapData.grabHorizontal = true;
		return tableWrapData;
	}

	// for debugging only
	public static void showAncestors(Control control) {
		// highlight holds the child the walk came up from, so it is marked with '*' in its
		// parent's listing.
		Control highlight = null;
		while (control != null) {
			System.err.println(control);
			if (control instanceof Composite) {
				Composite composite = (Composite) control;
				for (Control child : composite.getChildren()) {
					System.err.print(new StringBuilder("  ").append(child == highlight ? "*" : " ").append(child).toString());
					if (child instanceof Composite) {
						Composite grandComposite = (Composite) child;
						for (Control grandChild : grandComposite.getChildren()) {
							System.err.print(new StringBuilder("  ").append(grandChild).toString());
						}
					}
					System.err.println();
				}
			}
			highlight = control;
			control = control.getParent();
			System.err.println();
		}
		
	}
	
	public static void relayoutAncestors(Control control) {
		// Every ancestor up to the first ScrolledComposite is relaid out with the original control
		// marked as changed.
		Control[] changed = new Control[] { control };
		Composite parent = control.getParent();
		while (parent != null) {
			if (parent instanceof ScrolledComposite) { // abort at first ScrolledComposite encounter
				ScrolledComposite sc = (ScrolledComposite) parent;
				// If the ScrolledComposite expands in neither direction, its content is packed to
				// preferred size. Otherwise only the minimum size is refreshed so the scroll range
				// matches. Ancestors above it are not relaid out.
				if(!sc.getExpandHorizontal() && !sc.getExpandVertical()){
					sc.getContent().pack(true);	
				} else {
					sc.setMinSize(sc.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
				}
				break;
			} else {
				parent.layout(changed);
			}
			parent = parent.getParent();
		}
	}

	// Wraps the StackLayout of the innermost such ancestor below the first ScrolledComposite in a VisibleStackLayout
	public static void fixStackLayoutInsideScrolledComposite(Control control) {
		Composite parentWithStackLayout = null;
		Composite parent = control.getParent();
		while (parent != null) {
			// The last match wins, so after the loop this is the StackLayout ancestor nearest the
			// ScrolledComposite. If no ScrolledComposite lies above the control, nothing changes.
			if (parent.getLayout() instanceof StackLayout) {
				parentWithStackLayout = parent;
			}
			if (parent instanceof ScrolledComposite) { // abort at first ScrolledComposite encounter
				if (parentWithStackLayout != null) {
					StackLayout oldLayout = (StackLayout) parentWithStackLayout.getLayout();
					// Prevents wrapping an already wrapped layout on repeated calls.
					if (!(oldLayout instanceof VisibleStackLayout)) {
						VisibleStackLayout betterLayout = new VisibleStackLayout(oldLayout);
						parentWithStackLayout.setLayout(betterLayout);
					}
				}
				break;
			}
			parent = parent.getParent();
		}
	}

	public static List<Control> findEnabledButtons(Composite ancestor) {
		ArrayList<Control> accumulator = new ArrayList<Control>();
		findEnabledButtonsRecurse(ancestor, accumulator);
		return accumulator;
	}

	private static void findEnabledButtonsRecurse(Control c, ArrayList<Control> accumulator) {
		// A hidden control and everything below it are skipped.
		if (c.isVisible()) {
			if (c instanceof Button && c.isVisible() && c.isEnabled()) {
				accumulator.add(c);
			}
			if (c instanceof Composite) {
				Composite composite = (Composite)c;
				for (Control child : composite.getChildren()) {
					findEnabledButtonsRecurse(child, accumulator);
				}
			}
		}
	}

	public static String findButtonLabel(Composite ancestor, int id) {
		ArrayList<Button> accumulator = new ArrayList<Button>();
		// Buttons are matched by an Integer id stored as their data. Only a single match supplies
		// the label. No match, or several, falls back to the JFace default label.
		findSpecificButtonsRecurse(ancestor, new Integer(id), accumulator);
		String label = null;
		if (accumulator.size() == 1) {
			Button button = accumulator.get(0);
			label = button.getText();
		}
		if (label == null) {
			switch (id) {
			case IDialogConstants.BACK_ID:
				label = IDialogConstants.BACK_LABEL;
				break;
			case IDialogConstants.NEXT_ID:
				label = IDialogConstants.NEXT_LABEL;
				break;
			case IDialogConstants.FINISH_ID:
				label = IDialogConstants.FINISH_LABEL;
				break;
			case IDialogConstants.CANCEL_ID:
				label = IDialogConstants.CANCEL_LABEL;
				break; 
			default:
				// An unknown id with no unique button is a caller error.
				throw new IllegalArgumentException("id");
			}
		}
		// For example, "< &Back" becomes "Back" and "&Next >" becomes "Next".
		if (label.startsWith("< ")) { // strip navigation marker // $NON-NLS-1$
			label = label.substring(2);
		}
		if (label.endsWith(" >")) { // strip other navigation marker //$NON-NLS-1$
			label = label.substring(0, label.length() - 2);
		}
		label = label.replace("&", ""); // strip mnemonics // $NON-NLS-1$ // $NON-NLS-2$
		return label;
	}

	private static void findSpecificButtonsRecurse(Control c, Integer id, ArrayList<Button> accumulator) {
		if (c.isVisible()) {
			if (c instanceof Button && c.isVisible() && id.equals(c.getData())) {
				accumulator.add((Button) c);
			}
			if (c instanceof Composite) {
				Composite composite = (Composite)c;
				for (Control child : composite.getChildren()) {
					findSpecificButtonsRecurse(child, id, accumulator);
				}
			}
		}
	}

	/**
	 * Tooltip whose text can be clicked to select and copy it.
	 */
	private static class CopyableToolTip extends DefaultToolTip {
		public CopyableToolTip(Control control) {
			super(control);
			init();
		}

		public CopyableToolTip(Control control, int style, boolean manualActivation) {
			super(control, style, manualActivation);
			init();
		}
		
		private void init() {
			setHideOnMouseDown(false); // otherwise text cannot be selected
		}

		@Override
		protected Composite createToolTipContentArea(Event event, Composite parent) {
			// Uses a FriendlyMultilineLabel, which supports selectAll, in place of the default
			// label.
			final FriendlyMultilineLabel label = new FriendlyMultilineLabel(parent, getStyle(event));

			String text = getText(event);
			if (text != null) {
				label.setText(text);
			}
			Font font = getFont(event);
			if (font != null) {
				label.setFont(font);
			}
			Color fgColor = getForegroundColor(event);
			if (fgColor != null) {
				label.setForeground(fgColor);
			}
			Color bgColor = getBackgroundColor(event);
			if (bgColor != null) {
				label.setBackground(bgColor);
			}
			Image bgImage = getBackgroundImage(event);
			if (bgImage != null) {
				label.setBackgroundImage(bgImage);
			}
			
			// A click selects all the text and copies it. The URL can then be pasted even if no
			// browser opens.
			label.addListener(SWT.MouseDown, new Listener() {
				@Override
				public void handleEvent(Event event) {
					label.selectAll();
					copyToClipboard(label.getText());
				}
			});
			
			return label;
		}		
	}

	public static void addHyperlinkBehaviour(Link control, final String url) {
		control.addListener (SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				openUserBrowser(url);
			}
		});
		DefaultToolTip tooltip = new CopyableToolTip(control);
		tooltip.setText(url);
		// Shows after 1000 ms and hides after 10000 ms.
		tooltip.setPopupDelay(1000);
		tooltip.setHideDelay(10000); // 10 seconds
		tooltip.setShift(new Point(-5,-10)); // default shift is enough to cover the hyperlink text
		tooltip.activate();
	}

	public static void openUserBrowser(String url) {
		// The fallbacks run only when Program.launch reports failure. Platforms other than macOS
		// and Linux get no fallback.
		boolean done = Program.launch(url);
		if (!done) {
			String os = Platform.getOS();
			try {
				if (os.equals(Platform.OS_MACOSX)) {
					Runtime.getRuntime().exec(new String [] { "open", url }); // $NON-NLS-1$
				} else if (os.equals(Platform.OS_LINUX)) {
					// Launchers are tried in a fixed order. The last one is started without a PATH
					// check, so if it is missing the result is an IOException that is only logged.
					File[] path = getProgramSearchPath();
					if (findProgramInPath("xdg-open", path) != null) { // $NON-NLS-1$
						Runtime.getRuntime().exec(new String [] { "xdg-open", url }); // $NON-NLS-1$
					} else if (findProgramInPath("firefox", path) != null) { // $NON-NLS-1$
						Runtime.getRuntime().exec(new String [] { "firefox", url }); // $NON-NLS-1$
					} else if (findProgramInPath("rekonq", path) != null) { // $NON-NLS-1$
						Runtime.getRuntime().exec(new String [] { "rekonq", url }); // $NON-NLS-1$
					} else if (findProgramInPath("kfmclient", path) != null) { // $NON-NLS-1$
						Runtime.getRuntime().exec(new String [] { "kfmclient", "openURL", url }); // $NON-NLS-1$ // $NON-NLS-2$
					} else {
						Runtime.getRuntime().exec(new String [] { "sensible-browser", url }); // $NON-NLS-1$
					}
				}
			} catch (IOException e) {
				// log internally only, ignore because this is not critical for the installation
				System.err.println(MessageFormat.format("Could not open browser: {0}", e.getMessage()));
			}
		}
	}

	private static File[] getProgramSearchPath() {
		ArrayList<File> directories = new ArrayList<File>();
		String pathString = System.getenv("PATH"); // $NON-NLS-1$
		if (pathString != null) {
			// Splits PATH on ':' and keeps empty entries as ".". For example, "/bin::/usr/bin"
			// gives /bin, ., /usr/bin. The loop runs while i <= length, so a trailing ':' also
			// adds ".".
			for (int i = 0; i <= pathString.length(); ) {
				int j = pathString.indexOf(':', i);
				if (j < 0) {
					j = pathString.length();
				}
				String dir = pathString.substring(i, j);
				if (dir.equals("")) { // $NON-NLS-1$
					dir = ".";  // $NON-NLS-1$
				}
				directories.add(new File(dir));
				i = j + 1;
			}
		}
		return directories.toArray(new File[directories.size()]);
	}

	private static File findProgramInPath(String program, File[] path) {
		for (File dir : path) {
			// WARNING: resolving program name in some arbitrary directory will not look inside any special ".app" directories in the case of Mac OSX
			File candidate = new File(dir, program);
			// Only executable non-directories count, and the first match in PATH order wins.
			if (candidate.exists()) {
				if (!candidate.isDirectory()) {
					if (candidate.canExecute()) {
						return candidate;
					}
				}
			}
		}
		return null;
	}
	
	/*
	 * Traverses the file system using the provided directory (dir) until it find an existed one
	 */
	public static String getExistingDir(String dir){  
		
		// Returns dir unchanged if it is an existing directory. Otherwise it returns the nearest
		// existing ancestor of its absolute path, with a trailing separator. For example,
		// "/opt/a/b" where only /opt exists gives "/opt/". Returns null when no ancestor matches.
		File file = new File(dir);

		//dir exist
		 if (file.exists() && file.isDirectory()) {
				return dir;
		}else {
			
			String absoluteDir = file.getAbsolutePath();
			int index = absoluteDir.lastIndexOf(File.separator);
			
			while(index != -1){
				
				dir = absoluteDir.substring(0, index);
				
				file = new File(dir.length() == 0 ? File.separator : dir);
					
				if (file.exists() && file.isDirectory())
					return dir + File.separator;

				index = dir.lastIndexOf(File.separator);
			}
		}

		return null;
	}

	public static void copyToClipboard(String text) {
		// 2002 is the DND error code for a clipboard that cannot be set
		final Clipboard clipboard = new Clipboard(Display.getCurrent());
		try {
		 // Sets both the regular clipboard and the selection clipboard used on X11 desktops.
		 clipboard.setContents(
				 new Object[] {text}, 
				 new Transfer[] {TextTransfer.getInstance()},
				 DND.CLIPBOARD|DND.SELECTION_CLIPBOARD);
		} catch (SWTError e) {
			// Only the cannot-set error is swallowed. Other SWTErrors propagate, and the finally
			// block still disposes the clipboard.
			if (e.code != DND.ERROR_CANNOT_SET_CLIPBOARD) {
				throw e; // unexpected, let it blow up
			}
			// ignore 2002 problems, user will have to copy and paste manually, it is not critical 
		} finally {
			clipboard.dispose();
		}
	}
}
