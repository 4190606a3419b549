package at.asit.cce.gui.configuration;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Monitor;

/**
 * This class manages the size and position of the Gui for every
 * connected monitor.
 * 
 */
public class CCEGuiManager
{
	/**
	 * Built lazily on the first getInstance call. Resolutions are read once, in the constructor,
	 * and never reread.
	 */
	static CCEGuiManager instance = null;
	ArrayList<GuiMonitorSetting> settings = new ArrayList<GuiMonitorSetting>();
	
	/**
	 *  Get a static Instance of this class.
	 */
	public static CCEGuiManager getInstance()
	{
		if (instance == null) {
			instance = new CCEGuiManager(); 
		}
		return instance;
	}
	
	/**
	 * The manager parses the size and position data from the configuration
	 */
	private CCEGuiManager()
	{
		String[] resolutionStrings = CCEConfig.CCEMAINCONFIG.getResolutions();
		if (resolutionStrings != null) {
			for(String resolution : resolutionStrings) {
				settings.add(GuiMonitorSetting.deserialize(resolution));
			}
		}
	}
	
	/** 
	 * This method returns the size and position of the Gui for the given monitor setting.
	 * When there is no setting for those monitors a default size and position
	 * will be returned.
	 */
	public Rectangle getSizeAndPositionForMonitor(Monitor[] monitors)
	{
		// The first setting that matches the monitor arrangement wins.
		for (GuiMonitorSetting setting : settings) {
			if (setting.isSettingForMonitors(monitors)) {
				// Existing monitor setting found
				return setting.getGui();
			}
		}
		// We have no setting for those monitors yet. Return default Gui-Setting,
		// it will be updated upon user interaction which will then call
		// onResolutionChanged
		return new Rectangle(10, 10, 800, 400);
	}
	
	/**
	 * Call this method if the user changed the Gui position or size.
	 * It will be updated immediately and saved to the configuration file.
	 */
	public void onResolutionChanged(int offsetX, int offsetY, int width, int height, Monitor[] monitors)
	{
		Rectangle newGuiSetting = new Rectangle(offsetX, offsetY, width, height);
		// A matching setting is replaced in place; otherwise a new one is appended. Either way,
		// the whole list is saved.
		for (GuiMonitorSetting setting : settings) {
			if (setting.isSettingForMonitors(monitors)) {
				// Existing monitor setting found, overwrite setting
				setting.setGui(newGuiSetting);
				saveSettings();
				return;
			}
		}
		// No previous setting found, add it to the list
		settings.add(new GuiMonitorSetting(newGuiSetting, monitors));
		saveSettings();
	}
	
	/**
	 * Saves the current state to the configuration file.
	 */
	private void saveSettings() 
	{
		try {
			// A failed save is only printed; the in-memory setting keeps the new values.
			CCEConfig.CCEMAINCONFIG.setResolution(settings);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
