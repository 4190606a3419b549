package at.asit.cce.gui.presenter.managers.common.actions;

import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * Base for manager menu and toolbar actions. Subclasses assign image before calling setMenuImage,
 * and publish their commands in run.
 */
public class BasicAction extends Action {
    /**
     * Logger
     */
    protected Logger logger;
    /**
     * The related image
     */
    protected Image image;
    /**
     * The related manager presenter
     */
    protected IManagerPresenter managerPresenter;


    /**
     * Creates a new Controller Basic Action.
     *
     * @param managerPresenter the related manager presenter
     * @param description      The caption displayed in the menu item
     */
    public BasicAction(IManagerPresenter managerPresenter, String description) {
        super(description);
        this.managerPresenter = managerPresenter;
        // getClass() yields the runtime subclass, so log lines name the concrete action.
        this.logger = Logger.getLogger(BasicAction.this.getClass().getName());
    }

    /**
     * Updates the image of the action, hence is displayed in the menu and toolbar.
     */
    protected void setMenuImage() {
        // The descriptor reads image each time JFace asks for data, so a later reassignment shows
        // up. image must not be null at that point.
        this.setImageDescriptor(new ImageDescriptor() {
            /**
             * Returns the image of the action.
             */
            public ImageData getImageData() {
                return BasicAction.this.image.getImageData();
            }
        });
    }


    /**
     * Returns the image which is associated with the action.
     *
     * @return the image
     */
    public Image getImage() {
        // Actions that never set an image fall back to "add_file".
        if (this.image == null) {
            return ImageProvider.getInstance().getImage("add_file"); //$NON-NLS-1$
        } else {
            return this.image;
        }
    }

}
