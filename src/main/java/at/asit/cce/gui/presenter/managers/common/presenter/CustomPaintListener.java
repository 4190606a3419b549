package at.asit.cce.gui.presenter.managers.common.presenter;

import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.presenter.managers.container.presenter.ContainerPresenter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/**
 * This class handles the paint requests of the platform in order to draw images. 
 */
public class CustomPaintListener implements PaintListener
{
   /**
    * Read on every paint for its tree, content provider and root model, so all three must be
    * non-null while this listener is attached.
    */
   protected IManagerPresenter managerPresenter;
   protected Image imageToDraw;
   protected Rectangle oldBounds;

   /**
    * Constructor
    * @param managerPresenter reference to the manager presenter 
    */
   public CustomPaintListener(IManagerPresenter managerPresenter)
   {
      this.managerPresenter = managerPresenter;
   }

   /**
    * Sets the image to draw
    * @param imageToDraw the image which will be rendered during a paint event
    */
   public void setImageToDraw(Image imageToDraw)
   {
      this.imageToDraw = imageToDraw;
      // Requests a repaint so that the new image shows without waiting for the next platform
      // paint.
      managerPresenter.getTreeViewer().getTree().redraw();
   }

   /**
    * @see org.eclipse.swt.events.PaintListener#paintControl(org.eclipse.swt.events.PaintEvent)
    */
   public void paintControl(PaintEvent event)
   {
      // true when the root model has no children
      boolean hasNoChildren = managerPresenter.getContentProvier().getChildren(managerPresenter.getRootModel()).length == 0;
      // Only a container presenter whose root has no children gets the placeholder image; every
      // other tree paints normally.
      if (hasNoChildren && managerPresenter instanceof ContainerPresenter)
      {
         Rectangle drawBounds = managerPresenter.getTreeViewer().getTree().getBounds();
         boolean draw = true;
         if (draw)
         {
            // The GC is created per paint and disposed once drawing is done.
            GC gc = new GC(managerPresenter.getTreeViewer().getTree());
            oldBounds = drawBounds;
            if (imageToDraw == null)
            {
               // Falls back to "drag_disabled_small" when no image was set; the fallback stays in
               // the field for later paints.
               imageToDraw = ImageProvider.getInstance().getImage("drag_disabled_small"); //$NON-NLS-1$
            }
            
            Rectangle imageBounds = imageToDraw.getBounds();
            
            gc.setBackground(AppController.getInstance().getCurrentDisplay().getSystemColor(
               SWT.COLOR_WHITE));
            gc.fillRectangle(0, 0, drawBounds.width, drawBounds.height);
            // Centres the image, e.g. a 32x32 image on a 400x300 tree is drawn at (184, 134).
            gc.drawImage(imageToDraw, drawBounds.width / 2 - imageBounds.width / 2,
               drawBounds.height / 2 - imageBounds.height / 2);
            gc.dispose();
         }
      }
   }
}
