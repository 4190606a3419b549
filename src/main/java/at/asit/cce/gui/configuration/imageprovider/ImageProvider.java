/*
 * Loads a fixed list of PNG icons from class-path resources beside this class into SWT images on
 * the application's current display, once, and serves them by name from a lazily built shared
 * instance. The first getInstance call runs the loading, so AppController must already have a
 * display by then. getImage maps the four drag keys to their "_de" variants when the configured
 * language starts with "de", and answers names it does not hold with the "unknown" image.
 */
package at.asit.cce.gui.configuration.imageprovider;

import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.controller.AppController;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Image;

public class ImageProvider {

	protected static ImageProvider instance;

	protected HashMap<String, Image> images;

	protected Logger logger = Logger.getLogger(getClass());

	/**
	 * Load the available images.
	 */
	protected ImageProvider() {

		images = new HashMap<String, Image>();
		HashSet<String> imageSet = new HashSet<String>();
		imageSet.add("add_certificate");
		imageSet.add("add_files");
		imageSet.add("add_folder");
		imageSet.add("add_group");
		imageSet.add("add_pkcs12_key");
		imageSet.add("automatic_trust");
		imageSet.add("cert_folder");
		imageSet.add("directory");
		imageSet.add("drag_disabled_small");
		imageSet.add("drag_disabled");
		imageSet.add("drag_enabled_small");
		imageSet.add("drag_enabled");
		imageSet.add("drag_disabled_small_de");
		imageSet.add("drag_disabled_de");
		imageSet.add("drag_enabled_small_de");
		imageSet.add("drag_enabled_de");
		imageSet.add("generate_key");
		imageSet.add("init_security_device");
		imageSet.add("key");
		imageSet.add("keystore_not_initialized");
		imageSet.add("keystore");
		imageSet.add("locked_small");
		imageSet.add("locked_big");
		imageSet.add("remove");
		imageSet.add("set_default_name");
		imageSet.add("trust_cert");
		imageSet.add("unknown_file");
		imageSet.add("user_green");
		imageSet.add("user_red");
		imageSet.add("user_yellow");
		imageSet.add("user_grey");
		imageSet.add("change_pw");
		imageSet.add("export_certs");
		imageSet.add("decrypt_files");
		imageSet.add("edit");
		imageSet.add("unknown");
		imageSet.add("unlock");
		imageSet.add("drag_vertical");
		imageSet.add("drag_horizontal");
		imageSet.add("onebit_key");
		imageSet.add("onebit_lock");
		imageSet.add("group");

		BufferedInputStream imageStream = null;
		try {
			// The catches sit outside the loop, so the first image that fails ends all loading.
			// HashSet order is unspecified, so which images were loaded before that point is not
			// fixed. For every image not loaded, getImage returns the "unknown" image, or null if
			// that one was not loaded either.
			for (String imageName : imageSet) {
				// A name without a leading slash resolves relative to this class's package, so
				// each image is looked up there as its name plus ".png".
				imageStream = new BufferedInputStream(getClass().getResourceAsStream(imageName + ".png"));
				images.put(imageName, new Image(AppController.getInstance().getCurrentDisplay(),
				    imageStream));
				// The SWT Image constructor has already read the image data by this point, so the
				// stream is closed here before the next one is opened.
				imageStream.close();
			}
		} catch (IOException e) {
			logger.error("Error while closing image streams", e);
		} catch (Exception ee) {
			System.out.println("EXCEPTION " + ee.getMessage());
			ee.printStackTrace();
		}

	}

	/**
	 * @return the instance of this class
	 */
	public static synchronized ImageProvider getInstance() {

		if (instance == null) {
			instance = new ImageProvider();
		}
		return instance;
	}

	/**
	 * 
	 * @param key
	 *          name of the image to get
	 * @return found image or "unknown"
	 */
	public Image getImage(String key) {
		
		if("drag_disabled_small".equals(key)) {
			if(CCEConfig.CCEMAINCONFIG.getRealLanguage().startsWith("de"))
				key = "drag_disabled_small_de";
		} else if("drag_disabled".equals(key)) {
			if(CCEConfig.CCEMAINCONFIG.getRealLanguage().startsWith("de"))
				key = "drag_disabled_de";
		} else if("drag_enabled".equals(key)) {
			if(CCEConfig.CCEMAINCONFIG.getRealLanguage().startsWith("de"))
				key = "drag_enabled_de";
		} else if("drag_enabled_small".equals(key)) {
			if(CCEConfig.CCEMAINCONFIG.getRealLanguage().startsWith("de"))
				key = "drag_enabled_small_de";
		}
	
		if (images.containsKey(key)) {
			return images.get(key);
		}
		return images.get("unknown");
	}
}
