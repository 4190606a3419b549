/*
 * Remembers a window rectangle for one monitor layout and turns the pair into a single string and
 * back. toString writes each monitor's serialized form, swaps the last semicolon for "x" and
 * appends the window's x/y/width/height. deserialize splits that string on "x" and then on ";" to
 * rebuild both parts. Equality and hashing look only at the monitor list, so settings for the same
 * layout match whatever window they store. isSettingForMonitors checks a stored layout against a
 * given array of SWT monitors.
 */
package at.asit.cce.gui.configuration;

import java.util.ArrayList;
import java.util.Objects;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Monitor;

public class GuiMonitorSetting {
    protected Rectangle gui;
    protected ArrayList<GuiMonitor> monitors = new ArrayList<>();

    public GuiMonitorSetting(Rectangle gui, Monitor[] monitors) {
        this.gui = gui;

        for (Monitor monitor: monitors) {
            this.monitors.add(new GuiMonitor(monitor.getBounds().x, monitor.getBounds().y, monitor.getBounds().width, monitor.getBounds().height));
        }
    }

    public GuiMonitorSetting(Rectangle gui, ArrayList<GuiMonitor> monitors) {
        this.gui = gui;

        this.monitors.addAll(monitors);
    }

    public Rectangle getGui() {
        return gui;
    }

    /**
     * Ignores gui, so two settings with the same monitors in the same order are equal even if
     * their window rectangles differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GuiMonitorSetting that = (GuiMonitorSetting) o;
        return sameMonitors(this.monitors, that.monitors);
    }

    @Override
    public int hashCode() {
        // Combines, in list order, the same four monitor values that sameMonitors compares, so
        // equal settings get equal hashes; null entries count as 0.
        int h = 1;
        for (GuiMonitor m : monitors) {
            h = 31 * h + (m == null ? 0 : Objects.hash(m.getOffsetX(), m.getOffsetY(), m.getWidth(), m.getHeight()));
        }
        return h;
    }

    private static boolean sameMonitors(ArrayList<GuiMonitor> a, ArrayList<GuiMonitor> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            GuiMonitor x = a.get(i);
            GuiMonitor y = b.get(i);
            if (x == y) continue;
            if (x == null || y == null) return false;
            if (!Objects.equals(x.getOffsetX(), y.getOffsetX())
                    || !Objects.equals(x.getOffsetY(), y.getOffsetY())
                    || !Objects.equals(x.getWidth(), y.getWidth())
                    || !Objects.equals(x.getHeight(), y.getHeight())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares position and size pairwise by index over the stored list. A shorter array throws on
     * indexing and yields false, while monitors beyond the stored count are not checked.
     */
    public boolean isSettingForMonitors(Monitor[] monitors) {
        try {
            for (int index = 0; index < this.monitors.size(); index++) {
                GuiMonitor thisMonitor = this.monitors.get(index);
                Monitor that = monitors[index];

                if (thisMonitor.getOffsetX() == that.getBounds().x
                        && thisMonitor.getOffsetY() == that.getBounds().y
                        && thisMonitor.getHeight() == that.getBounds().height
                        && thisMonitor.getWidth() == that.getBounds().width
                ) {
                    continue;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void setGui(Rectangle gui) {
        this.gui = gui;
    }

    @Override
    public String toString() {
        return getSettingsId() + getGuiInfo();
    }

    /**
     * For example, "0/0/1920/1080;1920/0/1280/1024x100/50/800/600" gives two monitors and a window
     * at 100,50 sized 800x600. A monitor part that does not parse becomes a null entry, and a
     * missing window part returns null.
     */
    static GuiMonitorSetting deserialize(String guiString) {
        String[] guiSettings = guiString.split("x");

        try {
            ArrayList<GuiMonitor> monitors = new ArrayList<>();
            for (String monitor: guiSettings[0].split(";")) {
                monitors.add(GuiMonitor.deserialize(monitor));
            }

            Rectangle guiInfo = guiInfoFromString(guiSettings[1]);

            return new GuiMonitorSetting(guiInfo, monitors);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private String getSettingsId() {
        StringBuilder sb = new StringBuilder();

        for (GuiMonitor monitor: monitors) {
            sb.append(monitor.serialize());
        }

        // Turns the final monitor's ";" into the "x" that separates the monitor list from the
        // window rectangle.
        sb.replace(sb.length()-1, sb.length(),"x");

        return sb.toString();
    }

    private String getGuiInfo() {
        return gui.x + "/" + gui.y + "/" + gui.width + "/" + gui.height;
    }

    /**
     * Returns null when any of the four numbers is missing or unparsable.
     */
    private static Rectangle guiInfoFromString(String rawInfo) {
        try {
            String[] rawParts = rawInfo.split("/");
            int offsetX = Integer.parseInt(rawParts[0]);
            int offsetY = Integer.parseInt(rawParts[1]);
            int width = Integer.parseInt(rawParts[2]);
            int height = Integer.parseInt(rawParts[3]);

            return new Rectangle(offsetX, offsetY, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
