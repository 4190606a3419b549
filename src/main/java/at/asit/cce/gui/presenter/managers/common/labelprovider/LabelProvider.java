/*
 * Supplies the icon and text that a JFace viewer shows for each tree model. getImage picks an icon
 * by the model's runtime type and state. For certificates it first calls getRevocationState, which
 * may start a background revocation check. For files it looks up the desktop program registered
 * for the extension and caches that program's icon per extension. Icons from ImageProvider are
 * fetched on each call, while program icons are created here and released in dispose.
 */
package at.asit.cce.gui.presenter.managers.common.labelprovider;

import at.asit.cce.api.certstore.pkicertstore.PKICertStore;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commandhandler.jobs.CCERevocationMessage;
import at.asit.cce.gui.controller.commandhandler.jobs.CCERevocationStatus;
import at.asit.cce.gui.controller.commandhandler.jobs.CLROCSPChecker;
import at.asit.cce.gui.controller.commandhandler.jobs.RevocationCheck;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.certificateviewer.CertificateTextModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateGroupModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.DirectoryModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.FileModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.recipientstore.RecipientModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptionContainerModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;

import iaik.x509.X509Certificate;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.program.Program;

import java.util.HashMap;
import java.util.Map;

public class LabelProvider implements ILabelProvider {

    protected Image certificateValid;
    protected Image certificateInvalid;
    protected Image certificateUnknown;
    protected Image certificateGroup;
    protected Image certificateStore;
    protected Image folder;
    protected Image key;
    protected Image noKey;
    protected Image unknownFile;
    protected Image securityDevice;
    protected Image recipient;
    protected IManagerPresenter managerPresenter;
    /**
     * Keyed by extension including the dot, e.g. ".gz". The images are created by getProgramImage,
     * and this provider disposes of them in dispose.
     */
    private final Map<String, Image> programImages = new HashMap<String, Image>();

    protected Logger logger;

    public LabelProvider(IManagerPresenter managerPresenter) {
	this.managerPresenter = managerPresenter;
	this.logger = Logger.getLogger(this.getClass().getName());
    }

    /**
     * Without a configured checker, returns a new UNKNOWN status. Otherwise it takes the checker's
     * status. For a certificate inside a PKICertStore, that status is overwritten with VALID. If
     * the status is NOT_CHECKED and a certificate is present, it is set to PENDING and a
     * CLROCSPChecker job is scheduled, so the check itself runs outside this call.
     */
    protected synchronized CCERevocationStatus getRevocationState(CertificateModel certificateModel) {
	RevocationCheck revocation = CCEConfig.CCEMAINCONFIG.getRevocationChecker();
	if (revocation != null) {
	    CCERevocationStatus revocationState = revocation.getRevocationInformation(certificateModel
		    .getX509Certificate());
	    // With includeThis false the search starts at the parent and accepts a
	    // CertificateStoreModel or any subclass of it.
	    BasicModel certificateStoreModel = certificateModel.getParentWithParentInstance(
		    CertificateStoreModel.class, false);
	    // certificates inside a PKI store are reported as valid without a check
	    if (certificateStoreModel != null
		    && ((CertificateStoreModel) certificateStoreModel).getCertificateStore() instanceof PKICertStore) {
		revocationState.setRevocationStatus(CCERevocationStatus.REVOCATION_VALID);
		return revocationState;
	    }
	    if (revocationState.getRevocationStatus() == CCERevocationStatus.REVOCATION_NOT_CHECKED) {
		X509Certificate certificate = certificateModel.getX509Certificate();
		if (certificate != null) {
		    // Set before the job is scheduled, so the icon drawn for this call is already the
		    // pending one.
		    revocationState.setRevocationStatus(CCERevocationStatus.REVOCATION_PENDING);
		    CLROCSPChecker checker = new CLROCSPChecker(managerPresenter, "Revocation Checker for " //$NON-NLS-1$
			    + certificateModel.getX509Certificate().toString(),
			    CCEConfig.CCEMAINCONFIG.getRevocationChecker(), certificateModel);
		    checker.schedule();
		}
	    }
	    return revocationState;
	} else {
	    CCERevocationStatus revocationStatus = new CCERevocationStatus();
	    revocationStatus.setRevocationStatus(CCERevocationStatus.REVOCATION_UNKNOWN);
	    return revocationStatus;
	}
    }

