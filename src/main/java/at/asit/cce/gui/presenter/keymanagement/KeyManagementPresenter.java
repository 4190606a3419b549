/*
 * Builds the key management screen by filling the two areas of a KeyManagementPresenter.Display
 * with child presenters. bind creates the certificate viewer presenter first and hands it to the
 * security device presenter, so both share one instance. The security device presenter then gets
 * its root model from AppController. cleanUpGUI disposes the outer composite, which also disposes
 * the two areas nested in it.
 */
package at.asit.cce.gui.presenter.keymanagement;

import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.presenter.common.BasicPresenter;
import at.asit.cce.gui.presenter.common.IDisplay;
import at.asit.cce.gui.presenter.managers.certificateviewer.presenter.CertificateViewerPresenter;
import at.asit.cce.gui.presenter.managers.certificateviewer.presenter.CertificateViewerView;
import at.asit.cce.gui.presenter.managers.securitydevice.presenter.SecurityDevicePresenter;
import at.asit.cce.gui.presenter.managers.securitydevice.presenter.SecurityDeviceView;

import org.eclipse.swt.widgets.Composite;

/**
 * Lists security devices and certificates
 */
public class KeyManagementPresenter extends BasicPresenter  {

    /**
     * Display methods enforced by this presenter
     */
    public interface Display extends IDisplay {
        /**
         * get the controls for displaying key information
         */
        public Composite getKeyArea();
        /**
         * Get the controls for displaying certificate information
         */
        public Composite getCertificateViewerArea();

        /**
         * Outer composite that contains both areas; cleanUpGUI disposes it, which removes the
         * whole screen.
         */
        public Composite getMainArea();
    }

    /**
     * Created in bind; null until bind has run.
     */
    protected SecurityDevicePresenter securityDevicePresenter;
    /**
     * Created in bind and shared with securityDevicePresenter, so it must exist before that
     * presenter is wired up.
     */
    protected CertificateViewerPresenter certificateViewerPresenter;

    /**
     * Create a new key management presenter
     * @param display
     */
    public KeyManagementPresenter(IDisplay display) {
        super(display);
    }

    @Override
    public void cleanUpGUI() {
       // The display passed to the constructor must implement KeyManagementPresenter.Display, or
       // this cast throws ClassCastException.
       Composite composite = ((Display) this.display).getMainArea();
       if (composite != null) composite.dispose();
    }

    @Override
    protected void bind() {
        Composite certificateViewerArea = ((Display) this.display).getCertificateViewerArea();
        certificateViewerPresenter = new CertificateViewerPresenter (new CertificateViewerView());
        certificateViewerPresenter.go(certificateViewerArea);
        // necessary to display the widgets
        certificateViewerArea.layout();

        Composite keyArea = ((Display) this.display).getKeyArea();
        securityDevicePresenter = new SecurityDevicePresenter(new SecurityDeviceView());
        securityDevicePresenter.setCertificateViewerPresenter(certificateViewerPresenter);
        securityDevicePresenter.go(keyArea);

        // necessary to display the widgets
        securityDevicePresenter.setRootModel(AppController.getInstance().getSecurityDeviceModels(securityDevicePresenter));
        keyArea.layout();
    }
}
