package com.velnenor.hostapp.xer10.start;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the app as a phone runs it, under Robolectric. Creates the application from the
 * manifest, opens the launcher activity, renders each screen to target/start/NN-step.png and prints
 * its texts, and performs the steps given in the system property "steps", separated by ";":
 * <pre>
 *   click ID          click the view with that id name (a dialog's first, then the screen's)
 *   menu ID           select the options menu item with that id name
 *   type ID TEXT      type TEXT into the text field ID
 *   back              press Back
 *   wait MS           let MS milliseconds pass
 *   speech TEXT       deliver TEXT as the recognised speech
 *   key short|long|double   press the headset key
 *   wear on|off       put the headset on or take it off
 * </pre>
 * Run: {@code mvn -q test -Dtest=HostStart -Dsteps="click agreement_button; wait 1000"}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostStart {

    @Test
    public void start() throws Exception {
        // Bindings to the app's own services reach the real services, as on a phone.
        System.setProperty("robolectric.bindRealServices", "true");
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("=== application " + app.getClass().getName());
        Phone phone = new Phone(app, new File("target/start"));
        phone.launch();
        int n = 0;
        phone.render(String.format("%02d-launch", n++));
        for (String step : split(System.getProperty("steps", ""))) {
            System.out.println(">>> " + step);
            perform(phone, step);
            phone.render(String.format("%02d-%s", n++, step.split("\\s+")[0]));
        }
    }

    private static List<String> split(String steps) {
        List<String> out = new ArrayList<>();
        for (String s : steps.split(";")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    private static void perform(Phone phone, String step) {
        String[] p = step.split("\\s+", 3);
        switch (p[0]) {
            case "click":
                phone.click(p[1]);
                break;
            case "menu":
                phone.menu(p[1]);
                break;
            case "type":
                phone.type(p[1], p.length > 2 ? p[2] : "");
                break;
            case "back":
                phone.back();
                break;
            case "wait":
                phone.waitFor(Long.parseLong(p[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }
}
