/*
 * Builds a window whose scrollable content holds eight groups and two buttons, One and Two. Each
 * group has a label, a text field, a Min button and up to three nested groups. Min hides its
 * group, and One shows the content composite and everything under it again. Both work by toggling
 * GridData.exclude and visibility, then laying out the parent and shell and packing the shell. run
 * sets the shell field before the contents are built, and the listeners read it.
 */
package eu.belmetia.soapgui.test;

import eu.belmetia.soapgui.soapgui_pr.SOAPDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScrolledCompositeTest {
	private static Logger logger = LoggerFactory.getLogger(SOAPDialog.class);
	Shell shell;
	protected Group mainPanel;
	protected Group actionPanel;
	protected Group requestPanel;

	/**
	 * Restores a composite subtree that a DisposeListener has hidden.
	 */
	class VisibleListener implements SelectionListener {
		private Composite composite;

		public VisibleListener(Composite composite) {
			this.composite = composite;
		}

		/**
		 * Recurses over child composites and re-lays out the parent and shell, then packs the
		 * shell, at every level. Composites without layout data, such as the nested groups, are
		 * only made visible. The cast throws if a composite carries layout data of another type.
		 */
		private void makeAllVisible(Composite comp) {
			comp.setVisible(true);
			GridData gridData = (GridData) comp.getLayoutData();
			if (gridData != null)
				gridData.exclude = false;
			Composite p = comp.getParent();
			p.layout(true);
			shell.layout(true);
			shell.pack();

			for (Control control : comp.getChildren()) {
				if (control instanceof Composite) {
					Composite c = (Composite) control;
					makeAllVisible(c);
				}
			}
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent event) {
			makeAllVisible(composite);
		}

		@Override
		public void widgetSelected(SelectionEvent event) {
			makeAllVisible(composite);
		}
	}

	/**
	 * Hides its group without disposing it, so the widgets survive and can be shown again.
	 */
	class DisposeListener implements SelectionListener {
		private Composite composite;
		/**
		 * Holds the shell passed in at construction; it hides the outer field of the same name.
		 */
		Shell shell;

		public DisposeListener(Composite composite, Shell shell) {
			this.composite = composite;
			this.shell = shell;
		}

		private void deleteAll() {
			logger.debug("delete :" + composite.getToolTipText());
			// Expects GridData, which every group built in createContents gets; exclude makes
			// GridLayout skip the group on the next layout.
			GridData gridData = (GridData) composite.getLayoutData();
			gridData.exclude = true;
			composite.setVisible(false);

			Composite p = composite.getParent();
			// Layout has to follow the flag change, because GridLayout reads exclude only when it
			// lays out; pack then shrinks the shell to fit.
			p.layout(true);

			shell.layout(true);
			shell.pack();
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent event) {
			deleteAll();
		}

		@Override
		public void widgetSelected(SelectionEvent event) {
			deleteAll();
		}

	}

	public void run() {
		Display display = new Display();
		shell = new Shell(display);
		createContents(shell);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	/**
	 * Adds min(c + 1, 3) groups: c = 0 gives one, c = 1 gives two and c = 7 gives three. All of
	 * them share one GridLayout and set no layout data.
	 */
	private void createChilds(Composite parent, int c) {

		final GridLayout gridLayout = new GridLayout(2, false);

		for (int i = 0; i <= c; i++) {
			if (i >= 3)
				break;

			Group group = new Group(parent, SWT.BORDER);
			group.setText("group" + i);
			group.setLayout(gridLayout);

			Label label = new Label(group, SWT.BORDER);
			label.setText("Label" + i + " :");
			Text text = new Text(group, SWT.BORDER);
		}

	}

	private void createContents(Composite root) {
		// The vertical FillLayout gives the label and the scrolling area equal heights.
		root.setLayout(new FillLayout(SWT.VERTICAL));

		Label labelHallo = new Label(root, SWT.BORDER);
		labelHallo.setText("Hallo");
		final Composite dazwischen = new Composite(root, SWT.BORDER);
		dazwischen.setLayout(new FillLayout());
		final ScrolledComposite sc = new ScrolledComposite(dazwischen, SWT.H_SCROLL | SWT.V_SCROLL);

		final Composite child = new Composite(sc, SWT.NONE);
		// Two columns, so the eight groups fill four rows and One and Two share a fifth.
		child.setLayout(new GridLayout(2, false));

		// Ten columns per group: label span 1, text span 8 and the Min button fill the first row,
		// so nested groups start on the next rows, one per column.
		GridLayout gridLayout = new GridLayout(10, false);

		for (int i = 0; i < 8; i++) {
			final Group group = new Group(child, SWT.BORDER);
			GridData groupGridData = new GridData();
			groupGridData.grabExcessHorizontalSpace = true;
			group.setLayoutData(groupGridData);
			group.setText("group" + i);
			group.setToolTipText("group" + i);
			group.setLayout(gridLayout);

			// Each label and text gets its own GridData: layout data caches the sizes of its control.
			GridData labelGridData = new GridData();
			labelGridData.horizontalSpan = 1;
			Label label = new Label(group, SWT.BORDER);
			label.setLayoutData(labelGridData);
			label.setText("Label" + i + " :");

			GridData textGridData = new GridData(GridData.FILL_HORIZONTAL);
			textGridData.horizontalSpan = 8;
			Text text = new Text(group, SWT.SINGLE | SWT.BORDER);
			text.setLayoutData(textGridData);

			final Button minButton = new Button(group, SWT.PUSH);
			minButton.setText("Min" + i);

			// The shell field is already set here, because run assigns it before calling
			// createContents.
			final DisposeListener listener = new DisposeListener(group, shell);
			minButton.addSelectionListener(listener);

			createChilds(group, i);

		}

		Button one = new Button(child, SWT.PUSH);
		one.setText("One");
		SelectionListener oneListener = new VisibleListener(child);
		one.addSelectionListener(oneListener);

		Button two = new Button(child, SWT.PUSH);
		two.setText("Two");

		// With both expand flags set, the content is stretched to the viewport, and scrollbars
		// appear once the viewport is smaller than 600 by 400.
		sc.setContent(child);
		sc.setMinSize(600, 400);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);

		shell.open();
		shell.pack();
	}

	/**
	 * Works like the listener's version, but guards against a null parent and neither lays out nor
	 * packs the shell.
	 */
	protected void makeAllVisible(Composite comp) {
		comp.setVisible(true);
		GridData gridData = (GridData) comp.getLayoutData();
		if (gridData != null)
			gridData.exclude = false;
		Composite p = comp.getParent();
		if (p != null)
			p.layout(true);

		for (Control control : comp.getChildren()) {
			if (control instanceof Composite) {
				Composite c = (Composite) control;
				makeAllVisible(c);
			}
		}
	}

	public static void main(String[] args) {
		new ScrolledCompositeTest().run();
	}
}
