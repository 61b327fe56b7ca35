/*
 * Boots the packaged MIDlet in a headless emulator before each test, then checks its form, pause
 * and resume, Exit command and resource loading. Screen reads go through the display's serial
 * queue. Static helpers on the MIDlet class are reached by reflection.
 */
package com.quabedor;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class QuabedorIT {

    private MIDletAccess access;

    @Before
    public void launch() throws Exception {
        // Runs the built jar with the test classes on its classpath; the access fetched next
        // refers to the MIDlet this launch started.
        Headless.main(new String[] {"--appclasspath", "target/test-classes", "target/quabedor-1.0.0.jar"});
        access = MIDletBridge.getMIDletAccess();
    }

    private Displayable screen() throws Exception {
        // Running getCurrent through callSerially reads the screen on the event thread; get throws
        // TimeoutException after five seconds.
        FutureTask<Displayable> current = new FutureTask<>(access.getDisplayAccess()::getCurrent);
        access.getDisplayAccess().getDisplay().callSerially(current);
        return current.get(5, TimeUnit.SECONDS);
    }

    private Object call(String name, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            // Parameter types are the arguments' runtime classes, so getMethod matches only a
            // method declaring exactly those types, such as String for a path.
            types[i] = args[i].getClass();
        }
        try {
            // The null target means only static methods can be called.
            return access.midlet.getClass().getMethod(name, types).invoke(null, args);
        } catch (InvocationTargetException e) {
            // Rethrows the method's own exception, so a test can catch it directly, as with the
            // IOException below.
            throw (Exception) e.getCause();
        }
    }

    @Test
    public void launchShowsTheManifestOnTheForm() throws Exception {
        assertEquals("Quabedor", call("getName"));
        assertEquals("1.0.0", call("getVersion"));
        assertEquals("com.quabedor", call("getVendor"));
        assertEquals(true, call("hasNoExtra"));
        assertSame(access.midlet, call("getMidlet"));
        assertEquals("Quabedor", ((Form) screen()).getTitle());
    }

    @Test
    public void resumeShowsTheScreenShownAtPause() throws Exception {
        Displayable shown = screen();
        access.pauseApp();
        // Another screen takes over during the pause; resuming must bring back the form shown
        // before it.
        access.getDisplayAccess().setCurrent(new Form("Call"));
        access.startApp();
        assertSame(shown, screen());
    }

    @Test
    public void exitCommandEndsTheMidlet() throws Exception {
        // getCommands is reached by reflection with access checks turned off, to fetch the form's
        // first command.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Command exit = (Command) ((Vector) commands.invoke(screen())).get(0);
        assertEquals(Command.EXIT, exit.getCommandType());
        access.getDisplayAccess().commandAction(exit, screen());
        // A null context means the emulator no longer tracks this MIDlet.
        assertNull(MIDletBridge.getMIDletContext(access.midlet));
    }

    @Test
    public void resourcesLoadFromTheJarOrFail() throws Exception {
        Image image = (Image) call("loadImage", "/dot.png");
        assertEquals(3, image.getWidth());
        assertEquals(2, image.getHeight());
        InputStream in = (InputStream) call("openStream", "/note.txt");
        assertEquals("quabedor\n", new String(in.readAllBytes(), "UTF-8"));
        // A missing text resource yields null, while a missing image raises IOException.
        assertNull(call("openStream", "/none.txt"));
        try {
            call("loadImage", "/none.png");
            fail();
        } catch (IOException expected) {
        }
    }
}
