package at.asit.cce.gui.presenter.encryptdecrypt;

import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commands.gui.SelectOperationCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.common.BasicPresenter;
import at.asit.cce.gui.presenter.common.IDisplay;
import at.asit.cce.gui.presenter.wizards.encrypt.DecryptWizard;
import at.asit.cce.gui.utils.GUIUtils;

import java.io.File;
import java.util.Vector;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Start screen: files dropped on the drop area or picked with the button are encrypted or
 * decrypted, depending on whether they are containers (the same as files given on the command
 * line).
 */
public class EncryptDecryptPresenter extends BasicPresenter {

	/**
	 * Display methods enforced by this presenter
	 */
	public interface Display extends IDisplay {
		public Composite getMainArea();
		public Label getDropArea();
		public Button getSelectFilesButton();
	}

	public EncryptDecryptPresenter(IDisplay display) {
		super(display);
	}

	@Override
	public void cleanUpGUI() {
		Composite composite = ((Display) this.display).getMainArea();
		if (composite != null) composite.dispose();
	}

	@Override
	protected void bind() {
		final Label dropArea = ((Display) this.display).getDropArea();

		// Only copying is offered, so the source never deletes the dropped files.
		DropTarget dropTarget = new DropTarget(dropArea, DND.DROP_COPY | DND.DROP_DEFAULT);
		dropTarget.setTransfer(new Transfer[] { FileTransfer.getInstance() });
		dropTarget.addDropListener(new DropTargetAdapter() {

			public void dragEnter(DropTargetEvent event) {
				event.detail = DND.DROP_COPY;
				dropArea.setImage(ImageProvider.getInstance().getImage("drag_enabled")); //$NON-NLS-1$
			}

			public void dragOperationChanged(DropTargetEvent event) {
				event.detail = DND.DROP_COPY;
			}

			public void dragLeave(DropTargetEvent event) {
				dropArea.setImage(ImageProvider.getInstance().getImage("drag_disabled")); //$NON-NLS-1$
			}

			public void drop(DropTargetEvent event) {
				dropArea.setImage(ImageProvider.getInstance().getImage("drag_disabled")); //$NON-NLS-1$
				if (event.data != null) {
					selectOperation((String[]) event.data);
				}
			}
		});

		((Display) this.display).getSelectFilesButton().addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				Vector<File> files = GUIUtils.openFiles(new String[] { "*.*" }, //$NON-NLS-1$
						new String[] { Messages.EncryptDecryptView_3 }, null, null, true);
				if (files.size() == 0) return;
				String[] fileNames = new String[files.size()];
				for (int i = 0; i < fileNames.length; i++) {
					fileNames[i] = files.get(i).getAbsolutePath();
				}
				selectOperation(fileNames);
			}
		});
	}

	/**
	 * Hands the files on as a SelectOperationCommand with DETECT. It is published after the
	 * current event (e.g. the drop) has finished, because the wizards it opens are modal.
	 */
	protected void selectOperation(String[] files) {
		final SelectOperationCommand selectOperationCommand = new SelectOperationCommand();
		selectOperationCommand.setDecryptType(DecryptWizard.DecryptType.DETECT);
		selectOperationCommand.setFiles(files);
		AppController.getInstance().getCurrentDisplay().asyncExec(new Runnable() {

			public void run() {
				CommandEvent commandEvent = new CommandEvent();
				commandEvent.command = selectOperationCommand;
				EventBus.publishEvent(commandEvent);
			}
		});
	}
}
