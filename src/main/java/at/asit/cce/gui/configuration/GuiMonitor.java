/*
 * Records one monitor's position and size, and converts it to and from the text form
 * "x/y/width/height;". GuiMonitorSetting concatenates one such form per monitor and later splits
 * them apart again on the semicolons.
 */
package at.asit.cce.gui.configuration;

public class GuiMonitor {
    protected int offsetX;
    protected int offsetY;
    protected int width;
    protected int height;

    public GuiMonitor(int offsetX, int offsetY, int width, int height) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The trailing semicolon separates monitors in the combined string; for example, offsets
     * -1920/0 with size 1920x1080 give "-1920/0/1920/1080;".
     */
    public String serialize() {
        return offsetX + "/" + offsetY + "/" + width + "/" + height + ";";
    }

    /**
     * Expects the form without the semicolon, because the pattern is anchored at both ends; any
     * other text, or a number too large for int, gives null.
     */
    public static GuiMonitor deserialize(String serialization) {
        // offsets may be negative for monitors left of or above the primary one
        if (serialization.matches("^-?\\d+/-?\\d+/-?\\d+/-?\\d+$")) {
            String[] splittedParameters = serialization.split("/");
            try {
                int offsetX = Integer.parseInt(splittedParameters[0]);
                int offsetY = Integer.parseInt(splittedParameters[1]);
                int width = Integer.parseInt(splittedParameters[2]);
                int height = Integer.parseInt(splittedParameters[3]);

                return new GuiMonitor(offsetX, offsetY, width, height);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
