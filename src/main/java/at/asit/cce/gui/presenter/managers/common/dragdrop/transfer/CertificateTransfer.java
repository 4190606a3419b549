/*
 * Moves a list of tree models between SWT drag sources and drop targets by turning it into bytes
 * with Java serialization and back. A drag source passes a CertificateTransferData; javaToNative
 * writes its vector with an ObjectOutputStream and hands the bytes to ByteArrayTransfer.
 * nativeToJava reads the bytes back through a class filter and wraps the vector in a new
 * CertificateTransferData. One shared instance is used, and one format type is registered when the
 * class loads.
 */
package at.asit.cce.gui.presenter.managers.common.dragdrop.transfer;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class CertificateTransfer extends ByteArrayTransfer {

	private static final String TYPE_NAME = "certificate-transfer-format";//$NON-NLS-1$        
	
	/**
	 * Registered once, when the class is initialised. getTypeIds and getTypeNames pair this id
	 * with TYPE_NAME by array position.
	 */
	private static final int TYPEID = registerType(TYPE_NAME);
	/**
	 * logger instance
	 */
	protected Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Created eagerly; with the constructor private, getInstance is the only way to reach a
	 * CertificateTransfer.
	 */
	private static CertificateTransfer instance = new CertificateTransfer();

	private CertificateTransfer()
	{
	}

	public static CertificateTransfer getInstance()
	{
		return instance;
	}

	protected int[] getTypeIds() {
		return new int[] { TYPEID };
	}

	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	
	/**
	 * Null data, or data of any other type, leaves transferData untouched. An IOException is only
	 * logged, so nothing is written. Each model's parent and children fields are serialized too,
	 * so the stream carries every model reachable from the dragged ones.
	 */
	protected void javaToNative(Object data, TransferData transferData) {
		if (data == null)
			return;
		if (!(data instanceof CertificateTransferData))
			return;
		Vector<BasicModel> elements = ((CertificateTransferData) data).getData();
		ByteArrayOutputStream bOs = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oOut = new ObjectOutputStream(bOs);
			oOut.writeObject(elements);
			oOut.close();
			super.javaToNative(bOs.toByteArray(), transferData);
		} catch (IOException e) {
			logger.error("Error while writing serializing basicmodels", e); //$NON-NLS-1$
		}		
	}

	/**
	 * Returns null after logging when reading fails. A class refused by the filter raises an
	 * InvalidClassException, which is an IOException, and also ends here with null.
	 */
	protected Object nativeToJava(TransferData transferData) {
		byte[] bytes = (byte[]) super.nativeToJava(transferData);
		ByteArrayInputStream bIn = new ByteArrayInputStream(bytes);		 

		try {
			ObjectInputStream oIn = new ObjectInputStream(bIn);
			// Only the classes a dragged model tree is made of are read; anything else is refused.
			oIn.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
					"at.asit.cce.**;iaik.x509.*;java.util.*;java.lang.*;java.io.File;!*")); //$NON-NLS-1$
			Vector<BasicModel> elements = (Vector<BasicModel>)oIn.readObject();
			CertificateTransferData certificateTransferData = new CertificateTransferData(elements);
			return certificateTransferData;
		} catch (IOException e) {
			logger.error("Error while writing deserializing basicmodels", e); //$NON-NLS-1$
		} catch (ClassNotFoundException e) {
			logger.error("Error while writing deserializing basicmodels", e); //$NON-NLS-1$
		}
		return null;
	}


}