    /**
     * Returns null for element types not listed here. It also returns null for a
     * CertificateTextModel whose status matches none of the three colours.
     */
    public synchronized Image getImage(Object element) {
	if (element instanceof RecipientModel) {
	    return ImageProvider.getInstance().getImage("user_grey");
	} else if (element instanceof CertificateModel) {

	    CertificateModel certificateModel = (CertificateModel) element;
	    CCERevocationStatus revocationState = getRevocationState(certificateModel);

	    // Only VALID gives green; any other checked state gives red. Worked case: with no
	    // revocation checker configured, the status is UNKNOWN, which is neither NOT_CHECKED nor
	    // PENDING and not VALID, so the icon is "user_red". NOT_CHECKED and PENDING give yellow.
	    if (revocationState.getRevocationStatus() != CCERevocationStatus.REVOCATION_NOT_CHECKED
		    && revocationState.getRevocationStatus() != CCERevocationStatus.REVOCATION_PENDING) {
		if (revocationState.getRevocationStatus() == CCERevocationStatus.REVOCATION_VALID) {
		    return ImageProvider.getInstance().getImage("user_green");
		} else {
		    return ImageProvider.getInstance().getImage("user_red");
		}
	    } else {
		return ImageProvider.getInstance().getImage("user_yellow");
	    }

	} else if (element instanceof CertificateStoreModel) {
	    // The subtype test sits inside this branch because a CertificateGroupModel reaching here
	    // also passed the CertificateStoreModel test.
	    if (element instanceof CertificateGroupModel) {
		return ImageProvider.getInstance().getImage("group");
	    } else {
		return ImageProvider.getInstance().getImage("cert_folder");
	    }
	} else if (element instanceof DirectoryModel) {
	    return ImageProvider.getInstance().getImage("directory");
	} else if (element instanceof FileModel) {
	    FileModel fileModel = (FileModel) element;
	    String fileName = fileModel.getName();
	    boolean extensionFound = false;
	    int extensionIndex = -1;
	    // Finds the last dot by moving extensionIndex to each next dot in turn until none remains.
	    // For "report.tar.gz" it stops at index 10 and tries ".gz". A name without a dot keeps -1,
	    // so no lookup is made. The continue statements leave the loop, because extensionFound is
	    // already true.
	    while (extensionFound == false) {
		int tempExtensionIndex = fileName.indexOf(".", extensionIndex + 1);
		if (tempExtensionIndex < 0) {
		    extensionFound = true;
		    Program program = null;
		    if (extensionIndex >= 0) {
			String extension = fileName.substring(extensionIndex);
			program = Program.findProgram(extension);
		    }
		    if (program == null) {
			continue;
		    }
		    ImageData imageData = program.getImageData();
		    if (imageData == null) {
			continue;
		    }
		    return getProgramImage(fileName.substring(extensionIndex), imageData);
		} else {
		    extensionIndex = tempExtensionIndex;
		}
	    }
	    // Reached when the loop found no program or no icon. The same last-dot extension is looked
	    // up again, here only when the dot lies past the first character.
	    if (extensionIndex > 0) {
		String extension = fileName.substring(extensionIndex);
		Program program = Program.findProgram(extension);
		if (program != null) {
		    ImageData imageData = program.getImageData();
		    if (imageData != null) {
			return getProgramImage(extension, imageData);
		    }
		}
	    }
	    return ImageProvider.getInstance().getImage("unknown_file");
	} else if (element instanceof EncryptionContainerModel) {
	    EncryptionContainerModel encryptionContainerModel = (EncryptionContainerModel) element;
	    // An encrypted container shows a lock, and an unencrypted one shows the noKey icon.
	    if (encryptionContainerModel.getEncryptionContainer().isEncrypted()) {
		return ImageProvider.getInstance().getImage("locked_small");
	    } else {
		return ImageProvider.getInstance().getImage("noKey");
	    }
	} else if (element instanceof SecurityDeviceModel) {
	    // An uninitialised device is tested first, so the lock icon appears only for an
	    // initialised, locked device.
	    if (((SecurityDeviceModel) element).getSecurityDevice().isInitialized()) {
		if (((SecurityDeviceModel) element).getSecurityDevice().isLocked()) {
		    return ImageProvider.getInstance().getImage("locked_small");
		} else {
		    return ImageProvider.getInstance().getImage("keystore");
		}
	    } else {
		return ImageProvider.getInstance().getImage("keystore_not_initialized");
	    }
	} else if (element instanceof CertificateTextModel) {
	    CertificateTextModel certificateTextModel = (CertificateTextModel) element;
	    int status = certificateTextModel.getStatus();
	    if (status == CCERevocationMessage.GREEN) {
		return ImageProvider.getInstance().getImage("user_green");
	    }
	    if (status == CCERevocationMessage.YELLOW) {
		return ImageProvider.getInstance().getImage("user_yellow");
	    }
	    if (status == CCERevocationMessage.RED) {
		return ImageProvider.getInstance().getImage("user_red");
	    }
	}
	return null;
    }

    /**
     * Casts without a check, so any element that is not a BasicModel throws ClassCastException.
     * The name may carry a numeric suffix added by BasicModel.addChild.
     */
    public String getText(Object element) {
	return ((BasicModel) element).getName();
    }

    /**
     * Listeners are neither stored nor notified, so this provider never tells a viewer that labels
     * changed.
     */
    public void addListener(ILabelProviderListener listener) {
    }

    /**
     * Releases only the program icons created here; icons from ImageProvider are left alone.
     * Clearing the map makes later getProgramImage calls create fresh images.
     */
    public void dispose() {
	for (Image image : programImages.values()) {
	    if (!image.isDisposed()) {
		image.dispose();
	    }
	}
	programImages.clear();
    }

    /**
     * Creates an image on the current display only when none is cached for the extension or the
     * cached one was disposed. Otherwise every file with that extension shares one Image.
     */
    private Image getProgramImage(String extension, ImageData imageData) {
	Image image = programImages.get(extension);
	if (image == null || image.isDisposed()) {
	    image = new Image(AppController.getInstance().getCurrentDisplay(), imageData);
	    programImages.put(extension, image);
	}
	return image;
    }

    /**
     * Returning false means no property change ever makes the viewer relabel an element.
     */
    public boolean isLabelProperty(Object element, String property) {
	return false;
    }

    public void removeListener(ILabelProviderListener listener) {
    }

}
