/*
 * Builds the MIDlet's one form from its application properties and tracks which screen to show
 * through its lifecycle. Call readInfo, then createScreen, then start, since start shows whatever
 * screen holds. Pausing saves the current screen so that resuming restores it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import com.quabedor.Quabedor;

public class AppCore implements CommandListener {

    /**
     * Property names read by readInfo; their order fixes where each value sits in the returned
     * array.
     */
    private static final String[] keys = {"MIDlet-Name", "MIDlet-Version", "MIDlet-Vendor",
            "MIDlet-Icon", "MIDlet-Description", "MIDlet-Info-URL"};
    private Quabedor midlet;
    private Displayable screen;
    private boolean started;

    public AppCore(Quabedor midlet) {
        this.midlet = midlet;
    }

    public String[] readInfo() {
        String[] info = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            String value = midlet.getAppProperty(keys[i]);
            // A missing property becomes an empty string, so every slot holds a String.
            info[i] = (value != null ? value : "");
        }
        return info;
    }

    public void createScreen(String[] info) {
        // Relies on readInfo's order: index 0 is the title, 1 the version and 2 the vendor.
        Form form = new Form(info[0]);
        form.append(new StringItem("Version", info[1]));
        form.append(new StringItem("Vendor", info[2]));
        form.addCommand(new Command("Exit", Command.EXIT, 1));
        form.setCommandListener(this);
        screen = form;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        Display.getDisplay(midlet).setCurrent(screen);
    }

    public void setPaused(boolean paused) {
        if (paused) {
            // Captures whatever is shown at pause, so any screen swapped in while paused is
            // replaced by this one on resume.
            screen = Display.getDisplay(midlet).getCurrent();
        } else {
            Display.getDisplay(midlet).setCurrent(screen);
        }
    }

    public void shutdown() {
        Quabedor.exit();
    }

    public void destroy() {
        screen = null;
        started = false;
    }

    /**
     * Ignores which command fired; Exit is the only command added to the form.
     */
    public void commandAction(Command c, Displayable d) {
        Quabedor.shutdown();
    }
}
